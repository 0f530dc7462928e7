/*
 * Stores the user's LATER or NEVER choice in shared preferences under the promo id. LATER writes 1
 * plus today's date, and NEVER writes 2. PromoDialog.isPromoVisible reads these to hide the promo
 * for a week or for good. Any other action string writes nothing.
 */
package com.fendarex.education.workbook.demo.promo;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * Stores the user's choice to see a promo later or never.
 */
public class ScheduleAction implements PromoAction {

	String actionStr;
	Context context;
	String promoId;

	public ScheduleAction(String promoId, String actionStr, Context context) {
		this.actionStr = actionStr;
		this.context = context;
		this.promoId = promoId;
	}

	@Override
	public void execute() {
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"TestVentureAppPreferences", Context.MODE_PRIVATE).edit();
		if ("LATER".equalsIgnoreCase(actionStr)) {
			editor.putInt(promoId, 1);
			// The date pattern and locale must match the parsing in PromoDialog.isPromoVisible.
			editor.putString(promoId + "_date", df.format(new Date()));
		} else if ("NEVER".equalsIgnoreCase(actionStr)) {
			editor.putInt(promoId, 2);
			editor.commit();
		}
		editor.commit();
	}
}
