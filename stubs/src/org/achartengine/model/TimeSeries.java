/*
 * A small stand-in for AChartEngine, written for this project (no registry here serves the
 * library). Only the members the app calls exist.
 */
package org.achartengine.model;

import java.util.Date;

/** A series over dates: x is the date in milliseconds, so the points are kept in date order. */
public class TimeSeries extends XYSeries {

	public TimeSeries(String title) {
		super(title);
	}

	public void add(Date x, double y) {
		add(x.getTime(), y);
	}
}
