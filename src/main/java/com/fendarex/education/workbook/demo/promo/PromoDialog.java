/*
 * Chooses one promo and builds a small popup for it. Starting after the index saved in shared
 * preferences, the constructor walks the list once, wrapping around at the end. It skips promos
 * that are inactive, hidden by a stored LATER or NEVER choice, or rejected by either filter, and
 * it saves the chosen index. It then shows the promo image from the cache or downloads it, and
 * maps a tap to one of three actions. show() displays the dialog only if a promo was chosen and is
 * still visible.
 */
package com.fendarex.education.workbook.demo.promo;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.main.TestVentureAppContext;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/*
 * Promo dialog
 */
public class PromoDialog extends Dialog {
	
	/**
	 * Becomes true only after a promo is chosen and the layout is built.
	 */
	private boolean showDialog = false;
	private PromoConfig curPromoConfig = null;
	
	public PromoDialog(Context context, ArrayList<PromoConfig> promoConfigArr) {
		super(context, R.style.promoDialog);
		
		try {
			// Find active promo
			SharedPreferences preferences = getContext().getSharedPreferences("TestVentureAppPreferences", Context.MODE_PRIVATE);
			// Example with 3 promos: a saved -1 starts at 0, a saved 0 starts at 1, and a saved 2
			// (the last index) wraps back to 0.
			int lastItemNum = preferences.getInt("promo_last_item_number", -1);
			int curItemNum = 0;
			if (lastItemNum >= (promoConfigArr.size()-1)) {
				curItemNum = 0;
			} else {
				curItemNum = lastItemNum + 1;
			}

			// Runs size times, so each promo is tried once. Each skip advances curItemNum and
			// subtracts size when it passes the end.
			for (int i = 0; i < promoConfigArr.size(); i++) {
				if (promoConfigArr.get(curItemNum).isActive()) {
					if (isPromoVisible(promoConfigArr.get(curItemNum).getId())) {
						// Update the last item number
						SharedPreferences.Editor editor = getContext().getSharedPreferences(
								"TestVentureAppPreferences", Context.MODE_PRIVATE).edit();
						// The index is saved before the filters are checked. If they fail, a later
						// visible promo or the -1 reset below overwrites it.
						editor.putInt("promo_last_item_number", curItemNum);
						editor.commit();

						// Current promo passes both filters, exit
						curPromoConfig = promoConfigArr.get(curItemNum);
						if (curPromoConfig != null && 
								(curPromoConfig.getFilter1().validate() && 
										curPromoConfig.getFilter2().validate())) {
							break;
						} else {
							curItemNum = curItemNum + 1;
						}
						if (curItemNum >= promoConfigArr.size()) {
							curItemNum = curItemNum - promoConfigArr.size();
						}
						curPromoConfig = null;
					} else {
						// Next promo
						curItemNum = curItemNum + 1;
						if (curItemNum >= promoConfigArr.size()) {
							curItemNum = curItemNum - promoConfigArr.size();
						}
						curPromoConfig = null;
					}
				} else {
					// Next promo
					curItemNum = curItemNum + 1;
					if (curItemNum >= promoConfigArr.size()) {
						curItemNum = curItemNum - promoConfigArr.size();
					}
					curPromoConfig = null;
				}
			}

			// No promo qualified, so the next run starts at 0. Returning here leaves showDialog
			// false and no layout set.
			if (curPromoConfig == null) {
				// Update the last item number to -1
				SharedPreferences.Editor editor = getContext().getSharedPreferences(
						"TestVentureAppPreferences", Context.MODE_PRIVATE).edit();
				editor.putInt("promo_last_item_number", -1);
				editor.commit();
				return;
			}

			showDialog = true;
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.promo_dialog);
			setTitle("Promo");

			// set the custom dialog components - Image
			setCanceledOnTouchOutside(true);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			final ImageView promoImage = (ImageView) findViewById(R.id.promo_image);
			ImagesCache cache = TestVentureAppContext.getImagesCache();
			String promUrl = computeImageURL(curPromoConfig.getId()); 
			// On a cache miss the view starts empty, and the download task fills it
			// asynchronously.
			Bitmap bm = cache.getImageFromWarehouse(promUrl);
			if (bm != null) {
				promoImage.setImageBitmap(bm);
			} else {
				promoImage.setImageBitmap(null);
				new DownloadImageTask(cache, promoImage, 1280, 372).execute(promUrl);
			}
			promoImage.setOnTouchListener(new View.OnTouchListener() {
				@Override 
				public boolean onTouch(View v, MotionEvent event) { 
					switch (event.getAction()) 
					{ 
					case MotionEvent.ACTION_DOWN: 
						// Button areas are given as fractions of the image size
						int x = (int) TestVentureUtility.getDpFromPx(event.getX());
						int y = (int) TestVentureUtility.getDpFromPx(event.getY());
						int width = (int) TestVentureUtility.getDpFromPx(v.getWidth());
						int height = (int) TestVentureUtility.getDpFromPx(v.getHeight());
						int buttonStartX = (int) (width * 0.784375);
						int buttonEndX = (int) (width * 0.983333);
						int button2StartY = (int) (height * 0.374999989);
						int button2EndY = (int) (height * 0.6);
						int button3StartY = (int) (height * 0.673835125);
						int button3EndY = (int) (height * 0.91071426);
						if (x > buttonStartX && x < buttonEndX &&
								y > button2StartY && y < button2EndY) {
							// Second button
							if (curPromoConfig.getAction2() != null) {
								curPromoConfig.getAction2().execute();
							}
						} else if (x > buttonStartX && x < buttonEndX &&
								y > button3StartY && y < button3EndY) {
							// Third button
							if (curPromoConfig.getAction3() != null) {
								curPromoConfig.getAction3().execute();
							}
						} else {
							// Click anywhere else
							if (curPromoConfig.getAction1() != null) {
								curPromoConfig.getAction1().execute();
							}
						}
						// Every press dismisses the popup, even when the matching action is null.
						dismiss();
						break; 
					case MotionEvent.ACTION_UP: 
						// touch up code
						v.performClick();
						break; 
					}    
					return true; 
				} 
			});

			WindowManager.LayoutParams wmlp = getWindow().getAttributes();

			// Set values for custom popup
			wmlp.gravity = Gravity.BOTTOM | Gravity.LEFT;
			wmlp.x = TestVentureUtility.getPxFromDp(10);
			wmlp.y = TestVentureUtility.getPxFromDp(10);
			// Plain assignment replaces the other flags in these attributes. This flag lets
			// touches outside the popup reach the window behind it.
			wmlp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		} catch (Exception e) {
		}
		
	}
	

	/**
	 * Example: MDPI density and id p1 give the base URL plus drawable-mdpi/p1.png. Densities not
	 * listed use the hdpi folder.
	 */
	private String computeImageURL(String promoId) { 
		String imageUrl;
		switch (TestVentureAppContext.getScreenDensity()) {
		case LDPI:
			imageUrl = TestVentureUtility.getProperties("promo_base_url") + "drawable-ldpi/" + promoId + ".png";
			break;
		case MDPI:
			imageUrl = TestVentureUtility.getProperties("promo_base_url") + "drawable-mdpi/" + promoId + ".png";
			break;
		case HDPI:
			imageUrl = TestVentureUtility.getProperties("promo_base_url") + "drawable-hdpi/" + promoId + ".png";
			break;
		case XHDPI:
			imageUrl = TestVentureUtility.getProperties("promo_base_url") + "drawable-xhdpi/" + promoId + ".png";
			break;
		case XXHDPI:
			imageUrl = TestVentureUtility.getProperties("promo_base_url") + "drawable-xxhdpi/" + promoId + ".png";
			break;
		case XXXHDPI:
			imageUrl = TestVentureUtility.getProperties("promo_base_url") + "drawable-xxxhdpi/" + promoId + ".png";
			break;
		default: 
			imageUrl = TestVentureUtility.getProperties("promo_base_url") + "drawable-hdpi/" + promoId + ".png";
		}
		
		// Large and extra-large screens at XHDPI override the density folder chosen above.
		if ((TestVentureAppContext.getScreenSize() == TestVentureAppContext.ScreenSize.LARGE || TestVentureAppContext.getScreenSize() == TestVentureAppContext.ScreenSize.XLARGE) && 
				TestVentureAppContext.getScreenDensity() == TestVentureAppContext.ScreenDensity.XHDPI) {
			imageUrl = TestVentureUtility.getProperties("promo_base_url") + "drawable-large-xhdpi/" + promoId + ".png";
		}
		
		
		return imageUrl;
	}
	
	/**
	 * Reads the choice ScheduleAction stores under the promo id. An absent value or 0 means
	 * visible, 1 means visible after a wait, and 2 or any other value means hidden.
	 */
	private boolean isPromoVisible(String promoId) {
		boolean ret = false;
		// Must match the pattern and locale ScheduleAction formats with, or parsing fails.
		SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
		
		SharedPreferences preferences = getContext().getSharedPreferences("TestVentureAppPreferences", Context.MODE_PRIVATE);
		int userInput = preferences.getInt(promoId, 0);
		Date oldDate;
		Date curDate;
		switch (userInput) {
		case 0:
			// User haven't interacted with promo yet
			ret = true;
			break;
		case 1:
			// User chose 'LATER'
			try {
				// A missing date falls back to a default far in the past, so the promo shows.
				oldDate = format.parse(preferences.getString(promoId + "_date", "01-Jan-2000"));
				curDate = new Date();
				// Whole days are truncated and must exceed 6, so LATER hides the promo for 7 days.
				// A parse failure leaves it hidden.
				if(TimeUnit.DAYS.convert(curDate.getTime() - oldDate.getTime(), TimeUnit.MILLISECONDS) > 6) {
					ret = true;
				}
			} catch (ParseException e) {
			}
			break;
		case 2:
			// User chose 'NEVER'
			break;
		}
		return ret;
	}

	@Override
	public void show(){
		try {
			// Visibility is rechecked because the stored choice can change after construction.
			// Short-circuiting skips the call when no promo was chosen.
			if (showDialog && isPromoVisible(curPromoConfig.getId())) {
				super.show();
			}
		} catch (Exception e) {}
	}
}
