/*
 * Fills a grid of past-session icons and two analysis entries for one student, whose id comes from
 * the fragment's arguments. The activityFlag argument sets the navigation mode: when false, every
 * tap starts HistoricalAnalysisDashboardActivity with a group id and the student id so the
 * dashboard opens that analysis; when true, taps go straight to the single-analysis activities,
 * and session taps go through the same draft-discard confirmation the dashboard uses. Views are
 * found through the host activity after it is created, so the menu's ids must be reachable from
 * getActivity().
 */
package com.fendarex.education.workbook.demo.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.sqlite.Session;
import com.fendarex.education.workbook.demo.sqlite.SessionDAO;
import com.fendarex.education.workbook.demo.util.Log;
import com.fendarex.education.workbook.demo.util.TestVentureConstants;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;
import com.fendarex.education.workbook.demo.worksheet.QuestionNavigator;

import java.util.List;

public class HistoricalAnalysisMenuFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hist_analysis_menu, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments the student id stays 0 and activityFlag is false, so taps go through
        // the dashboard.
        long studentId = 0;
        if(getArguments()!=null)
        studentId = getArguments().getLong("student_id");
        // Final copy so the anonymous listeners below can capture it.
        final long tempStudentId = studentId;
        final boolean activityFlag = getArguments() != null && getArguments().getBoolean("activityFlag");
        List<Session> sessions = null;
        SessionDAO sessionDAO = new SessionDAO(getActivity());
        try {
            sessionDAO.open();
            sessions = sessionDAO.getSessionList(studentId);
        }
        catch (Exception e) {
            Log.e("Fendarex", "Unknown database failure while fetching list of sessions.", e);
        }
        finally {
            sessionDAO.close();
        }
        
        // The no-session text is hidden only when at least one session exists; with none, the grid
        // gets no adapter and the text stays visible.
        if (sessions != null && sessions.size() > 0) {
            TextView tv = (TextView) getActivity().findViewById(R.id.hist_analysis_no_session);
            tv.setVisibility(View.GONE);
            
            GridView grid = (GridView) getActivity().findViewById(R.id.imageGrid);
            grid.setAdapter(new CustomAdapter(sessions));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // getItemAtPosition returns CustomAdapter.getItem, so the cast yields the
                    // tapped Session.
                    onGridClick((Session) parent.getItemAtPosition(position),tempStudentId,activityFlag);
                }
            });
        }
        
        // Flag false opens the dashboard on the category group; flag true starts the category
        // activity directly with subject "math".
        View layout = getActivity().findViewById(R.id.hist_analysis_perf_cat);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if(!activityFlag){
                Intent intent = new Intent(getActivity(), HistoricalAnalysisDashboardActivity.class);
                intent.putExtra("analysis_group_id", TestVentureConstants.HIST_ANALYSIS_GROUP_PERF_CAT);   //group id of graph, 1 = selected session, 2 = perf by cat, 3 = perf by day
                intent.putExtra("student_id", tempStudentId);
                startActivity(intent); 
            	}else{
                    Intent intent = new Intent(getActivity(), PerformanceByCategoryActivity.class);
                    intent.putExtra("student_id", tempStudentId);
                    intent.putExtra("subject", "math");
                    startActivity(intent); 
            	}
            }
        });
        
        // Same pattern as the category entry, using the day group and the day activity.
        layout = getActivity().findViewById(R.id.hist_analysis_perf_day);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if(!activityFlag){
                Intent intent = new Intent(getActivity(), HistoricalAnalysisDashboardActivity.class);
                intent.putExtra("analysis_group_id", TestVentureConstants.HIST_ANALYSIS_GROUP_PERF_DAY);   //group id of graph, 1 = selected session, 2 = perf by cat, 3 = perf by day
                intent.putExtra("student_id", tempStudentId);
                startActivity(intent);
            	}
            	else{
                    Intent intent = new Intent(getActivity(), PerformanceByDayActivity.class);
                    intent.putExtra("student_id", tempStudentId);
                    startActivity(intent);
            	}
            }
        });
        
        View mainMenuButton = getActivity().findViewById(R.id.hist_menu_main_menu);
        // The button is optional in the layout, so a null lookup just skips the listener; when
        // present, it finishes the host activity.
        if (mainMenuButton != null) {
            mainMenuButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }
    
    /**
     * Flag false hands the session to the dashboard as its selected session; flag true opens the
     * assessment activity for that session directly.
     */
    private void onGridClick(final Session session,final long studentId,final boolean activityFlag) {
    	if(!activityFlag){
        Intent intent = new Intent(getActivity(), HistoricalAnalysisDashboardActivity.class);
        intent.putExtra("analysis_group_id", TestVentureConstants.HIST_ANALYSIS_GROUP_PAST_5);   //group id of graph, 1 = selected session, 2 = perf by cat, 3 = perf by day
        intent.putExtra("selected_session_id", session.getSessionId());
        intent.putExtra("student_id", studentId);
        startActivity(intent);
    	}else{
    		
    	// A worksheet in progress needs confirmation first; Yes starts the same intent as the else
    	// branch and No closes the dialog.
    	if (QuestionNavigator.isStarted()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            
            builder.setMessage(getResources().getString(R.string.message_draft_discarded2))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.button_confirmation_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                   	Intent intent = new Intent(getActivity(), SessionAssessmentActivity.class);
                                    intent.putExtra("selected_session_id", session.getSessionId());
                                    intent.putExtra("activityFlag", true);
                                    startActivity(intent);
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.button_confirmation_no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        else {
        	Intent intent = new Intent(getActivity(), SessionAssessmentActivity.class);
            intent.putExtra("selected_session_id", session.getSessionId());
            intent.putExtra("activityFlag", true);
            startActivity(intent);
        }            
        }
    }
    
    /**
     * Adapts the session list to grid cells; the item id is simply the position, and the list is
     * used as passed in.
     */
    class CustomAdapter extends BaseAdapter {
        private List<Session> sessions;
        
        public CustomAdapter(List<Session> sessions) {
            this.sessions = sessions;
        }
        
        public final int getCount() { return sessions.size(); }
        public final long getItemId(int position) { return position; }
        public Session getItem(int position) { return sessions.get(position); }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if(convertView==null){
                v = getActivity().getLayoutInflater().inflate(R.layout.icon, null);
            }else{
                v = convertView;
            }
            // Recycled views are rebound to the session at this position
            TextView tv = (TextView) v.findViewById(R.id.icon_text);
            ImageView iv = (ImageView)v.findViewById(R.id.icon_image);
            
            Session session = sessions.get(position);
            // Subject "math" gets the math icon; any other subject, null included, gets the
            // english icon, since "math".equals(null) is false.
            if ("math".equals(session.getSubject())) {
                iv.setImageResource(R.drawable.math);
            }
            else {
                iv.setImageResource(R.drawable.english);
            }

            // Two-line label: subject text on the first line, category text for the session's
            // category and day on the second.
            tv.setText(TestVentureUtility.getSubjectText(session.getSubject()) + "\n"
                    + TestVentureUtility.getCategoryText(session.getCategory(), session.getDayNum()));
            return v;
        }
    }
}
