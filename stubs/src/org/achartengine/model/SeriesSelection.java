/*
 * A small stand-in for AChartEngine, written for this project (no registry here serves the
 * library). Only the members the app calls exist.
 */
package org.achartengine.model;

/** The series and the value of the point a touch selected. */
public class SeriesSelection {
	private final int seriesIndex;
	private final double value;

	/**
	 * Keeps only series and y, unlike AChartEngine, whose constructor also takes the point index
	 * and x value.
	 */
	public SeriesSelection(int seriesIndex, double value) {
		this.seriesIndex = seriesIndex;
		this.value = value;
	}

	/** Index of the series in its dataset. */
	public int getSeriesIndex() {
		return seriesIndex;
	}

	/** The y value of the selected point. */
	public double getValue() {
		return value;
	}
}
