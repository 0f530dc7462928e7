/*
 * Maps one feed field to a filter by matching its trimmed text against fixed prefixes and passing
 * that whole trimmed text to the filter's constructor.
 */
package com.fendarex.education.workbook.demo.promo;

import android.content.Context;

/*
 * Creates promo filters from their feed strings
 */
public class PromoFilterFactory {
	/**
	 * Prefixes are tested case-sensitively in the order shown. A null string or an unknown prefix
	 * returns null.
	 */
	public static PromoFilter getPromoFilter(String filterStr, Context context) {
		PromoFilter promoFilter = null;
		if (filterStr != null) {
			String filterStrTrim = filterStr.trim();
			if (filterStrTrim.startsWith("ADV")) {
				promoFilter = new AdvertisementFilter(filterStrTrim);
			} else if (filterStrTrim.startsWith("PREF")) {
				promoFilter = new PreferenceFilter(filterStrTrim, context);
			} else if (filterStrTrim.startsWith("DELAY")) {
				promoFilter = new DelayFilter(filterStrTrim, context);
			} else if (filterStrTrim.startsWith("NA")) {
				promoFilter = new NoFilter();
			}
		}
		return promoFilter;
	}
}
