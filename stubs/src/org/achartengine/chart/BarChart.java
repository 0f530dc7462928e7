/*
 * A small stand-in for AChartEngine, written for this project (no registry here serves the
 * library). Only the members the app calls exist; org.achartengine.GraphicalView draws the bars.
 */
package org.achartengine.chart;

/** Bar charts: only the kind of bar chart is named here. */
public class BarChart {
	/** DEFAULT draws the bars of several series side by side. */
	public enum Type {
		/**
		 * Only DEFAULT exists in this stub; AChartEngine's Type also offers STACKED.
		 */
		DEFAULT
	}
}
