/*
 * A filter that always passes.
 */
package com.fendarex.education.workbook.demo.promo;

public class NoFilter implements PromoFilter
{
    @Override
    public boolean validate()
    {
        return true;
    }
}
