/*
 * A small stand-in for AChartEngine, written for this project (no registry here serves the
 * library). Only the members the app calls, and those the stand-in's view reads, exist. There is
 * one y scale: the "scale" arguments are always 0 in the app and are not kept.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** How a whole chart is drawn: axes, labels, titles, margins, colours and the series renderers. */
public class XYMultipleSeriesRenderer {
	/** A margins colour of this value leaves the margins unpainted. */
	public static final int NO_COLOR = Color.argb(0, 1, 1, 1);

	private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	private final Map<Double, String> xTextLabels = new LinkedHashMap<Double, String>();
	private int gridColor = Color.LTGRAY;
	private boolean showGrid = false;
	private boolean applyBackgroundColor = false;
	private int backgroundColor = Color.BLACK;
	private int marginsColor = NO_COLOR;
	private boolean panXEnabled = true;
	private boolean panYEnabled = true;
	private double barSpacing = 0;
	private Typeface textTypeface = Typeface.DEFAULT;
	private int axesColor = Color.LTGRAY;
	private int labelsColor = Color.LTGRAY;
	private int xLabelsColor = Color.LTGRAY;
	private int yLabelsColor = Color.LTGRAY;
	private int xLabels = 5;
	private int yLabels = 5;
	private String xTitle = "";
	private String yTitle = "";
	private double xAxisMin = Double.NaN;
	private double xAxisMax = Double.NaN;
	private double yAxisMin = Double.NaN;
	private double yAxisMax = Double.NaN;
	private Paint.Align yAxisAlign = Paint.Align.LEFT;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private float labelsTextSize = 10;
	private float axisTitleTextSize = 12;
	private float chartTitleTextSize = 15;
	private float legendTextSize = 12;
	private int[] margins = { 20, 30, 10, 20 };
	private float pointSize = 3;
	private boolean showLegend = true;
	private boolean clickEnabled = false;
	private int selectableBuffer = 15;

	/** Renderer i draws series i of the dataset. */
	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	/** Writes text under the x axis at x, beside (or instead of) the numeric labels. */
	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public Map<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	public int getGridColor() {
		return gridColor;
	}

	public void setGridColor(int gridColor) {
		this.gridColor = gridColor;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean applyBackgroundColor) {
		this.applyBackgroundColor = applyBackgroundColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setMarginsColor(int marginsColor) {
		this.marginsColor = marginsColor;
	}

	public boolean isPanXEnabled() {
		return panXEnabled;
	}

	public boolean isPanYEnabled() {
		return panYEnabled;
	}

	/** A drag moves the shown x and/or y range. */
	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		this.panXEnabled = enabledX;
		this.panYEnabled = enabledY;
	}

	/** Space between bar groups, as a fraction of the width of one group. */
	public double getBarSpacing() {
		return barSpacing;
	}

	public void setBarSpacing(double barSpacing) {
		this.barSpacing = barSpacing;
	}

	public Typeface getTextTypeface() {
		return textTypeface;
	}

	public void setTextTypeface(String typefaceName, int style) {
		this.textTypeface = Typeface.create(typefaceName, style);
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setAxesColor(int axesColor) {
		this.axesColor = axesColor;
	}

	/** The colour of the axis titles and the legend text. */
	public int getLabelsColor() {
		return labelsColor;
	}

	public void setLabelsColor(int labelsColor) {
		this.labelsColor = labelsColor;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	public void setXLabelsColor(int xLabelsColor) {
		this.xLabelsColor = xLabelsColor;
	}

	public int getYLabelsColor() {
		return yLabelsColor;
	}

	/**
	 * The scale argument is dropped, so a call for any scale replaces this one colour;
	 * AChartEngine keeps a y-labels colour per scale.
	 */
	public void setYLabelsColor(int scale, int yLabelsColor) {
		this.yLabelsColor = yLabelsColor;
	}

	/** How many numeric (or date) labels the x axis gets; 0 leaves only the text labels. */
	public int getXLabels() {
		return xLabels;
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	/** How many steps the y axis is divided into, each with its label. */
	public int getYLabels() {
		return yLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public String getXTitle() {
		return xTitle;
	}

	public void setXTitle(String xTitle) {
		this.xTitle = xTitle;
	}

	public String getYTitle() {
		return yTitle;
	}

	public void setYTitle(String yTitle, int scale) {
		this.yTitle = yTitle;
	}

	/** NaN (unset) takes the bound from the data. */
	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMin(double xAxisMin) {
		this.xAxisMin = xAxisMin;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setXAxisMax(double xAxisMax) {
		this.xAxisMax = xAxisMax;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMin(double yAxisMin, int scale) {
		this.yAxisMin = yAxisMin;
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setYAxisMax(double yAxisMax, int scale) {
		this.yAxisMax = yAxisMax;
	}

	/** LEFT puts the y axis on the left edge of the plot, RIGHT on the right edge. */
	public Paint.Align getYAxisAlign() {
		return yAxisAlign;
	}

	public void setYAxisAlign(Paint.Align align, int scale) {
		this.yAxisAlign = align;
	}

	/** RIGHT ends the y labels at the axis (outside the plot), LEFT starts them there (inside). */
	public Paint.Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	public void setYLabelsAlign(Paint.Align align, int scale) {
		this.yLabelsAlign = align;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLabelsTextSize(float labelsTextSize) {
		this.labelsTextSize = labelsTextSize;
	}

	public float getAxisTitleTextSize() {
		return axisTitleTextSize;
	}

	public void setAxisTitleTextSize(float axisTitleTextSize) {
		this.axisTitleTextSize = axisTitleTextSize;
	}

	/** Kept for a chart title; the app sets no title text. */
	public void setChartTitleTextSize(float chartTitleTextSize) {
		// Nothing in this stub reads the size back, while AChartEngine also offers
		// getChartTitleTextSize.
		this.chartTitleTextSize = chartTitleTextSize;
	}

	public float getLegendTextSize() {
		return legendTextSize;
	}

	public void setLegendTextSize(float legendTextSize) {
		this.legendTextSize = legendTextSize;
	}

	/** Pixels around the plot: top, left, bottom, right. */
	public int[] getMargins() {
		return margins;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	/** Radius of the point marks, in pixels. */
	public float getPointSize() {
		return pointSize;
	}

	public void setPointSize(float pointSize) {
		this.pointSize = pointSize;
	}

	/** The legend names each series under the chart. */
	public boolean isShowLegend() {
		return showLegend;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	/** Only with clicks enabled does a touch select a point. */
	public boolean isClickEnabled() {
		return clickEnabled;
	}

	public void setClickEnabled(boolean clickEnabled) {
		this.clickEnabled = clickEnabled;
	}

	/** How far, in pixels, a touch may be from a point or bar and still select it. */
	public int getSelectableBuffer() {
		return selectableBuffer;
	}

	public void setSelectableBuffer(int selectableBuffer) {
		this.selectableBuffer = selectableBuffer;
	}
}
