package com.fendarex.education.workbook.demo.worksheet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fendarex.education.workbook.demo.main.TestVentureAppContext;

/** 
 * 
 * {@link WorksheetFragment} is a fragment to either work on, or review a worksheet.
 * 
 * <p>
 * Information such as subject, dayNum, navigation, review, position are passed as arguments either through
 * activity intent or using {@code getArguments()} method.
 *
 */
public class WorksheetFragment extends Fragment {
	private int position; 
	private boolean review; 
	private int navigation; 
	private String subject;
	private int dayNum;
	private String qlist;
	private Worksheet ws;
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	   @Override
	   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Bundle args;
			/* Check if we are attaching to the activity layout in two pane situation, i.e., view for tablet, 
			 * or to independent xml
			 */
			View view = null;
			// A fragment declared in the activity layout has no arguments bundle, so the same six
			// keys are read from the activity's intent extras instead.
			if (isInLayout()){
				args = getActivity().getIntent().getExtras();
				subject = args.getString("subject");
				dayNum = args.getInt("dayNum");
				navigation = args.getInt("navigation");
				review = args.getBoolean("review");
				position = args.getInt("position");
				// qlist may be absent (null), which later makes a fresh start go by dayNum rather
				// than by qlist.
				qlist = args.getString("qlist");
			}else {
				subject = getArguments().getString("subject");
				dayNum = getArguments().getInt("dayNum");
				navigation = getArguments().getInt("navigation");
				review = getArguments().getBoolean("review");
				position = getArguments().getInt("position");
				qlist = getArguments().getString("qlist");
			}
			
			Question q =null;
			if (review) { // Reviewing answers.
				// Outside landscape, always restore the current question and raise the screen-off
				// flag, so the next landscape creation also restores instead of following its
				// arguments.
				if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
					/* When not in landscape, go to the current question instead of starting
					 * at the first one: set current question number as position and set navigation
					 * to "go to this question" mode.
					 */
					navigation = 0;
					// Example: current question 3 gives position 2.
					position = QuestionNavigator.getCurrentQuestionIndex() - 1; // index starts from 0 with count starting from 1. hence "-1"
					TestVentureAppContext.setScreenOff(true);
				}else {
					// The flag is consumed once: only the first landscape creation after a
					// non-landscape one restores.
					if (TestVentureAppContext.isScreenOff() == true){
						navigation = 0;
						position = QuestionNavigator.getCurrentQuestionIndex() - 1; // index starts from 0 with count starting from 1. hence "-1"
						TestVentureAppContext.setScreenOff(false);
					}
				}
				// Review codes: 0 jump to position, 1 previous, 2 next; any other value leaves q
				// null and the view null.
				if (navigation == 0){
					/* 
					 * navigate to position
					 */
					QuestionNavigator.setStarted(false);
					q = QuestionNavigator.jump(position);
				}else if (navigation == 1){
					// previous
					q = QuestionNavigator.previous();
				}else if (navigation == 2){
					// next
					q = QuestionNavigator.next();
				}
			}else {
				/* In worksheet mode, when not in landscape or after being restored, go into "jump" mode 
				 * with the current question as the position and "3" as the navigation variable, so the
				 * question navigator restores the question as it was.
				 */
				if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){					
					// 3 rather than 0 marks a restore, so onActivityCreated does not restart the
					// timer.
					navigation = 3; // jump to current question  
					position = QuestionNavigator.getCurrentQuestionIndex() - 1; // index starts from 0 with count starting from 1. hence "-1"
					TestVentureAppContext.setScreenOff(true);
				}else { // Or see if we have been forced to restore.
					if (TestVentureAppContext.isScreenOff() == true){
						navigation = 3; // jump to current question  
						position = QuestionNavigator.getCurrentQuestionIndex() - 1; // index starts from 0 with count starting from 1. hence "-1"
						TestVentureAppContext.setScreenOff(false);
					}
				}
				// 0 begins a new question set, by qlist when one was passed, otherwise by subject
				// and dayNum.
				if (navigation == 0) { // Start working on the question from begin flag set
					if (qlist == null){
						q = QuestionNavigator.start(subject, dayNum, false);
					}else {
						q = QuestionNavigator.start(subject, qlist, false);
					}
				}else if (navigation == 1){
					// previous
					q = QuestionNavigator.previous();
				}else if (navigation == 2){
					// next
					q = QuestionNavigator.next();
				}else if (navigation == 3){
					// jump to current question
					q = QuestionNavigator.jump(position);
				}
			}
			// With no question, ws is not rebuilt and a null view is returned.
			if (q!= null){
				ws = WorksheetFactory.getWorksheet(q.getCategory(), q.getType());
				if (isInLayout()){
					view = ws.build(q, review, false, getActivity());
				}else {
					view = ws.build(q, review, true, getActivity());
				}
			
			}
			return view;
	   }
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Relies on onCreateView having built ws for this view.
		ws.arrange();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (false == review ) { // When we are in "work on" worksheet flow and the start flag is set then start timer
			// Only a fresh start (0) restarts the timer; previous, next and restore keep the
			// running time.
			if(navigation == 0) // timer should run only if not in jump-to-question mode. 
				WorksheetTimer.start();
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		/* Resume the worksheet and its timer */
		ws.onStart();
		// Also runs in review mode, where it adds nothing because pause is never called there.
		WorksheetTimer.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		/* Responses are recorded only when working on the worksheet, not while reviewing it */
		if (false == review ) {
			WorksheetTimer.pause();
			ws.onClose();
		}
		
	}
}
