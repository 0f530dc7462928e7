/*
 * Builds a per-question score table and a session summary from the static QuestionNavigator state.
 * onActivityCreated first calls setupQuestionNavigator, which, when the arguments carry a nonzero
 * "selected_session_id", restarts the navigator from that stored session and restores each
 * question's hints, extra parameter and given answers. Everything after that call reads the shared
 * navigator. Each row shows correct over total answer items, a percentage and the hints used. The
 * headers add the overall percentage, start date and duration. Tapping a row opens that question
 * for review in an activity or a fragment, depending on the "activityFlag" argument.
 */
package com.fendarex.education.workbook.demo.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.sqlite.Session;
import com.fendarex.education.workbook.demo.sqlite.SessionAssessment;
import com.fendarex.education.workbook.demo.sqlite.SessionAssessmentDAO;
import com.fendarex.education.workbook.demo.sqlite.SessionDAO;
import com.fendarex.education.workbook.demo.util.Log;
import com.fendarex.education.workbook.demo.util.TestVentureConstants;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;
import com.fendarex.education.workbook.demo.worksheet.Answer;
import com.fendarex.education.workbook.demo.worksheet.Question;
import com.fendarex.education.workbook.demo.worksheet.QuestionNavigator;
import com.fendarex.education.workbook.demo.worksheet.WorksheetActivity;
import com.fendarex.education.workbook.demo.worksheet.WorksheetFragment;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SessionAssessmentFragment extends ListFragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.session_assessment, container, false);
	}
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) { 
		super.onActivityCreated(savedInstanceState);
		// This must run before getQuestionList below, because it replaces the navigator's
		// questions when a stored session is selected.
		setupQuestionNavigator();
		final boolean activityFlag = getArguments().getBoolean("activityFlag");
		ArrayList<Question> qlist = QuestionNavigator.getQuestionList();
		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
		int cumCorrectAnsCnt = 0; int cumTotalAnsCnt = 0;
		for(int i=0; i<qlist.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			ArrayList<Answer> alist = qlist.get(i).getAllAnswers();
			int correctAnsCnt = 0;
			int totalAnsCnt = 0;
			// Worked example: a question with one LIST answer scoring 3 success, 1 failed and 1
			// unattempted, plus one other answer that validates, gets the row 4/6; the cumulative
			// counts gain the same 4 and 6.
			for(int j=0; j<alist.size(); j++) {
				// A LIST answer adds all its success, failed and unattempted items to the total;
				// validate() sets those counts. Any other answer counts as one item, and is correct
				// when it validates.
				if(alist.get(j).getType() == Answer.Type.LIST) {
					alist.get(j).validate();
					totalAnsCnt = totalAnsCnt + alist.get(j).getSuccessCount() + alist.get(j).getFailedCount() + alist.get(j).getUnattemptedCount();
					cumTotalAnsCnt = cumTotalAnsCnt + alist.get(j).getSuccessCount() + alist.get(j).getFailedCount() + alist.get(j).getUnattemptedCount();
					correctAnsCnt += alist.get(j).getSuccessCount();
					cumCorrectAnsCnt += alist.get(j).getSuccessCount();
				}
				else {
					totalAnsCnt++;
					cumTotalAnsCnt++;
					if(alist.get(j).validate() == Answer.Result.SUCCESS) {
						correctAnsCnt++;
						cumCorrectAnsCnt++;
					}
				}
			}
			// The map keys match the adapter's from array below; "slno" is a 1-based label, so
			// index 0 shows as Q1.
			map.put("slno", "Q"+(i+1));
			map.put("category", TestVentureUtility.getSubjectTypeText(qlist.get(i).getCategory()));
			map.put("answer", correctAnsCnt + "/" + totalAnsCnt);
			// The float cast avoids integer division, which would turn any partial score into 0.
			// The default percent formatter shows no decimals, so 4/6 ≈ 0.667 prints as 67% in a
			// US locale.
			map.put("percent", NumberFormat.getPercentInstance().format(((float)correctAnsCnt)/totalAnsCnt));
			map.put("hint", String.valueOf(qlist.get(i).getUsedHintCount()));
			mylist.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), mylist, R.layout.session_assessment_rowlayout,
                new String[] { "slno", "category", "answer", "percent", "hint" }, new int[] {
                        R.id.session_assessment_qnum, R.id.session_assessment_category, R.id.session_assessment_answer, R.id.session_assessment_percent,
                        R.id.session_assessment_hint });
		this.setListAdapter(adapter);
		ListView listView = getListView();
		// add a click listener to the list item
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position equals the question's index in the navigator list, because rows
                // were added in that order.
                onClickItem(position, activityFlag);
            }
        });
		TextView h1 = (TextView) getActivity().findViewById(R.id.session_assessment_header1_text);
		StringBuffer headerText = new StringBuffer();
		headerText.append(getResources().getString(R.string.session_assessment_header_text1)).append(TestVentureUtility.getSubjectText(QuestionNavigator.getSubject()));
		if(QuestionNavigator.getCategoryText() != null)
			headerText.append(" - ").append(QuestionNavigator.getCategoryText());
		// The overall percentage uses the totals summed across all questions, so each answer item
		// counts the same whatever question it belongs to.
		headerText.append("\n").append(getResources().getString(R.string.session_assessment_header_text2)).append(NumberFormat.getPercentInstance().format(((float)cumCorrectAnsCnt)/cumTotalAnsCnt));
		h1.setText(headerText.toString());
		TextView tvHeader = (TextView) getActivity().findViewById(R.id.session_assessment_header1_text2);
		// The buffer is emptied and reused to build the second header.
		headerText.delete(0, headerText.length());
		int seconds = QuestionNavigator.getDuration();
		headerText.append("Start Date: ").append(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(QuestionNavigator.getStartDate())).append("\n")
			.append("Duration: ").append(TestVentureUtility.getFormattedTimeFromSeconds(seconds, "HH:mm:ss"));
		tvHeader.setText(headerText);
		getActivity().findViewById(R.id.button_session_assessment_mainmenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LaunchpadActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void onClickItem(int position, boolean activityFlag) {
		// Both paths pass the same three values: review true, the row position and navigation 0.
		// They go in as intent extras for a new WorksheetActivity, or as arguments for a
		// WorksheetFragment that replaces the hist_dashboard_fragment container in the current
		// activity.
		if(activityFlag) {
			Intent intent = new Intent(getActivity(), WorksheetActivity.class);
			intent.putExtra("review", true);
			intent.putExtra("position", position);
			intent.putExtra("navigation", 0);
			startActivity(intent);
		} else {
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			WorksheetFragment fragment = new WorksheetFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("review", true);
			bundle.putInt("position", position);
			bundle.putInt("navigation", 0);
			fragment.setArguments(bundle);
			fragmentTransaction.replace(R.id.hist_dashboard_fragment, fragment);
			fragmentTransaction.commit();
		}
	}
	
	// Query the database and setup the QuestionNavigator object to ready for reviewing worksheet history
	private void setupQuestionNavigator() {
		// With no arguments, or a session id of 0, nothing is loaded, and the screen shows
		// whatever QuestionNavigator already holds.
		if(getArguments() != null) {
			long selectedSessionId = getArguments().getLong("selected_session_id");
			if(selectedSessionId != 0) {
					SessionDAO sessionDAO = new SessionDAO(getActivity());
					SessionAssessmentDAO assessmentDAO = new SessionAssessmentDAO(getActivity());
					try {
						sessionDAO.open();
						Session session = sessionDAO.getSession(selectedSessionId);
						if(session != null) {
							assessmentDAO.open();
							List<SessionAssessment> assessments = assessmentDAO.getSessionAssessmentList(session.getSessionId());
							// Non-day sessions restart from their question ids joined by commas,
							// so ids 12 and 15 give "12,15" once the trailing comma is removed;
							// day sessions restart from their day number.
							if(session.getCategory() != TestVentureConstants.QUESTION_CATEGORY_DAY) {
								StringBuffer sb = new StringBuffer();
								for(int i=0; i<assessments.size(); i++) {
									sb.append(assessments.get(i).getQuestionId()).append(",");
								}
								// With no assessments the buffer is empty and charAt(-1) throws,
								// which the catch below logs before the navigator is restarted.
								if(sb.charAt(sb.length()-1) == ',')
									sb.deleteCharAt(sb.length()-1);
								QuestionNavigator.start(session.getSubject(), sb.toString(), true);
							} else {
								QuestionNavigator.start(session.getSubject(), session.getDayNum(), true);
							}
							QuestionNavigator.setSessionId(session.getSessionId());
							QuestionNavigator.setStartDate(session.getStartDate());
							QuestionNavigator.setDuration(session.getDuration());
							List<Question> questions = QuestionNavigator.getQuestionList();
							// Stored assessments are paired with questions by index, and only when
							// both lists have the same length; otherwise no hints or answers are
							// restored.
							if(questions != null && questions.size() == assessments.size()) {
								for(int i=0; i<assessments.size(); i++) {
									SessionAssessment assessment = assessments.get(i);
									Question question = questions.get(i);
									QuestionNavigator.setHintCount(i, assessment.getHintUsed());
									QuestionNavigator.setExtraParam(i, assessment.getExtraParam());
									// The limit -1 keeps trailing empty strings, so "a||" yields
									// three parts, one for each answer slot, including unanswered
									// ones.
									String[] givenAnsArr = assessment.getAnswer().split("[|]", -1);
									ArrayList<Answer> ansList = question.getAllAnswers();
									// A question whose answer count differs from the number of
									// stored parts keeps its given answers unset. Each rebuilt
									// Answer takes the id and value of the question's answer at
									// the same index, with the stored part as its third argument.
									if(ansList.size() == givenAnsArr.length) {
										ArrayList<Answer> newList = new ArrayList<Answer>();
										for(int j=0; j<question.getAllAnswers().size(); j++) {
											newList.add(new Answer(ansList.get(j).getId(), ansList.get(j).getValue(), givenAnsArr[j]));
										}
										QuestionNavigator.setGivenAnswers(i, newList);
									}
								}
							}
						}
					} catch (Exception e) {
						// Any failure is logged and swallowed, so the list still builds from the
						// navigator's current state.
						Log.e("Fendarex", "Unknown failure while setting up the questions for navigation.", e);
					} finally {
						// Both DAOs are closed on every path, including when the session was not
						// found and the assessment DAO was never opened.
						sessionDAO.close();
						assessmentDAO.close();
					}
				}
			}
	}
}
