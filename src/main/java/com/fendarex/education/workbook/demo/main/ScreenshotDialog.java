/*
 * Shows a captured bitmap in an untitled dialog that a touch outside cannot close. Close only
 * dismisses it, while Remove first tells the owning feedback dialog to drop its bitmap and then
 * dismisses.
 */
package com.fendarex.education.workbook.demo.main;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

public class ScreenshotDialog extends Dialog {
	
	public ScreenshotDialog(Context context, final Bitmap bitmap, final FeedbackDialog feedbackDialog) {
		super(context,R.style.legendDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screenshot_dialog);
		setCanceledOnTouchOutside(false);
		Button buttonRemove = (Button) findViewById(R.id.button_remove);
		Button buttonClose = (Button) findViewById(R.id.button_close);
		ImageView screenshotImage = (ImageView) findViewById(R.id.screenshot_image);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		buttonRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The removal goes through the FeedbackDialog passed in; this dialog only displays
				// the bitmap it was given.
				feedbackDialog.removeBitmap();
				cancel();
			}
		});
		screenshotImage.setImageBitmap(bitmap);
	}
}
