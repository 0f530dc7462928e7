/*
 * Lists a student's past sessions as tappable rows beside two buttons and shows the chosen
 * analysis either in a fragment pane inside this activity or, when the layout has no pane, in a
 * separate activity. The intent extras decide which analysis opens first: a selected session,
 * performance by category, or performance by day. Each of the three handlers applies the same
 * rule: look up R.id.hist_dashboard_fragment; if it is null start the matching activity with the
 * same values as extras, otherwise replace the pane's fragment with a new one carrying them in a
 * Bundle. Opening a session assessment while a worksheet is in progress first asks the user to
 * confirm.
 */
package com.fendarex.education.workbook.demo.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.sqlite.Session;
import com.fendarex.education.workbook.demo.sqlite.SessionDAO;
import com.fendarex.education.workbook.demo.util.Log;
import com.fendarex.education.workbook.demo.util.TestVentureConstants;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;
import com.fendarex.education.workbook.demo.worksheet.QuestionNavigator;

import java.util.List;

/**
 * Dashboard listing the student's past sessions, with buttons for
 * "Performance by category" and "Performance by day".
 */
public class HistoricalAnalysisDashboardActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hist_analysis_dashboard);
        
        // Absent keys read as 0 from getShort and getLong; any group id other than PAST_5 and
        // PERF_CAT falls to the last else below and opens performance by day.
        Bundle extras = getIntent().getExtras();
        short groupId = extras.getShort("analysis_group_id");   //group id of graph, 1 = selected session, 2 = perf by cat, 3 = perf by day
        long selectedSessionId = extras.getLong("selected_session_id");
        final long studentId = extras.getLong("student_id");
        
        Session selectedSession = null;
        
        // The DAO is opened only for this one query and closed in finally, so it is released even
        // when the query throws; on failure sessions stays null, no rows are added, and the
        // buttons still work.
        SessionDAO sessionDAO = new SessionDAO(this);
        List<Session> sessions = null;
        try {
            sessionDAO.open();
            sessions = sessionDAO.getSessionList(studentId);
        }
        catch (Exception e) {
            Log.e("Fendarex", "Unknown database failure while fetching list of past sessions", e);
        }
        finally {
            sessionDAO.close();
        }
        
        if (sessions != null && sessions.size() > 0) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.hist_dashboard_past_5_container);
            for (int i = 0; i < sessions.size(); i++) {
                // Captured as final per row so each listener opens its own session id.
                final Session session = sessions.get(i);
                // Besides building rows, the loop finds the session matching the requested id, so
                // the initial PAST_5 view opens only if that id is among the listed sessions.
                if (selectedSessionId == session.getSessionId()) {
                    selectedSession = session;
                }
                
                // Each row reads "subject category", built from the session's subject, category
                // and day number, and rows are added in the order the DAO returns them.
                TextView tv = new TextView(this);
                tv.setText(TestVentureUtility.getSubjectText(session.getSubject())
                        + " " + TestVentureUtility.getCategoryText(session.getCategory(), session.getDayNum()));
                tv.setBackgroundColor(0xFFF3E391);
                tv.setTextAppearance(this, R.style.LaunchpadFontSmall);
                tv.setPadding(20, 5, 0, 5);
                tv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onClickPast5(session.getSessionId());
                    }
                });
                layout.addView(tv);
            }
        }
        
        // The two buttons reuse the same handlers as the initial dispatch, so they fill the pane
        // or start an activity depending on the layout.
        findViewById(R.id.hist_dashboard_perf_cat).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickPerfByCat(studentId);
            }
        });
        
        findViewById(R.id.hist_dashboard_perf_day).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickPerfByDay(studentId);
            }
        });

        // A recreated activity keeps the pane that its fragment manager restored.
        if (savedInstanceState != null) {
            return;
        }
        // Picks the first analysis from the group id; with PAST_5 and an id not found in the list,
        // nothing opens.
        if (groupId == TestVentureConstants.HIST_ANALYSIS_GROUP_PAST_5) {
            if (selectedSession != null) {
                onClickPast5(selectedSessionId);
            }
        }
        else if (groupId == TestVentureConstants.HIST_ANALYSIS_GROUP_PERF_CAT) {
            onClickPerfByCat(studentId);
        }
        else {
            onClickPerfByDay(studentId);
        }
    }
    
    /**
     * When QuestionNavigator reports a worksheet in progress, a non-cancelable confirmation
     * appears; Yes runs the same navigation as the else branch and No just closes the dialog. With
     * no worksheet started, navigation happens at once.
     */
    private void onClickPast5(final long selectedSessionId) {
        if (QuestionNavigator.isStarted()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            
            builder.setMessage(getResources().getString(R.string.message_draft_discarded2))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.button_confirmation_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Looked up at click time, so the choice between pane and
                                    // activity follows the layout currently set.
                                    View container = findViewById(R.id.hist_dashboard_fragment);
                                    if (container == null) {
                                        Intent intent = new Intent(HistoricalAnalysisDashboardActivity.this, SessionAssessmentActivity.class);
                                        intent.putExtra("selected_session_id", selectedSessionId);
                                        // activityFlag true tells the started assessment it was
                                        // opened as a standalone activity.
                                        intent.putExtra("activityFlag", true);
                                        startActivity(intent);
                                    }
                                    else {
                                        FragmentManager fragmentManager = getSupportFragmentManager();
                                        SessionAssessmentFragment fragment = new SessionAssessmentFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putLong("selected_session_id", selectedSessionId);
                                        fragment.setArguments(bundle);
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentTransaction.replace(R.id.hist_dashboard_fragment, fragment);
                                        fragmentTransaction.commit();
                                        
                                        // Only the pane branch records that the worksheet is shown
                                        // inside a fragment.
                                        TestVentureAppContext.setWorksheetInFragment(true);
                                    }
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
            View container = findViewById(R.id.hist_dashboard_fragment);
            if (container == null) {
                Intent intent = new Intent(HistoricalAnalysisDashboardActivity.this, SessionAssessmentActivity.class);
                intent.putExtra("selected_session_id", selectedSessionId);
                intent.putExtra("activityFlag", true);
                startActivity(intent);
            }
            else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                SessionAssessmentFragment fragment = new SessionAssessmentFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("selected_session_id", selectedSessionId);
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.hist_dashboard_fragment, fragment);
                fragmentTransaction.commit();
                
                TestVentureAppContext.setWorksheetInFragment(true);
            }            
        }
    }
    
    /**
     * Opens performance by category with the subject fixed to "math" in both the activity and the
     * fragment branch.
     */
    private void onClickPerfByCat(final long studentId) {
        View container = findViewById(R.id.hist_dashboard_fragment);
        if (container == null) {
            Intent intent = new Intent(this, PerformanceByCategoryActivity.class);
            intent.putExtra("student_id", studentId);
            intent.putExtra("subject", "math");
            startActivity(intent);
        }
        else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            PerformanceByCategoryFragment fragment = new PerformanceByCategoryFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putLong("student_id", studentId);
            bundle.putString("subject", "math");
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.hist_dashboard_fragment, fragment);
            fragmentTransaction.commit();
        }
    }
    
    /**
     * Same pane-or-activity choice as onClickPerfByCat, passing only the student id.
     */
    private void onClickPerfByDay(final long studentId) {
        View container = findViewById(R.id.hist_dashboard_fragment);
        if (container == null) {
            Intent intent = new Intent(this, PerformanceByDayActivity.class);
            intent.putExtra("student_id", studentId);
            startActivity(intent);
        }
        else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            PerformanceByDayFragment fragment = new PerformanceByDayFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putLong("student_id", studentId);
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.hist_dashboard_fragment, fragment);
            fragmentTransaction.commit();
        }
    }
    
    /**
     * Its public signature taking a View fits a layout's android:onClick attribute; it starts the
     * launchpad without finishing this activity, so Back returns here.
     */
    public void onClickMainMenu(View view) {
        Intent intent = new Intent(this, LaunchpadActivity.class);
        startActivity(intent);
    }
}
