package com.fendarex.education.workbook.demo.worksheet;

import android.os.Handler;
import android.os.SystemClock;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.util.TestVentureUtility;

/** 
 * 
 * {@link WorksheetTimer} is a worksheet level timer that times the period spent answering a given set
 * of questions.
 *
 */
public class WorksheetTimer {
	/**
	 * Handler() binds to the Looper of the thread that first loads this class, so that must be a
	 * thread with a Looper.
	 */
	private static Handler mHandler = new Handler();
	private static TextView mTimeLabel;
	private static long mStartTime;
	private static int mSeconds = 0;
	private static boolean paused = false;
	private static int pausedDuration = 0;
	private static long lastPausedStart = 0;
	
	/**
	 * Redraws the label about once a second by reposting itself; initialize must have set the
	 * label before start.
	 */
	private static Runnable mUpdateTimeTask = new Runnable() {
		StringBuffer sb = new StringBuffer();
		public void run() {
			final long start = mStartTime;
			long millis = SystemClock.uptimeMillis() - start;
		    mSeconds = (int)((millis )/1000);
			// Paused time is subtracted only for display. Example: 125000 ms since start with
			// 20000 ms paused shows 00:01:45.
			sb.append(TestVentureUtility.getFormattedTimeFromSeconds(mSeconds - (pausedDuration/1000), "HH:mm:ss"));
			mTimeLabel.setText(sb.toString());
			// The buffer is reused across ticks, so it is cleared after each use.
			sb.delete(0, sb.length());
			// Next tick is 1000 ms after this run, on the uptime clock that start used.
			mHandler.postAtTime(this, start + millis + 1000) ;
		}
	};

	/**
	 * Call to start the timer. 
	 */
	public static void start(){
		// Clearing paused totals keeps an earlier worksheet's pauses out of this one;
		// removeCallbacks keeps a single tick loop.
		pausedDuration = 0;
		lastPausedStart = 0;
		mStartTime = SystemClock.uptimeMillis();
	    mHandler.removeCallbacks(mUpdateTimeTask);
	    mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * 
	 * Call to set the view that displays the timer time. 
	 *
	 */
	public static void initialize(TextView tv){
		mTimeLabel = tv;
	}
	
	/**
	 * Stops the timer and gets the worksheet time duration. 
	 * @return elapsed seconds
	 */
	public static int stop(){
		pausedDuration = 0;
		lastPausedStart = 0;
		mHandler.removeCallbacks(mUpdateTimeTask);
		mStartTime = 0;
		int temp = mSeconds;
		mSeconds = 0;
		return temp;
	}
	
	/**
	 * 
	 * Call when the worksheet is taken out of focus of user screen. 
	 *
	 */
	public static void pause(){ 
		lastPausedStart = SystemClock.uptimeMillis();
		paused = true;
	}
	
	/**
	 * Call when the worksheet is active and visible to the user
	 *
	 */
	public static void resume(){
		if (paused == true){
			// lastPausedStart is 0 after start or stop, so a pause begun before those is not
			// counted.
			if (lastPausedStart != 0){ // if the activity was paused before it was started.
				// Milliseconds fit an int for about 24.8 days of total pause.
				pausedDuration = (int) (pausedDuration + (SystemClock.uptimeMillis() - lastPausedStart));
			}
		}
		paused = false; 
	}
}
