package com.fendarex.education.workbook.demo.promo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.fendarex.education.workbook.demo.util.Log;

import java.io.InputStream;
import java.net.URL;

/*
 * Downloads a promo banner, scales it to the requested size, keeps it in the cache and shows it.
 * A failed download leaves the view as it is.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

	private ImagesCache cache;
	private ImageView imageView;
	private int reqWidth;
	private int reqHeight;
	private String url;

	public DownloadImageTask(ImagesCache cache, ImageView imageView, int reqWidth, int reqHeight) {
		this.cache = cache;
		this.imageView = imageView;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		url = urls[0];
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			Bitmap decoded = BitmapFactory.decodeStream(in);
			if (decoded != null) {
				bitmap = Bitmap.createScaledBitmap(decoded, reqWidth, reqHeight, true);
			}
		} catch (Exception e) {
			Log.e("Fendarex", "Promo image could not be downloaded.", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			cache.addImageToWarehouse(url, result);
			imageView.setImageBitmap(result);
		}
	}
}
