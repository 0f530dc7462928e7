/*
 * A small stand-in for AChartEngine, written for this project (no registry here serves the
 * library). Only the members the app calls, and those the stand-in's view reads, exist.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/** How one series is drawn: its colour, point marks, line width and value labels. */
public class XYSeriesRenderer {
	private int color = Color.BLUE;
	/**
	 * Starts null in this stub, while AChartEngine's series renderer starts with PointStyle.POINT.
	 */
	private PointStyle pointStyle = null;
	private boolean fillPoints = false;
	private float lineWidth = 1;
	private boolean displayChartValues = false;
	private float chartValuesTextSize = 10;
	/**
	 * Starts at 0 in this stub, while AChartEngine starts this distance at 100.
	 */
	private int displayChartValuesDistance = 0;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/** Null draws no marks at the points. */
	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	/** True writes each point's value above it. */
	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setDisplayChartValues(boolean displayChartValues) {
		this.displayChartValues = displayChartValues;
	}

	public float getChartValuesTextSize() {
		return chartValuesTextSize;
	}

	public void setChartValuesTextSize(float chartValuesTextSize) {
		this.chartValuesTextSize = chartValuesTextSize;
	}

	/** A value label closer than this many pixels to the previous one drawn is left out. */
	public int getDisplayChartValuesDistance() {
		return displayChartValuesDistance;
	}

	public void setDisplayChartValuesDistance(int displayChartValuesDistance) {
		this.displayChartValuesDistance = displayChartValuesDistance;
	}
}
