/*
 * Draws a time chart of one student's percentage scores, with one series for each subject named in
 * the "subject_list" property, inside the perf_by_day layout. onCreateView reads the scores
 * through the chrono DAO and builds chartView, and onActivityCreated, which runs after it,
 * attaches that view and wires the back button. If building throws, the error is logged, chartView
 * stays null and the layout is shown without a chart. The DAO is closed in finally whether or not
 * building succeeds.
 */
package com.fendarex.education.workbook.demo.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendarex.education.workbook.demo.sqlite.AssessmentSummaryChronoDAO;
import com.fendarex.education.workbook.demo.util.Log;
import com.fendarex.education.workbook.demo.util.TestVentureConstants;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;

import java.util.Date;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class PerformanceByDayFragment extends Fragment {

	/**
	 * Built in onCreateView and added to the layout in onActivityCreated; null if building failed.
	 */
	private GraphicalView chartView;
	private long studentId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Declare the DAO
		AssessmentSummaryChronoDAO summaryChronoDAO = new AssessmentSummaryChronoDAO(
				getActivity());
		try {
			int paddingWidth = TestVentureUtility.getPxFromDp(35);
			int topPaddingWidth = TestVentureUtility.getPxFromDp(20);
			int chartTitleTextSize = TestVentureUtility.getPxFromDp(17);
			int labelTextSize = TestVentureUtility.getPxFromDp(12);
			int axisTitleTextSize = TestVentureUtility.getPxFromDp(15);

			// A fragment created without arguments throws here, and the catch below logs it, so no
			// chart is built.
			studentId = getArguments().getLong("student_id");

			String subCSV = TestVentureUtility
					.getProperties("subject_list");
			// Split on commas without trimming, so each entry must match the subject keys the DAO
			// and getSubjectText expect exactly.
			String[] subArr = subCSV.split(",");

			/*
			 * Create the series for the Performance by Day graph
			 */
			// Open the db
			summaryChronoDAO.open();
			Map<Date, Short> map;

			// Primary dataset for the chart
			XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
			// Renderer for the primary dataset
			XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
			mRenderer.setGridColor(0xFFECD14A);
			mRenderer.setShowGrid(true);
			mRenderer.setApplyBackgroundColor(true);
			mRenderer.setBackgroundColor(Color.TRANSPARENT);
			mRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));
			mRenderer.setPanEnabled(true, true);
			mRenderer.setBarSpacing(1);
			mRenderer.setTextTypeface("monospace", Typeface.NORMAL);
			mRenderer.setAxesColor(Color.BLACK);
			mRenderer.setLabelsColor(Color.BLACK);

			// Y values
			mRenderer.setYLabels(10);
			mRenderer.setYTitle("Percentage", 0);
			mRenderer.setYAxisMin(0, 0);
			mRenderer.setYAxisMax(100, 0);
			mRenderer.setYAxisAlign(Paint.Align.LEFT, 0);
			mRenderer.setYLabelsAlign(Paint.Align.RIGHT, 0);
			mRenderer.setYLabelsColor(0, Color.BLACK);

			// X Values
			mRenderer.setXLabelsColor(Color.BLACK);
			mRenderer.setXTitle("Time");

			mRenderer.setLabelsTextSize(labelTextSize);
			mRenderer.setAxisTitleTextSize(axisTitleTextSize);
			mRenderer.setChartTitleTextSize(chartTitleTextSize);
			mRenderer.setLegendTextSize(labelTextSize);

			// Set chart margins
			int [] margins = new int[4];
			margins[0] = topPaddingWidth;
			margins[1] = paddingWidth;
			// The bottom margin is a seventh of the side padding, using integer division; for
			// example, 35 dp giving 70 px leaves 10 px.
			margins[2] = paddingWidth/7;
			margins[3] = paddingWidth;
			mRenderer.setMargins(margins);
			
			// Build the dataset
			for (int subCnt = 0; subCnt < subArr.length; subCnt++) {
				map = summaryChronoDAO.getScore(studentId, subArr[subCnt]);

				TimeSeries timeSeries = new TimeSeries(
						TestVentureUtility.getSubjectText(subArr[subCnt]));
				// Subjects with no scores get neither a series nor a renderer, so series and
				// renderers stay paired by index.
				if (!map.entrySet().isEmpty()) {
					// Points are added in the map's iteration order.
					for (Map.Entry<Date, Short> mapEntry : map.entrySet()) {
						timeSeries.add(mapEntry.getKey(), mapEntry.getValue()
								.shortValue());
					}
					dataset.addSeries(timeSeries);

					XYSeriesRenderer renderer = new XYSeriesRenderer();
					// The color follows the subject's position in subject_list, not its series
					// index, so the second subject uses CHART_COLOR[1] even if the first was
					// skipped. CHART_COLOR needs at least as many entries as subject_list, or this
					// throws and no chart is shown.
					renderer.setColor(TestVentureConstants.CHART_COLOR[subCnt]);
					renderer.setPointStyle(PointStyle.CIRCLE);
					renderer.setFillPoints(true);

					mRenderer.addSeriesRenderer(renderer);
					// Point size is a chart-wide setting, so setting it again for each subject
					// gives the same result.
					mRenderer.setPointSize(2);
				}
			}

			// The pattern only formats the date labels on the x axis.
			this.chartView = ChartFactory.getTimeChartView(getActivity(),
					dataset, mRenderer, "yyyy/MM/dd");

		} catch (Exception e) {
			Log.e("Fendarex",
					"Unknown failure while creating the UI for Performance by Day screen.",
					e);
		} finally {
			// Now close the database.
			summaryChronoDAO.close();
		}

		// Now we have the chart ready, set the view.
		return inflater.inflate(R.layout.perf_by_day, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Add the chart to the fragment layout
		LinearLayout chartLayout = (LinearLayout) getActivity().findViewById(
				R.id.perf_day_chart_layout);
		// Skips the chart when building failed or the layout lacks this container.
		if (chartLayout != null && chartView != null) {
			chartLayout.addView(chartView);
		}

		// Find the back button from the fragment layout and attach listener
		ImageView backButton = (ImageView) getActivity().findViewById(
				R.id.button_back);
		// The back button may be absent from the layout, so it is wired only when found.
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							LaunchpadActivity.class);
					startActivity(intent);
				}
			});
		}
	}

}
