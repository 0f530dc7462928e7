/*
 * Wraps android.util.Log with the same tag, message and optional throwable arguments, but forwards
 * a call only when LOG is true. With LOG fixed at false, every method here does nothing, so
 * turning logging on across the app means changing that one flag.
 */
package com.fendarex.education.workbook.demo.util;

public class Log {
	/**
	 * Set this to true to send the output of all ten wrappers to android.util.Log.
	 */
	static final boolean LOG = false;
	
	public static void i(String tag, String string) {
	    if (LOG) android.util.Log.i(tag, string);
	}
	
	public static void e(String tag, String string) {
	    if (LOG) android.util.Log.e(tag, string);
	}
	
	public static void d(String tag, String string) {
	    if (LOG) android.util.Log.d(tag, string);
	}
	
	public static void v(String tag, String string) {
	    if (LOG) android.util.Log.v(tag, string);
	}
	
	public static void w(String tag, String string) {
	    if (LOG) android.util.Log.w(tag, string);
	}
	
	public static void i(String tag, String string, Throwable e) {
	    if (LOG) android.util.Log.i(tag, string, e);
	}
	
	public static void e(String tag, String string, Throwable e) {
	    if (LOG) android.util.Log.e(tag, string, e);
	}
	
	public static void d(String tag, String string, Throwable e) {
	    if (LOG) android.util.Log.d(tag, string, e);
	}
	
	public static void v(String tag, String string, Throwable e) {
	    if (LOG) android.util.Log.v(tag, string, e);
	}
	
	public static void w(String tag, String string, Throwable e) {
	    if (LOG) android.util.Log.w(tag, string, e);
	}
}
