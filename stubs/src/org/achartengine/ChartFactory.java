/*
 * A small stand-in for AChartEngine, written for this project (no registry here serves the
 * library). Only the members the app calls exist.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Makes the chart views: each draws its dataset with the renderers paired to it by index. */
public class ChartFactory {

	private ChartFactory() {
	}

	/** Every series drawn as bars. */
	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		// The type argument is ignored, so bar series always stand side by side; in AChartEngine,
		// BarChart.Type.STACKED stacks them.
		String[] types = new String[dataset.getSeriesCount()];
		java.util.Arrays.fill(types, "Bar");
		return new GraphicalView(context, dataset, renderer, types, null);
	}

	/** Series i drawn as types[i]: "Bar" or "Line". */
	public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String[] types) {
		return new GraphicalView(context, dataset, renderer, types, null);
	}

	/** Every series drawn as a line over dates (x in milliseconds), the x labels in format. */
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		String[] types = new String[dataset.getSeriesCount()];
		java.util.Arrays.fill(types, "Line");
		return new GraphicalView(context, dataset, renderer, types, format);
	}
}
