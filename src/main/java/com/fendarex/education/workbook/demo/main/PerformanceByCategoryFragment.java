package com.fendarex.education.workbook.demo.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fendarex.education.workbook.demo.sqlite.AssessmentSummaryDAO;
import com.fendarex.education.workbook.demo.util.Log;
import com.fendarex.education.workbook.demo.util.QuestionCategory;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;

import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Shows one student's score per question category for a single subject as bars. When region
 * comparison is on and any comparative value exists, a comparative line is overlaid. The subject
 * comes from the "subject" argument, so switching subject builds a new fragment.
 */
public class PerformanceByCategoryFragment extends Fragment {

	private GraphicalView chartView;
	private long studentId;
	private String subject;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Declare the DAOs
		AssessmentSummaryDAO summaryDAO = new AssessmentSummaryDAO(getActivity());
		
		// Any failure here is logged and swallowed, and chartView is then left unset. The finally
		// block closes the DAO even when open() or a later step threw.
		try {
			int paddingWidth = TestVentureUtility.getPxFromDp(35);
			int topPaddingWidth = TestVentureUtility.getPxFromDp(20);
			int chartTitleTextSize = TestVentureUtility.getPxFromDp(17);
			int labelTextSize = TestVentureUtility.getPxFromDp(12);
			int axisTitleTextSize = TestVentureUtility.getPxFromDp(15);

			// These keys must match the ones written by changeSubject() and by whoever starts this
			// fragment.
			studentId = getArguments().getLong("student_id");
			subject = getArguments().getString("subject");

			/*
			 * Create the series for the Performance by Category graph
			 */
			// Open the db
			summaryDAO.open();

			// Score for current student
			Map<String, Short> map = summaryDAO.getScore(studentId, subject);
			
			// Read peer comparison preferences
			SharedPreferences preferences = getActivity().getSharedPreferences("TestVentureAppPreferences", Context.MODE_PRIVATE);
			boolean compFlag = preferences.getBoolean("region_comparison", false);
			String compLevel = preferences.getString("comparison_level", "country");
			boolean compChartValue = preferences.getBoolean("comparison_chart_value", false);
			
			// Score for comparative data (country or state)
			XYSeries comparativeSeries = new XYSeries(
					"Comparative Data");
			
			// Score for current student
			XYSeries scoreSeries = new XYSeries("Score");
			
			// Get all question categories for the subject
			List<QuestionCategory> qcatList = TestVentureUtility
					.getQuestionCategories(subject, 2);
			
			// Set true once any single category has a comparative value. It decides, for the whole
			// chart, whether the comparative series, its renderer and the combined chart are used.
			boolean compValuePresent = false;
			
			// Iterate over all question categories to plot the chart 
			for (short i = 0; i < qcatList.size(); i++) {
				
				// Both default to 0, so a category with no score or no comparative value is still
				// plotted at 0 rather than skipped. This keeps x index i aligned with the category
				// label added for i.
				int compValue = 0;
				short scoreValue = 0;
				
				if (map.get(qcatList.get(i).getId()) != null) {
					scoreValue = map
							.get(qcatList.get(i).getId())
							.shortValue();
				}
				// Retrieve and set comparative value
				if (TestVentureAppContext.getCompData() != null) {
					
					// "country" in this block because default comparison level is country
					if ("country".equalsIgnoreCase(compLevel)) {
						if (TestVentureAppContext.getCompData().getCompDataCountry() != null && TestVentureAppContext.getCompData().getCompDataCountry().size() > 0) {
							// Comparative data is keyed by subject, a dot, then the category id.
							Integer tempInt = TestVentureAppContext.getCompData().getCompDataCountry().get(subject + "." + qcatList.get(i).getId());
							if (tempInt != null) {
								compValue = tempInt.intValue();
								compValuePresent = true;
							}
						}
					} else { // by state
						if (TestVentureAppContext.getCompData().getCompDataState() != null && TestVentureAppContext.getCompData().getCompDataState().size() > 0) {
							Integer tempInt = TestVentureAppContext.getCompData().getCompDataState().get(subject + "." + qcatList.get(i).getId());
							if (tempInt != null) {
								compValue = tempInt.intValue();
								compValuePresent = true;
							}
						}
					}
				}
				// The x value is the category's list index, the same index used for its text label
				// below.
				comparativeSeries.add(i,
						compValue);
				scoreSeries.add(i, scoreValue);
			}
			
			XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
			
			// Add the score series first
			dataset.addSeries(scoreSeries);
			
			// Add the comparative series if comparison requested. Indicates the region comparison is on.
			if (compFlag) {
				// This condition must match the one guarding the renderer below. Dataset series
				// and series renderers are paired by position, and index 0 is always the score
				// series.
				if (compValuePresent) {
					dataset.addSeries(comparativeSeries);
				}
			}
			
			/* Renderer for the comparative series */
			// Now create the color renderer for the Comparative Series
			XYSeriesRenderer comparativeRenderer = new XYSeriesRenderer();
	        comparativeRenderer.setColor(Color.BLACK);
	        comparativeRenderer.setPointStyle(PointStyle.CIRCLE);
	        comparativeRenderer.setFillPoints(true);
	        comparativeRenderer.setLineWidth(2);
	        // Values on the comparative line appear only when the preference asks for them. Score
	        // values are always shown.
	        if (true == compChartValue) {
	        	comparativeRenderer.setDisplayChartValues(true);
	        }
	        comparativeRenderer.setChartValuesTextSize(axisTitleTextSize);
	        comparativeRenderer.setDisplayChartValuesDistance(10);
			
			/* Renderer for the score series */
	        // Now create the color renderer for the Score Series
	        XYSeriesRenderer scoreRenderer = new XYSeriesRenderer();
	        scoreRenderer.setPointStyle(PointStyle.CIRCLE);
	        scoreRenderer.setFillPoints(true);
	        scoreRenderer.setLineWidth(2);
	        scoreRenderer.setDisplayChartValues(true);
	        scoreRenderer.setChartValuesTextSize(axisTitleTextSize);
	        if ("math".equals(subject)) {
	        	scoreRenderer.setColor(0xFF3366FF);
	        } else {
	        	scoreRenderer.setColor(0xFF20B2AA);
	        }

			// Create the chart dataset renderer
			XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
			
			multiRenderer.setApplyBackgroundColor(true);
			// A background colour of 0 is fully transparent. The margin colour also has alpha 0,
			// so the layout behind shows through.
			multiRenderer.setBackgroundColor(Color.TRANSPARENT);
			multiRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));
			multiRenderer.setPanEnabled(false, false);
			multiRenderer.setBarSpacing(1);
			multiRenderer.setTextTypeface("monospace", Typeface.NORMAL);

			// Axis and label colors
			multiRenderer.setXLabelsColor(Color.BLACK);
			multiRenderer.setAxesColor(Color.BLACK);
			multiRenderer.setLabelsColor(Color.BLACK);
			multiRenderer.setShowLegend(false);

			multiRenderer.setLabelsTextSize(labelTextSize);
			multiRenderer.setAxisTitleTextSize(axisTitleTextSize);
			multiRenderer.setChartTitleTextSize(chartTitleTextSize);
			
			// Zero numeric x labels, so only the category text labels added below appear on the x
			// axis.
			multiRenderer.setXLabels(0);
			multiRenderer.setXTitle("Category - "
					+ TestVentureUtility.getSubjectText(subject));
			
			// Show just 1 unit on left-side of chart for visual spacing. We just
			// don't want bar at y axis.
			multiRenderer.setXAxisMin(-1);
			
			// Fixed right end of the x axis
			multiRenderer.setXAxisMax(12);

			// Add the category labels
			for (int i = 0; i < qcatList.size(); i++) {
				multiRenderer.addXTextLabel(i, qcatList.get(i).getDesc());
			}

			multiRenderer.setYTitle("Percentage", 0);
			// With the y range fixed at 0..100, ten labels give steps of about 10 percent.
			multiRenderer.setYLabels(10);
			multiRenderer.setYAxisMin(0, 0);
			multiRenderer.setYAxisMax(100, 0);
			multiRenderer.setYAxisAlign(Paint.Align.LEFT, 0);
			multiRenderer.setYLabelsAlign(Paint.Align.RIGHT, 0);
			multiRenderer.setYLabelsColor(0, Color.BLACK);

			// Chart margins
			int [] margins = new int[4];
			// The order is top, left, bottom, right. The bottom is a seventh of the side padding;
			// for example, if 35dp converts to 70px, the bottom margin is 10px.
			margins[0] = topPaddingWidth;
			margins[1] = paddingWidth;
			margins[2] = paddingWidth/7;
			margins[3] = paddingWidth;
			multiRenderer.setMargins(margins);
			
			// Chart selection
			multiRenderer.setClickEnabled(true);
			// Touches within 10 px of a point count as selecting it.
			multiRenderer.setSelectableBuffer(10);
			
			// Now add both renderers to the chart renderer object
			multiRenderer.addSeriesRenderer(scoreRenderer);
			if (compFlag) {
				if (compValuePresent) {
					multiRenderer.addSeriesRenderer(comparativeRenderer);
				}
			}
			
			// Depending upon whether the comparison (region) view is on, create the
			// chart view using a different kind of chart object.
			if (compFlag && compValuePresent) {
				// Types are matched to series by position: the score at index 0 draws as bars, the
				// comparative data at index 1 as a line.
				String[] types = new String [] {
						"Bar", "Line"
				};
				chartView = ChartFactory.getCombinedXYChartView(getActivity(), dataset, multiRenderer, types);
			} else {
				chartView = ChartFactory.getBarChartView(getActivity(),
						dataset, multiRenderer, BarChart.Type.DEFAULT);
			}
			
			// Inform if there is no comparison data
			if (compFlag && !compValuePresent) {
				
				// If country
				if ("country".equalsIgnoreCase(compLevel)) {
					Toast.makeText(
							getActivity(),
							"There is not enough comparative data available for your country.",
							Toast.LENGTH_LONG).show();
				} else {
					// State
					Toast.makeText(
							getActivity(),
							"There is not enough comparative data available for your state.",
							Toast.LENGTH_LONG).show();
				}
			}
			
			/*
			 * Below click listener shows the value of the selected point of
			 * either series (the student's score or the comparative data) in a toast.
			 */
			chartView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// handle the click event on the chart
					SeriesSelection seriesSelection = chartView
							.getCurrentSeriesAndPoint();
					// Null when the click was not near any point.
					if (seriesSelection != null) {
						int seriesIndex = seriesSelection.getSeriesIndex();
						String selectedSeries;
						// Index 0 is always the score series because it is added to the dataset
						// first.
						if (seriesIndex == 0) {
							// This is the score series (bars)
							selectedSeries = "Your Score: ";
						} else {
							// This is the comparative series (line)
							selectedSeries = "Comparative Score: ";
						}
						// The cast truncates any fractional part.
						int value = (int) seriesSelection.getValue();
						Toast.makeText(getActivity(), selectedSeries + value,
								Toast.LENGTH_SHORT).show();
					}
				}
			});

		} catch (Exception e) {
			Log.e("Fendarex",
					"Unknown failure while creating the UI for Performance by Category screen.",
					e);
		} finally {
			// Now close the database.
			summaryDAO.close();
		}

		// Now we have the chart ready, set the view.
		View view = inflater.inflate(R.layout.perf_by_cat, container, false);
		// The chart is not attached here. onActivityCreated finds its container through the
		// activity and adds it there.
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Add the chart to the fragment layout
		LinearLayout chartLayout = (LinearLayout) getActivity().findViewById(
				R.id.perf_cat_chart_layout);
		// The chart is added only if it was built and this layout contains the chart container.
		if (chartLayout != null && chartView != null) {
			chartLayout.addView(chartView);
		}

		// Find the subject selector buttons
		ImageView rbMath = (ImageView) getActivity()
				.findViewById(R.id.radio_math);
		// Unlike the other buttons, these two are used without a null check, so the layout must
		// contain both.
		ImageView rbEng = (ImageView) getActivity().findViewById(
				R.id.radio_english);

		rbMath.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "math" is also the value that selects the score colour in onCreateView. Any
				// other code gets the second colour.
				changeSubject(studentId, "math");
			}
		});

		rbEng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeSubject(studentId, "eng");
			}
		});

		// Find the back button from the fragment layout and attach listener
		ImageView backButton = (ImageView) getActivity()
				.findViewById(R.id.button_back);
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

		// Find the legend icon from the fragment layout and attach listener
		ImageView legendButton = (ImageView) getActivity().findViewById(
				R.id.button_legend);
		if (legendButton != null) {
			legendButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LegendDialog legendDialog = new LegendDialog(
							getActivity(), subject);
					legendDialog.show();
				}

			});
		}
		
		// Find the region/country comparison icon from the fragment layout and attach listener
		ImageView regionButton = (ImageView) getActivity().findViewById(
				R.id.radio_region);
		if (regionButton != null) {
			regionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RegionDialog regionDialog = new RegionDialog(
							getActivity(), studentId, subject);
					regionDialog.show();
				}

			});
		}
	}

	/**
	 * Switch the chart as per the subject change
	 * 
	 * @param pStudentId the student whose scores are shown
	 * @param pSubject the subject to show
	 */
	private void changeSubject(long pStudentId, String pSubject) {

		// Updated before switching, so the legend and region dialogs opened from this fragment use
		// the new subject.
		this.subject = pSubject;

		/* If the activity has no hist_dashboard_fragment container, the chart
		 * is opened in its own Performance By Category activity; otherwise the
		 * fragment in that container is replaced.
		 */
		View container = getActivity().findViewById(
				R.id.hist_dashboard_fragment);

		
		if (container == null) {
			
			// No dashboard container: start the single chart activity
			Intent intent = new Intent(getActivity(), PerformanceByCategoryActivity.class);
			// Extra keys must match those read from the arguments in onCreateView.
			intent.putExtra("student_id", pStudentId);
			intent.putExtra("subject", pSubject);
			startActivity(intent);
			
		} else {
			
			// Dashboard container present: switch the chart w.r.t. subject change
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			PerformanceByCategoryFragment perfCategoryFragment = new PerformanceByCategoryFragment();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
	
			Bundle extras = new Bundle();
			extras.putLong("student_id", pStudentId);
			extras.putString("subject", pSubject);
	
			perfCategoryFragment.setArguments(extras);
	
			// Replace whatever exists in the dashboard_fragment with the perf by
			// category fragment
			fragmentTransaction.replace(R.id.hist_dashboard_fragment, perfCategoryFragment);
			// The replacement fragment is a new instance, so its onCreateView rebuilds the chart
			// for the new subject.
			fragmentTransaction.commit();
			
		}
		
	}

}
