/*
 * A small stand-in for AChartEngine, written for this project (no registry here serves the
 * library). Only the members the app calls exist.
 */
package org.achartengine.chart;

/** How the points of a line are marked. */
public enum PointStyle {
	/**
	 * Only CIRCLE exists here; AChartEngine also has X, TRIANGLE, SQUARE, DIAMOND and POINT.
	 */
	CIRCLE
}
