/*
 * A single promo step, run by calling execute.
 */
package com.fendarex.education.workbook.demo.promo;

public interface PromoAction
{
    public void execute();
}
