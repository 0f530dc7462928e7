/*
 * Downloads a comma-separated promo feed off the main thread and builds one PromoConfig per line.
 * On the main thread it then creates a PromoDialog from that list. parse must run first, because
 * it stores the context that both the background work and onPostExecute use. getDialog returns
 * null until the task finishes, and it stays null if any error was recorded.
 */
package com.fendarex.education.workbook.demo.promo;

import android.content.Context;
import android.os.AsyncTask;

import com.fendarex.education.workbook.demo.util.TestVentureConstants;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/*
 * 
 * Responsible for parsing Promo feed and creates promo dialog
 */
public class PromoParser implements TestVentureConstants {
	private Context context;
	private PromoDialog dialog;

	public PromoParser() {
	}

	public void parse(Context context) {
		this.context = context;
		// The feed URL is the base URL property plus a fixed file name.
		new PromoTask().execute(TestVentureUtility.getProperties("promo_base_url") + "com.fendarex.education.workbook.demo.main.txt");
	}

	public PromoDialog getDialog() {
		return dialog;
	}

	class PromoTask extends AsyncTask<String, Void, ArrayList<PromoConfig>> {

		private Exception exception = null;

		public PromoTask() {
		}

		@Override
		protected ArrayList<PromoConfig> doInBackground(String... urls) {
			InputStream promoStream = null;
			InputStreamReader reader = null;
			BufferedReader br = null;
			String line;
			String csvSplitBy = ",";
			String[] promoConfigAttr;
			PromoConfig promoConfig;
			ArrayList<PromoConfig> promoConfigArr = new ArrayList<PromoConfig>();

			try {
				URL promoURL = new URL(urls[0]);
				promoStream = promoURL.openStream();
				reader = new InputStreamReader(promoStream);
				br = new BufferedReader(reader);
				while ((line = br.readLine()) != null) {
					// A line whose first non-space character is '#' is a comment.
					if (line.trim().charAt(0) == '#') {
						continue;
					}

					// Columns: 0 is the id, 1 and 2 are the filters, and 3 to 5 are the actions
					// for a tap elsewhere, the second button and the third button. Column 6 is Y
					// (any case) for active. A line with fewer than seven fields throws, which
					// ends parsing and records the exception.
					promoConfigAttr = line.split(csvSplitBy);
					promoConfig = new PromoConfig();
					promoConfig.setId(promoConfigAttr[0]);
					promoConfig.setFilter1(PromoFilterFactory.getPromoFilter(promoConfigAttr[1], context));
					promoConfig.setFilter2(PromoFilterFactory.getPromoFilter(promoConfigAttr[2], context));
					// The promo id goes with each action string to the action factory.
					promoConfig.setAction1(PromoActionFactory.getPromoAction(promoConfigAttr[0], promoConfigAttr[3], context));
					promoConfig.setAction2(PromoActionFactory.getPromoAction(promoConfigAttr[0], promoConfigAttr[4], context));
					promoConfig.setAction3(PromoActionFactory.getPromoAction(promoConfigAttr[0], promoConfigAttr[5], context));
					promoConfig.setActive(promoConfigAttr[6].trim().equalsIgnoreCase("Y"));
					promoConfigArr.add(promoConfig);
				}

			} catch (MalformedURLException e) {
				exception = e;
			} catch (IOException e) {
				exception = e;
			} catch (Exception e) {
				exception = e;
			} finally {
				if (promoStream != null) {
					try {
						promoStream.close();
					} catch (IOException e) {
						exception = e;
					}
				}
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						exception = e;
					}
				}
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						exception = e;
					}
				}
			}

			return promoConfigArr;
		}

		@Override
		protected void onPostExecute(ArrayList<PromoConfig> promoList) {
			
			// Any recorded exception discards the whole list, including lines already parsed.
			if (exception == null) {
				dialog = new PromoDialog(context, promoList);
			}
		}
	}

}
