/*
 * An Application subclass that starts crash reporting and records the display metrics and
 * configuration at process start. It also keeps process-wide static state that other classes reach
 * through static accessors: an image cache, flags for worksheet-in-fragment, screen-off and
 * deleted selection, a shared text-to-speech engine and comparison data. The screen helpers derive
 * density buckets, size classes and physical inches from the recorded values, so their results
 * depend on onCreate having run.
 */
package com.fendarex.education.workbook.demo.main;

import android.app.Application;
import android.content.res.Configuration;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;

import com.fendarex.education.workbook.demo.promo.ImagesCache;
import com.fendarex.education.workbook.demo.util.SilentCrashReportSender;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports are announced to the user with a toast that shows the given string resource.
 */
@ReportsCrashes(formKey = "", mailTo="crash-reports@mail.example", mode=ReportingInteractionMode.TOAST, 
				resToastText = R.string.crash_toast_text)
public class TestVentureAppContext extends Application {
	
	private static ImagesCache cache;
	public static enum ScreenDensity { LDPI, MDPI, HDPI, XHDPI, XXHDPI, XXXHDPI };
	public static enum ScreenSize { SMALL, NORMAL, LARGE, XLARGE };
	private static boolean selectedIdDeleted = false;
	/**
	 * This starts as an empty DisplayMetrics, and onCreate replaces it with the resources'
	 * metrics.
	 */
	private static DisplayMetrics metrics = new DisplayMetrics();
	private static Configuration configuration = null;
	private static boolean worksheetInFragment = false;
	private static TextToSpeech tts = null;
	private static ComparativeAnalyzerData compData = new ComparativeAnalyzerData();
	private static boolean screenOff = false;
	
	@Override 
	public void onCreate() { 
		ACRA.init(this);
		// Reports go through SilentCrashReportSender, which is installed right after ACRA.init.
		ACRA.getErrorReporter().setReportSender(new SilentCrashReportSender());
		super.onCreate();
        selectedIdDeleted = false;
        metrics = getResources().getDisplayMetrics();
        configuration = getResources().getConfiguration();
        cache = ImagesCache.getInstance();
        cache.initializeCache();
	}
	
	public static ImagesCache getImagesCache() {
		return cache;
	}
	
	public static boolean isWorksheetInFragment() {
		return worksheetInFragment;
	}

	public static void setWorksheetInFragment(boolean worksheetInFragment) {
		TestVentureAppContext.worksheetInFragment = worksheetInFragment;
	}

	/**
	 * These are instance accessors over a static field, so the flag is shared across the whole
	 * process; onCreate resets it to false.
	 */
	public boolean isSelectedIdDeleted() {
		return selectedIdDeleted;
	}

	public void setSelectedIdDeleted(boolean selectedIdDeleted) {
		TestVentureAppContext.selectedIdDeleted = selectedIdDeleted;
	}
	
	public static boolean isScreenOff() {
		return screenOff;
	}

	public static void setScreenOff(boolean screenOff) {
		TestVentureAppContext.screenOff = screenOff;
	}

	public static ScreenDensity getScreenDensity() {
		// The buckets are tested from the highest down, so a density of 2.625 lands in XHDPI: it
		// is below 3 but at least 2.
		return metrics.density >= 4 ? ScreenDensity.XXXHDPI :
				metrics.density >= 3 ? ScreenDensity.XXHDPI :
					metrics.density >= 2 ? ScreenDensity.XHDPI :
						metrics.density >= 1.5 ? ScreenDensity.HDPI :
							metrics.density >= 1 ? ScreenDensity.MDPI :
								ScreenDensity.LDPI;
	}
	
	public static ScreenSize getScreenSize() {
		ScreenSize size = ScreenSize.NORMAL;
		// The mask keeps only the size bits of screenLayout; an undefined size matches no branch
		// and stays NORMAL.
		if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
	        size = ScreenSize.SMALL;
	    } else if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
	    	size = ScreenSize.NORMAL;
	    } else if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
	    	size = ScreenSize.LARGE;
	    } else if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
	    	size = ScreenSize.XLARGE;
	    }
		return size;
	}
	
	public boolean isLowDensity() {
		boolean flag = false;
		// DENSITY_LOW is 120 dpi, so only a screen at 120 dpi or less counts as low density.
		if(metrics.densityDpi <= DisplayMetrics.DENSITY_LOW)
			flag = true;
		return flag;
	}
	
	public static int getDisplayWidth() {
		return metrics.widthPixels;
	}
	
	public static int getDisplayHeight() {
		return metrics.heightPixels;
	}
	
	public static double getWidthInInch() {
		return metrics.widthPixels / metrics.xdpi;
	}
	
	public static double getHeightInInch() {
		return metrics.heightPixels / metrics.ydpi;
	}
	
	public static double getScreenSizeInInch() {
		// The diagonal in inches comes from Pythagoras on each axis's pixels over its dpi: 1080 by
		// 1920 pixels at 480 dpi gives 2.25 and 4, so sqrt(5.0625 + 16) ≈ 4.59.
		double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
		double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
		return Math.sqrt(x+y);
	}
	
	public static ComparativeAnalyzerData getCompData() {
		return compData;
	}
	
	public static TextToSpeech getTextToSpeech() {
		return tts;
	}

	public static void setTextToSpeech(TextToSpeech tts) {
		TestVentureAppContext.tts = tts;
	}
	

}
