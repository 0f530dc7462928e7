/*
 * A check a promo must pass; PromoDialog requires both of a promo's filters to return true.
 */
package com.fendarex.education.workbook.demo.promo;

/*
 * Promo filter
 */
public interface PromoFilter {
	public boolean validate();
}
