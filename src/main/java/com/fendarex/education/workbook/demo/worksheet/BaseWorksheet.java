/*
 * Builds the common frame of a worksheet screen for one question and handles the actions around
 * it: header, footer, a review band in review mode, and an on-screen keyboard for crossword sheets
 * being answered, with a subclass's detail view wrapped in a lockable scroll view between them.
 * build must run first, because it stores the activity, question and mode and creates the bars;
 * merge then assembles the view tree, and arrange wires the header and footer controls by looking
 * them up through the activity. Hint and notepad panels are created on first use over the detail
 * view, and opening either one hides the other. On a confirmed submit, every question held by
 * QuestionNavigator is turned into a session, per-question assessments, notepad PNGs and running
 * summaries, which SessionDAO saves in one call. State is shared with other screens through the
 * static QuestionNavigator, WorksheetTimer and TestVentureAppContext, and through the app's
 * SharedPreferences.
 */
package com.fendarex.education.workbook.demo.worksheet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendarex.education.workbook.demo.main.FeedbackDialog;
import com.fendarex.education.workbook.demo.main.LaunchpadActivity;
import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.main.SessionAssessmentActivity;
import com.fendarex.education.workbook.demo.main.SessionAssessmentFragment;
import com.fendarex.education.workbook.demo.main.TestVentureAppContext;
import com.fendarex.education.workbook.demo.sqlite.AssessmentSummary;
import com.fendarex.education.workbook.demo.sqlite.AssessmentSummaryChrono;
import com.fendarex.education.workbook.demo.sqlite.AssessmentSummaryChronoDAO;
import com.fendarex.education.workbook.demo.sqlite.AssessmentSummaryDAO;
import com.fendarex.education.workbook.demo.sqlite.NotepadImage;
import com.fendarex.education.workbook.demo.sqlite.NotepadImageDAO;
import com.fendarex.education.workbook.demo.sqlite.Session;
import com.fendarex.education.workbook.demo.sqlite.SessionAssessment;
import com.fendarex.education.workbook.demo.sqlite.SessionDAO;
import com.fendarex.education.workbook.demo.util.DrawingPanel;
import com.fendarex.education.workbook.demo.util.Log;
import com.fendarex.education.workbook.demo.util.TestVentureConstants;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;
import com.fendarex.education.workbook.demo.util.keyboard.Keyboard;
import com.fendarex.education.workbook.demo.worksheet.crossword.CrosswordWorksheet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Base implementation for all Worksheet classes.
 * 
 */
public abstract class BaseWorksheet implements TestVentureConstants, Worksheet {

    /** The context. */
    private FragmentActivity context = null;

    /** The header. */
    private RelativeLayout header = null;

    /** The footer. */
    private RelativeLayout footer = null;

    /** The review layer. */
    private RelativeLayout reviewLayer = null;

    /** The layout. */
    private RelativeLayout layout = null;

    /** The hint layout. */
    private LinearLayout hintLayout = null;

    /** The notepad layout. */
    private LinearLayout notepadLayout = null;

    /** The keyboard. */
    private Keyboard keyboard = null;

    /** The question. */
    private Question question = null;

    /** The review. */
    private boolean review = false;

    /** Whether the worksheet is shown inside a fragment. */
    private boolean fragment = false;

    /** The scroll view. */
    private MyScrollView scrollView = null;

    /**
     * Instantiates a new base worksheet.
     */
    public BaseWorksheet() {
        // No field is set here; every field stays null or false until build runs, so build has to
        // come before merge, arrange or any click handler.
        super();
    }

    /**
     * The base version always returns null. The view that actually shows header, detail and footer
     * is the one merge returns, and merge needs the header and footer that this method creates.
     */
    public ViewGroup build(Question question, boolean review, boolean fragment,
            FragmentActivity context) {
        this.context = context;
        this.question = question;
        this.review = review;
        this.fragment = fragment;

        // Order matters: question must already be stored (above) because buildReviewLayer reads
        // its answers, and header and footer must exist before merge adds them to the root.
        buildHeader();
        buildFooter();
        if (review) {
            buildReviewLayer();
        }
        // Only crossword sheets in answer mode get a keyboard; for every other sheet the field
        // stays null, so merge adds nothing and getKeyboard returns null.
        if (!review && this instanceof CrosswordWorksheet) {
            buildKeyboard();
        }

        return null;
    }

    /**
     * Merge.
     * 
     * @param detail the detail
     * @return the view group
     */
    protected ViewGroup merge(ViewGroup detail) {

        // layout is the container that holds the subclass's detail view. The hint and notepad
        // panels are later added to this same layout, so they overlay the detail and scroll with
        // it, and their widths are taken from layout.getWidth().
        layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(paramsLayout);

        /**
         * Attach Children: header, layout with detail and footer
         */
        RelativeLayout wrLayout = new RelativeLayout(context);
        // wrLayout is the root that gets returned: the header is pinned to the top, the footer to
        // the bottom, and the scroll view fills the space between them.
        RelativeLayout.LayoutParams wrLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        wrLayout.setLayoutParams(wrLayoutParams);

        RelativeLayout.LayoutParams detailLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The rules anchor the scroll view by view id. In review mode the review band sits
        // directly above the footer, so the scroll view stops above the band instead of above the
        // footer.
        detailLayoutParams.addRule(RelativeLayout.BELOW, R.id.worksheet_header_layout);
        if (review) {
            detailLayoutParams.addRule(RelativeLayout.ABOVE, REVIEW_LAYER_ID);
        }
        else {
            detailLayoutParams.addRule(RelativeLayout.ABOVE, R.id.worksheet_footer_layout);
        }

        layout.addView(detail);
        // The scroll view is kept in a field because the hint and notepad code reads its scroll
        // offset to place panels and locks or unlocks its scrolling.
        scrollView = new MyScrollView(context);
        scrollView.setLayoutParams(detailLayoutParams);
        scrollView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.backrepeat));
        // Fill-viewport stretches the content to at least the visible height, so a short detail
        // view still covers the whole area between the bars.
        scrollView.setFillViewport(true);

        scrollView.addView(layout);

        // Children added later are drawn on top. The keyboard is added last and is bottom-aligned
        // like the footer, so when it is made visible it covers the footer and the bottom of the
        // scroll view.
        wrLayout.addView(header);
        wrLayout.addView(scrollView);
        wrLayout.addView(footer);
        // reviewLayer is only created when review is true, so the same check guards the add here.
        if (review) {
            wrLayout.addView(reviewLayer);
        }
        if (keyboard != null) {
            wrLayout.addView(keyboard);
        }

        return wrLayout;
    }

    /**
     * Builds the header.
     */
    private void buildHeader() {

        /**
         * Inflate header from XML
         */
        header = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.worksheet_header,
                null);

        // The header is inflated with no parent, so it carries no RelativeLayout params of its
        // own. These params give it full width and content height and pin it to the top of
        // wrLayout.
        RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        header.setLayoutParams(paramsLayout);
    }

    /**
     * Builds the footer.
     */
    private void buildFooter() {

        // The footer is built the same way as the header but pinned to the bottom. The review band
        // and the scroll view position themselves relative to its id.
        footer = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.worksheet_footer,
                null);
        RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footer.setLayoutParams(paramsLayout);
    }

    /**
     * Builds the keyboard.
     */
    private void buildKeyboard() {
        // The keyboard takes the footer's bottom-aligned slot. It starts INVISIBLE, so it is not
        // drawn until some other code changes its visibility.
        keyboard = new Keyboard(context);
        RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        paramsLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        keyboard.setLayoutParams(paramsLayout);

        // hide initially
        keyboard.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the review layer.
     */
    private void buildReviewLayer() {
        // The id lets merge's ABOVE rule place the scroll view on top of this band. The band
        // itself is placed just above the footer.
        reviewLayer = new RelativeLayout(context);
        reviewLayer.setId(REVIEW_LAYER_ID);
        reviewLayer.setBackgroundColor(0xFF60AC4A);

        RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsLayout.addRule(RelativeLayout.ABOVE, R.id.worksheet_footer_layout);
        reviewLayer.setLayoutParams(paramsLayout);

        // sb1 collects the answers the student gave and sb2 the expected values. Each one starts
        // with its own label string.
        StringBuffer sb1 = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();

        //		 append labels
        sb1.append(context.getResources().getString(R.string.worksheet_label_review1));
        sb2.append(context.getResources().getString(R.string.worksheet_label_review2));
//		 process answers (multiple blanks are separated by comma)
        for (int i = 0; i < question.getAllAnswers().size(); i++) {
            // An unattempted blank shows the review3 label in place of a given value, so empty
            // entries are still visible in the list.
            if (question.getAllAnswers().get(i).validate() == Answer.Result.UNATTEMPTED) {
                sb1.append(context.getResources().getString(R.string.worksheet_label_review3));
            }
            else {
                sb1.append(question.getAllAnswers().get(i).getGivenValue());
            }
            sb2.append(question.getAllAnswers().get(i).getValue());
            // Example: expected values a, b, c with given x, nothing, z gives sb1 = label1 + "x,
            // <review3>, z\n" and sb2 = label2 + "a, b, c". The newline after the last given
            // answer puts the two lists on separate lines. If there are no answers, the loop is
            // skipped and both labels run together on one line.
            if (i < question.getAllAnswers().size() - 1) {
                sb1.append(", ");
                sb2.append(", ");
            }
            else {
                sb1.append("\n");
            }
        }

        TextView reviewText = new TextView(context);
        reviewText.setTextAppearance(context, R.style.FormLabel);
        reviewText.setPadding(10, 10, 10, 10);
        // append changes sb1 itself, so the text shown is the given-answers line followed directly
        // by the expected-answers line.
        reviewText.setText(sb1.append(sb2).toString());
        RelativeLayout.LayoutParams paramsReview = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        reviewText.setLayoutParams(paramsReview);

        reviewLayer.addView(reviewText);

    }

    /**
     * Gets the keyboard.
     * 
     * @return the keyboard
     */
    public Keyboard getKeyboard() {
        // Returns null unless build ran for a crossword sheet in answer mode.
        return keyboard;
    }

    //	 Header events

    /**
     * On click navigation.
     * 
     * @param navigation the navigation
     */
    private void onClickNavigation(int navigation) {

        // removeAllViews takes the notepad's drawing panel, which QuestionNavigator keeps across
        // screens, or the review image out of this screen's tree before the next question's screen
        // is shown.
        if (notepadLayout != null) {
            notepadLayout.removeAllViews();
        }
        // Outside a fragment, a new WorksheetActivity is started with the navigation code (1 for
        // previous, 2 for next, from arrangeFooter). The review extra is only added when it is
        // true.
        if (!fragment) {
            Intent i = new Intent(context, WorksheetActivity.class);
            i.putExtra("navigation", navigation);
            if (review) {
                i.putExtra("review", true);
            }
            context.startActivity(i);
        }
        else {
            // Inside a fragment, the container R.id.hist_dashboard_fragment is replaced with a new
            // WorksheetFragment carrying the same navigation and review values in its arguments
            // Bundle.
            FragmentManager fragmentManager = context.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            WorksheetFragment mf = new WorksheetFragment();
            Bundle data = new Bundle();
            if (review) {
                data.putBoolean("review", true);
            }
            data.putInt("navigation", navigation);
            mf.setArguments(data);
            fragmentTransaction.replace(R.id.hist_dashboard_fragment, mf);
            fragmentTransaction.commit();
        }
    }

    /**
     * On click submit.
     */
    private void onClickSubmit() {

        // In answer mode, submitting asks for confirmation first. setCancelable(false) means the
        // dialog can only be closed with yes or no, not with the back key.
        if (!review) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getResources().getString(R.string.worksheet_submit_confirmation))
                    .setCancelable(false)
                    .setPositiveButton(
                            context.getResources().getString(R.string.button_confirmation_yes),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {

                                    // review is always false inside this listener because of the
                                    // outer check. onClose copies the values typed on the current
                                    // screen into QuestionNavigator before the assessments below
                                    // are built, so the question on screen is scored with its
                                    // latest entries.
                                    if (!review) {
                                        onClose();
                                    }
                                    SessionDAO sessionDAO = new SessionDAO(context);
                                    SharedPreferences prefs = context.getSharedPreferences(
                                            "TestVentureAppPreferences", Context.MODE_PRIVATE);
                                    // A student id of -1 is used when none has been stored in
                                    // preferences.
                                    long studentId = prefs.getLong("student_id", -1);
                                    // 1. record a new session
                                    int duration = WorksheetTimer.stop();
                                    QuestionNavigator.setDuration(duration);
                                    QuestionNavigator.setStarted(false);
                                    try {
                                        Session session = new Session(1, studentId,
                                                QuestionNavigator.getSubject(),
                                                QuestionNavigator.getCategoryCode(),
                                                QuestionNavigator.getDayNum(),
                                                QuestionNavigator.getStartDate(), duration);
                                        // Each builder reads QuestionNavigator's question list and
                                        // opens and closes its own DAO. The summaries and the
                                        // chrono record can be null under the 80% unattempted
                                        // rule, and they are passed to saveNewAssessment in that
                                        // state.
                                        SessionAssessment[] assessments = buildSessionAssessments();
                                        AssessmentSummary[] assessmentSummaries = buildAssessmentSummaries(studentId);
                                        AssessmentSummaryChrono assessmentSummaryChrono = buildAssessmentSummaryChrono(studentId);
                                        List<NotepadImage> notepadImages = buildNotepadImages();
                                        sessionDAO.open();
                                        long sessionId = sessionDAO.saveNewAssessment(session,
                                                assessments, notepadImages, assessmentSummaries,
                                                assessmentSummaryChrono);
                                        // The saved session id is kept in the navigator. Review
                                        // mode's notepad lookup in onClickNotepad uses it to find
                                        // the stored images.
                                        QuestionNavigator.setSessionId(sessionId);
                                    }
                                    catch (Exception e) {
                                        Log.e("Fendarex", "Error in worksheet", e);
                                    }
                                    finally {
                                        sessionDAO.close();
                                    }

                                    // Clearing the notepad detaches the shared drawing panel from
                                    // this screen before the assessment screen opens.
                                    if (notepadLayout != null) {
                                        notepadLayout.removeAllViews();
                                    }
                                    // After a submit, the assessment screen is always opened as an
                                    // activity with activityFlag true, even when the worksheet was
                                    // shown inside a fragment.
                                    Intent i = new Intent(context, SessionAssessmentActivity.class);
                                    i.putExtra("activityFlag", true);
                                    context.startActivity(i);

                                }
                            })
                    .setNegativeButton(
                            context.getResources().getString(R.string.button_confirmation_no),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        else {
            // In review mode, the submit button is relabelled as assessment (see arrangeFooter)
            // and returns straight to the assessment screen, with no confirmation and nothing
            // saved.
            if (notepadLayout != null) {
                notepadLayout.removeAllViews();
            }
            if (!fragment) {
                Intent i = new Intent(context, SessionAssessmentActivity.class);
                i.putExtra("activityFlag", true);
                context.startActivity(i);
            }
            else {
                // replace with SessionAssessmentFragment
                FragmentManager fragmentManager = context.getSupportFragmentManager();
                // In a fragment, the assessment fragment replaces the worksheet with activityFlag
                // false, and the app context records that the worksheet was shown inside a
                // fragment.
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                SessionAssessmentFragment mf = new SessionAssessmentFragment();
                Bundle data = new Bundle();
                data.putBoolean("activityFlag", false);
                mf.setArguments(data);
                fragmentTransaction.replace(R.id.hist_dashboard_fragment, mf);
                fragmentTransaction.commit();
                TestVentureAppContext.setWorksheetInFragment(true);
            }
        }

        // check thru preferences whether the app interaction
        // has started or not
        SharedPreferences prefs = context.getSharedPreferences(
                "TestVentureAppPreferences", Context.MODE_PRIVATE);
        // This runs at click time in both modes, after the dialog is shown but before the student
        // answers it. So the flag becomes true even if the submit confirmation is then declined.
        boolean approved = prefs.getBoolean("app_interaction_started", false);
        if (!approved) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("app_interaction_started", true);
            edit.commit();
        }
    }

    /**
     * On click hint.
     * 
     * @param next the next
     */
    private void onClickHint(boolean next) {
        // The panel takes the full worksheet width on low-density screens and half of it
        // otherwise. It is aligned to the right edge.
        int hintWidth = 0;
        if (TestVentureUtility.isLowDensity()) {
            hintWidth = layout.getWidth();
        }
        else {
            hintWidth = layout.getWidth() / 2;
        }
        // The height is the display height minus the header and footer, minus the review band when
        // it is visible. Example: display 800, header 60, footer 80 and band 100 gives 560.
        int hintHeight = TestVentureUtility.getDisplayHeight() - header.getHeight()
                - footer.getHeight();
        if (review && reviewLayer != null && reviewLayer.getVisibility() == View.VISIBLE) {
            hintHeight -= reviewLayer.getHeight();
        }
        RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(hintWidth,
                hintHeight);
        // RelativeLayout.TRUE is the value for rules that take no anchor.
        paramsLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // The panel lives inside the scrolled content, so a top margin equal to the current scroll
        // offset places it at the top of what is visible right now.
        paramsLayout.topMargin = scrollView.getScrollY();

        // next true appends one more hint to the panel that is already open. Only the next-hint
        // buttons call it this way, and those buttons exist only after the panel was built by the
        // false branch.
        if (next) {

            LinearLayout hintScrollLayout = (LinearLayout) hintLayout
                    .findViewById(R.id.hint_scroll_layout);

            if (!review) {
                // increase hint used count in navigator
                QuestionNavigator.increaseHintCount();
            }

            // prepare hint text
            StringBuffer sb = new StringBuffer();
            // The label number and the list index both come from getUsedHintCount read after the
            // increase above, taken as the 1-based number of the newly revealed hint: a count of 2
            // shows "Hint 2" with text from index 1.
            sb.append("<u>").append(context.getResources().getString(R.string.worksheet_label_hint1))
                    .append(question.getUsedHintCount()).append("</u><BR/>");
            sb.append(question.getAllHints().get(question.getUsedHintCount() - 1));

            // prepare hint label
            TextView tvHint = new TextView(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tvHint.setLayoutParams(params);
            tvHint.setText(Html.fromHtml(sb.toString()));
            tvHint.setTextAppearance(context, R.style.WorksheetFontNormal);
            hintScrollLayout.addView(tvHint);

            // A further next-hint button is added only while unrevealed hints remain. For example,
            // with 3 hints and 2 used, one more button appears; with 3 used, none does.
            if ((question.getAllHints().size() - question.getUsedHintCount()) > 0) {
                final Button nextHint = new Button(context);
                LinearLayout.LayoutParams paramsNext = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                nextHint.setText(context.getResources().getString(R.string.worksheet_button_next_hint));
                nextHint.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // The button hides itself before the recursive call appends the next hint
                        // and possibly a new button, so only one next-hint button is usable at a
                        // time.
                        nextHint.setVisibility(View.GONE);
                        onClickHint(true);
                    }

                });
                nextHint.setBackgroundResource(R.drawable.btn_orange);
                nextHint.setTextAppearance(context, R.style.ButtonSmall);
                nextHint.setLayoutParams(paramsNext);
                hintScrollLayout.addView(nextHint);
            }

        } else {
            // First opening: in answer mode the count is increased only when no hint has been used
            // yet, so reopening or the first open after earlier hints does not add to it again.
            if (hintLayout == null) {
                // increase hint used count in navigator
                if (!review && question.getUsedHintCount() == 0) {
                    QuestionNavigator.increaseHintCount();
                }

                hintLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                        R.layout.worksheet_hint, null);
                LinearLayout hintScrollLayout = (LinearLayout) hintLayout
                        .findViewById(R.id.hint_scroll_layout);
                hintLayout.setLayoutParams(paramsLayout);
                // Answer mode lists the hints used so far. Review mode lists every hint and greys
                // out, with 0xFFCCCCCC, those the student never revealed.
                int hintCounter = 0;
                if (review) {
                    hintCounter = question.getAllHints().size();
                }
                else {
                    hintCounter = question.getUsedHintCount();
                }
                for (int i = 0; i < hintCounter; i++) {

                    // prepare hint text
                    StringBuffer sb = new StringBuffer();
                    sb.append("<u>").append(context.getResources().getString(R.string.worksheet_label_hint1))
                            .append((i + 1)).append("</u><BR/>");
                    sb.append(question.getAllHints().get(i));

                    // prepare hint label
                    TextView tvHint = new TextView(context);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    tvHint.setLayoutParams(params);
                    tvHint.setText(Html.fromHtml(sb.toString()));
                    tvHint.setTextAppearance(context, R.style.WorksheetFontNormal);
                    if (review && (i + 1) > question.getUsedHintCount()) {
                        tvHint.setTextColor(0xFFCCCCCC);
                    }
                    hintScrollLayout.addView(tvHint);

                    // The next-hint button goes directly after the last revealed hint, and only in
                    // answer mode when more hints remain. Example: 3 hints with 1 used shows hint
                    // 1 and then the button.
                    if (!review && (question.getAllHints().size() - question.getUsedHintCount()) > 0
                            && (i + 1) == question.getUsedHintCount()) {
                        final Button nextHint = new Button(context);
                        LinearLayout.LayoutParams paramsNext = new LinearLayout.LayoutParams(
                                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        nextHint.setText(context.getResources().getString(R.string.worksheet_button_next_hint));
                        nextHint.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                ((ViewGroup) nextHint.getParent()).removeView(nextHint);
                                onClickHint(true);
                            }

                        });
                        nextHint.setBackgroundResource(R.drawable.btn_orange);
                        nextHint.setTextAppearance(context, R.style.ButtonSmall);
                        nextHint.setLayoutParams(paramsNext);
                        hintScrollLayout.addView(nextHint);
                    }

                }
                // arrangeHint finds the close button through the activity, so it can only run
                // after the panel has been added to the visible tree.
                layout.addView(hintLayout);
                arrangeHint();
            }
            else {
                // Later openings reuse the panel, its hints included, and only refresh its size
                // and its offset to the current scroll position.
                hintLayout.setLayoutParams(paramsLayout);
                hintLayout.setVisibility(View.VISIBLE);
            }
        }

        // disable scrolling
        scrollView.setScrollingEnabled(false);

        // hide notepad
        if (notepadLayout != null) {
            // The hint and notepad panels are mutually exclusive: opening one hides the other.
            notepadLayout.setVisibility(View.GONE);
        }

    }

    /**
     * On click notepad.
     */
    private void onClickNotepad() {
        // The notepad is created once per screen. It is full width on screens under 7 inches and
        // half width otherwise. Its height subtracts the header and footer but not the review
        // band.
        if (notepadLayout == null) {
            int notepadWidth = 0;
            if (TestVentureAppContext.getScreenSizeInInch() < 7.0) {
                notepadWidth = layout.getWidth();
            }
            else {
                notepadWidth = layout.getWidth() / 2;
            }
            int notepadHeight = TestVentureUtility.getDisplayHeight() - header.getHeight()
            - footer.getHeight();

            notepadLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                    R.layout.worksheet_notepad, null);
            RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(
                    notepadWidth, notepadHeight);
            paramsLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            paramsLayout.addRule(RelativeLayout.BELOW, R.id.button_worksheet_notepad_close);
            paramsLayout.topMargin = scrollView.getScrollY();
            notepadLayout.setLayoutParams(paramsLayout);

            if (!review) {
                // get drawing panel from navigator
                DrawingPanel drawingPanel = QuestionNavigator.getDrawingPanel();
                if (drawingPanel == null) {
                    drawingPanel = new DrawingPanel(context);
                    drawingPanel.setTag("#CANVAS");
                    QuestionNavigator.setDrawingPanel(drawingPanel);
                }
                else {
                    drawingPanel.setErase(false);
                }
                // if the drawingPanel was previously added to another layout,
                // remove it from that layout before adding to the new layout
                if (drawingPanel.getParent() != null) {
                    ((ViewGroup)drawingPanel.getParent()).removeView(drawingPanel); // must call on layout where it was added!
                }

                // addView throws IllegalStateException for a view that still has a parent, which
                // is why the detach step above must run first.
                notepadLayout.addView(drawingPanel);
                drawingPanel.requestFocus();
            }
            else {
                // show the saved notepad image from DB
                NotepadImageDAO imageDAO = new NotepadImageDAO(context);
                try {
                    imageDAO.open();
                    NotepadImage image = imageDAO.getImage(QuestionNavigator.getSessionId(),
                            QuestionNavigator.getQuestionSetId() + "_" + QuestionNavigator.getQuestionId());
                    if (image != null) {
                        final ByteArrayInputStream inputStream = new ByteArrayInputStream(image.getImage());
                        final Bitmap b = BitmapFactory.decodeStream(inputStream);
                        ImageView iv = new ImageView(context);
                        iv.setImageBitmap(b);
                        // decodeStream turns the stored PNG bytes back into a Bitmap for display.
                        // Nothing can be drawn on it in review mode.
                        notepadLayout.addView(iv);
                    }
                }
                catch (Exception e) {
                    Log.e("Fendarex", "Error in worksheet", e);
                }
                finally {
                    imageDAO.close();
                }
            }

            // The notepad's buttons are looked up through the activity, so arrangeNotepad runs
            // only after the layout has been added.
            layout.addView(notepadLayout);
            arrangeNotepad();
        }
        else {
            // Reopening keeps the size measured from the first opening and moves the panel to the
            // current scroll offset.
            RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(
                    notepadLayout.getWidth(), notepadLayout.getHeight());
            paramsLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            paramsLayout.addRule(RelativeLayout.BELOW, R.id.button_worksheet_notepad_close);
            paramsLayout.topMargin = scrollView.getScrollY();
            notepadLayout.setLayoutParams(paramsLayout);

            notepadLayout.setVisibility(View.VISIBLE);

            // set on edit mode
            DrawingPanel drawingPanel = (DrawingPanel) notepadLayout.findViewWithTag("#CANVAS");
            if (drawingPanel != null) {
                drawingPanel.setErase(false);
            }
        }

        // disable scrolling
        if (!review) {
            // Scrolling is locked only in answer mode, where drawing on the panel would otherwise
            // scroll the sheet.
            scrollView.setScrollingEnabled(false);
        }

        // hide hint
        if (hintLayout != null) {
            hintLayout.setVisibility(View.GONE);
        }

    }

    /**
     * On click feedback.
     */
    private void onClickFeedback() {

        // The feedback dialog is keyed by "questionSetId_questionId". The window size is set after
        // show so it replaces the default: a 1280x800 display gives a 896x560 dialog.
        final FeedbackDialog dlg = new FeedbackDialog(context,
                question.getQsid() + "_" + question.getId());
        dlg.show();

        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dlg.getWindow().getAttributes());
        lp.width = (int) (TestVentureAppContext.getDisplayWidth() * 0.7);
        lp.height = (int) (TestVentureAppContext.getDisplayHeight() * 0.7);
        dlg.getWindow().setAttributes(lp);

    }

    // UI arrangement methods

    public void arrange() {
        // Every view is found with context.findViewById, so arrange must run after the view
        // returned by merge is attached to the activity.
        arrangeHeader();
        arrangeFooter();
    }

    /**
     * Arrange header.
     */
    private void arrangeHeader() {

        // subject and category
        String subject = TestVentureUtility.getSubjectText(QuestionNavigator.getSubject());
        StringBuffer buf = new StringBuffer();
        buf.append(subject);
        if (QuestionNavigator.getCategoryText() != null) {
            buf.append(" - ").append(QuestionNavigator.getCategoryText());
        }
        TextView tvSubject = (TextView) context.findViewById(R.id.worksheet_header_subject);
        tvSubject.setText(buf.toString());

        // total questions
        TextView qcount = (TextView) context.findViewById(R.id.worksheet_header_qcount);
        // Shows the position as current/total, for example "3/10".
        qcount.setText(QuestionNavigator.getCurrentQuestionIndex() + "/"
                + QuestionNavigator.getTotalQuestionCount());

        // time taken
        if (!review) {
            TextView timer = (TextView) context.findViewById(R.id.worksheet_header_timer);

            // The timer is only started in answer mode; in review the header timer text is not
            // initialized here.
            WorksheetTimer.initialize(timer);
        }

        // hint
        ImageView hint = (ImageView) context.findViewById(R.id.worksheet_header_hint);
        hint.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onClickHint(false);
            }
        });
        ArrayList<String> hintList = question.getAllHints();
        // The hint icon is hidden when the question has no hints or a null list. Its click
        // listener is still set.
        if (hintList == null || hintList.size() <= 0) {
            hint.setVisibility(View.GONE);
        }

        // notepad
        ImageView notepad = (ImageView) context.findViewById(R.id.worksheet_header_notepad);
        notepad.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onClickNotepad();
            }
        });

        // feedback
        ImageView feedback = (ImageView) context.findViewById(R.id.worksheet_header_feedback);
        feedback.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onClickFeedback();
            }
        });
    }

    /**
     * Arrange footer.
     */
    private void arrangeFooter() {

        // submit
        Button submit = (Button) context.findViewById(R.id.button_worksheet_submit);
        // Submit is wired in both modes. onClickSubmit decides between saving, which needs
        // confirmation, and returning to the assessment screen, which happens in review mode.
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickSubmit();
            }
        });
        if (review) {
            submit.setText(context.getResources().getString(R.string.button_worksheet_assessment));
        }

        // main menu
        Button mmenu = (Button) context.findViewById(R.id.button_worksheet_mainmenu);
		mmenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leaving an unfinished worksheet asks for confirmation, then stops the timer and
				// marks the navigator as not started. No session is saved on this path.
				if (!review) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setMessage(
							context.getResources().getString(R.string.worksheet_cancel_confirmation))
							.setCancelable(false)
							.setPositiveButton(context.getResources().getString(R.string.button_confirmation_yes),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

											WorksheetTimer.stop();
											QuestionNavigator.setStarted(false);
											Intent i = new Intent(context,
													LaunchpadActivity.class);
											context.startActivity(i);
										}
									})
							.setNegativeButton(context.getResources().getString(R.string.button_confirmation_no),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

					AlertDialog alert = builder.create();
					alert.show();
				} else {
					// In review mode the main menu opens immediately, because there is nothing
					// unsaved to lose.
					Intent i = new Intent(context,
							LaunchpadActivity.class);
					context.startActivity(i);
				}

			}
		});

        // previous
        ImageView previous = (ImageView) context.findViewById(R.id.button_worksheet_previous);
        previous.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The codes 1 (previous) and 2 (next) are passed unchanged to the next screen
                // through its extras or arguments.
                onClickNavigation(1);
            }
        });
        // The previous and next arrows are removed at the ends of the question list.
        if (!QuestionNavigator.hasPrevious()) {
            previous.setVisibility(View.GONE);
        }

        // next
        ImageView next = (ImageView) context.findViewById(R.id.button_worksheet_next);
        next.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onClickNavigation(2);
            }
        });
        if (!QuestionNavigator.hasNext()) {
            next.setVisibility(View.GONE);
        }

    }

    /**
     * Arrange hint.
     */
    private void arrangeHint() {

        // Close only hides the panel, so the next opening reuses it with the hints already shown.
        ImageView close = (ImageView) context.findViewById(R.id.button_worksheet_hint_close);
        close.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                hintLayout.setVisibility(View.GONE);
                scrollView.setScrollingEnabled(true);
            }
        });

    }

    /**
     * Arrange notepad.
     */
    private void arrangeNotepad() {

        // Edit, erase and clear act on the drawing panel held by QuestionNavigator, not on a view
        // looked up in this layout. In review mode they are hidden because no drawing panel is
        // shown there.
        ImageView edit = (ImageView) context.findViewById(R.id.button_worksheet_notepad_edit);
        edit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                QuestionNavigator.getDrawingPanel().setErase(false);
            }
        });

        ImageView erase = (ImageView) context.findViewById(R.id.button_worksheet_notepad_erase);
        erase.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                QuestionNavigator.getDrawingPanel().setErase(true);
            }
        });

        ImageView clear = (ImageView) context.findViewById(R.id.button_worksheet_notepad_clear);
        clear.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                DrawingPanel drawingPanel = QuestionNavigator.getDrawingPanel();
                drawingPanel.startNew();
            }
        });

        ImageView close = (ImageView) context.findViewById(R.id.button_worksheet_notepad_close);
        close.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Scrolling is turned back on only in answer mode, the only mode in which opening
                // the notepad locked it.
                notepadLayout.setVisibility(View.GONE);
                if (!review) {
                    scrollView.setScrollingEnabled(true);
                }
            }
        });

        if (review) {
            edit.setVisibility(View.GONE);
            erase.setVisibility(View.GONE);
            clear.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the session assessments, one per question, with the given answers
     * joined by "|".
     * 
     * @return the session assessments
     */
    private SessionAssessment[] buildSessionAssessments() {
        // Builds one assessment per question, in the navigator's order. Given values are joined
        // with "|" and unattempted blanks become empty entries: given "4", nothing and "7" gives
        // "4||7". A single blank has no separator, and no blanks gives "".
        ArrayList<Question> qlist = QuestionNavigator.getQuestionList();
        SessionAssessment[] assessments = new SessionAssessment[qlist.size()];
        for (int i = 0; i < qlist.size(); i++) {
            SessionAssessment assessment = new SessionAssessment();
            Question q = qlist.get(i);
            ArrayList<Answer> answerList = q.getAllAnswers();
            StringBuffer ansBuf = new StringBuffer();
            for (int j = 0; j < answerList.size(); j++) {
                if (answerList.get(j).validate() == Answer.Result.UNATTEMPTED) {
                    ansBuf.append("");
                }
                else {
                    ansBuf.append(answerList.get(j).getGivenValue());
                }
                if (j != answerList.size() - 1) {
                    ansBuf.append("|");
                }
            }
            // "questionSetId_questionId" is the key shared with the notepad images and the
            // assessment summaries.
            assessment.setQuestionId(q.getQsid() + "_" + q.getId());
            assessment.setAnswer(ansBuf.toString());
            assessment.setHintUsed(q.getUsedHintCount());
            assessment.setExtraParam(q.getExtraParam());
            assessments[i] = assessment;
        }
        return assessments;
    }

    /**
     * Builds PNG images of the modified notepads.
     * 
     * @return the notepad images
     */
    private List<NotepadImage> buildNotepadImages() {
        // Only questions whose notepad was modified produce an image, so the returned list can be
        // shorter than the question list, or empty.
        ArrayList<Question> qlist = QuestionNavigator.getQuestionList();
        ArrayList<NotepadImage> notepadImages = new ArrayList<NotepadImage>();
        for (int i = 0; i < qlist.size(); i++) {
            NotepadImage notepadImage = new NotepadImage();
            Question q = qlist.get(i);
            if (q.isNotepadModified()) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                DrawingPanel panel = q.getDrawingPanel();
                // Each question's own drawing panel is drawn onto an ARGB_8888 bitmap of the
                // panel's current size.
                Bitmap bitmap = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // white background
                canvas.drawARGB(255, 255, 255, 255);
                panel.draw(canvas);
                // PNG is lossless, so the quality value of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                notepadImage.setQuestionId(q.getQsid() + "_" + q.getId());
                notepadImage.setImage(byteArray);
                notepadImages.add(notepadImage);
            }
        }
        return notepadImages;
    }

    /**
     * Builds the assessment summaries per question, added to the stored ones.
     * 
     * @param studentId the student id
     * @return the assessment summaries, or null if 80% or more is unattempted
     */
    private AssessmentSummary[] buildAssessmentSummaries(long studentId) {
        // The first pass counts blanks across all questions. SUCCESS, FAILED and UNATTEMPTED each
        // count one, while a PARTIAL answer adds its own success, fail and unattempted counts.
        int successCount = 0;
        int failCount = 0;
        int unattemptedCount = 0;
        ArrayList<Question> qlist = QuestionNavigator.getQuestionList();
        for (int i = 0; i < qlist.size(); i++) {
            ArrayList<Answer> answerList = qlist.get(i).getAllAnswers();
            for (int j = 0; j < answerList.size(); j++) {
                Answer answer = answerList.get(j);
                switch (answer.validate()) {
                case SUCCESS:
                    successCount++;
                    break;
                case FAILED:
                    failCount++;
                    break;
                case PARTIAL:
                    successCount += answer.getSuccessCount();
                    failCount += answer.getFailedCount();
                    unattemptedCount += answer.getUnattemptedCount();
                    break;
                case UNATTEMPTED:
                    unattemptedCount++;
                    break;
                default:
                    break;
                }
            }
        }

        AssessmentSummary[] summaries = null;
        // The cast makes this a float division, so a real ratio is compared against 0.8. Examples:
        // 7 of 10 unattempted gives 0.7 and summaries are built; 8 of 10 gives 0.8, which fails
        // the test. With no answers at all, 0/0 is NaN, which also fails the test.
        if ((float) unattemptedCount / (successCount + failCount + unattemptedCount) < 0.8) {
            AssessmentSummaryDAO summaryDAO = new AssessmentSummaryDAO(context);
            String[] questionIds = new String[qlist.size()];
            summaries = new AssessmentSummary[qlist.size()];
            Map<String, AssessmentSummary> summaryMap = null;
            for (int i = 0; i < qlist.size(); i++) {
                Question q = qlist.get(i);
                questionIds[i] = q.getQsid() + "_" + q.getId();
            }
            try {
                summaryDAO.open();
                // Stored summaries are read for all question keys at once. If reading fails, the
                // map stays null and only this session's counts are used.
                summaryMap = summaryDAO.getAssessmentSummaryMap(studentId, questionIds);
            }
            catch (Exception e) {
                Log.e("Fendarex", "Error in worksheet", e);
            }
            finally {
                summaryDAO.close();
            }
            // The second pass resets the counters for each question, using the same rules as the
            // first pass, so every summary holds one question's counts.
            for (int i = 0; i < qlist.size(); i++) {
                successCount = 0;
                failCount = 0;
                unattemptedCount = 0;
                Question q = qlist.get(i);
                ArrayList<Answer> answerList = q.getAllAnswers();
                AssessmentSummary summary = new AssessmentSummary();
                for (int j = 0; j < answerList.size(); j++) {
                    Answer answer = answerList.get(j);
                    switch (answer.validate()) {
                    case SUCCESS:
                        successCount++;
                        break;
                    case FAILED:
                        failCount++;
                        break;
                    case PARTIAL:
                        successCount += answer.getSuccessCount();
                        failCount += answer.getFailedCount();
                        unattemptedCount += answer.getUnattemptedCount();
                        break;
                    case UNATTEMPTED:
                        unattemptedCount++;
                        break;
                    default:
                        break;
                    }
                }
                // add the stored counts
                if (summaryMap != null) {
                    // Stored counts are added to this session's counts, so each summary becomes a
                    // running total. Example: stored 5/2/1 plus this session's 1/0/0 gives 6/2/1.
                    AssessmentSummary existing = summaryMap.get(q.getQsid() + "_" + q.getId());
                    if (existing != null) {
                        successCount += existing.getSuccessCount();
                        failCount += existing.getFailCount();
                        unattemptedCount += existing.getUnattemptedCount();
                    }
                }
                summary.setStudentId(studentId);
                summary.setQuestionId(q.getQsid() + "_" + q.getId());
                summary.setSubject(QuestionNavigator.getSubject());
                summary.setCategory(q.getCategory());
                summary.setSuccessCount(successCount);
                summary.setFailCount(failCount);
                summary.setUnattemptedCount(unattemptedCount);
                summaries[i] = summary;
            }
            return summaries;
        }
        // This point is reached when the ratio test fails, including when there are no answers at
        // all. The toast is shown and null is returned.
        Toast.makeText(context,
                "More than 80% of the questions are unattempted. Hence, assessment data will not be considered for building historical analysis.",
                Toast.LENGTH_LONG).show();
        return summaries;
    }

    /**
     * Builds the day's assessment summary for the subject, added to the stored one.
     * 
     * @param studentId the student id
     * @return the assessment summary, or null if 80% or more is unattempted
     */
    private AssessmentSummaryChrono buildAssessmentSummaryChrono(long studentId) {
        // This keeps one record per student, subject and session start day, and adds this
        // session's totals to it. The totals are counted with the same rules as
        // buildAssessmentSummaries.
        AssessmentSummaryChronoDAO summaryChronoDAO = new AssessmentSummaryChronoDAO(context);
        AssessmentSummaryChrono summaryChrono = null;
        ArrayList<Question> qlist = QuestionNavigator.getQuestionList();
        int successCount = 0;
        int failCount = 0;
        int unattemptedCount = 0;
        for (int i = 0; i < qlist.size(); i++) {
            ArrayList<Answer> answerList = qlist.get(i).getAllAnswers();
            for (int j = 0; j < answerList.size(); j++) {
                Answer answer = answerList.get(j);
                switch (answer.validate()) {
                case SUCCESS:
                    successCount++;
                    break;
                case FAILED:
                    failCount++;
                    break;
                case PARTIAL:
                    successCount += answer.getSuccessCount();
                    failCount += answer.getFailedCount();
                    unattemptedCount += answer.getUnattemptedCount();
                    break;
                case UNATTEMPTED:
                    unattemptedCount++;
                    break;
                default:
                    break;
                }
            }
        }
        // The threshold is the same as for the summaries. When it fails, null is returned without
        // a second toast.
        if ((float) unattemptedCount / (successCount + failCount + unattemptedCount) < 0.8) {
            try {
                summaryChronoDAO.open();
                summaryChrono = summaryChronoDAO.getAssessmentSummaryChrono(studentId,
                        QuestionNavigator.getSubject(), QuestionNavigator.getStartDate());
            }
            catch (Exception e) {
                Log.e("Fendarex", "Error in worksheet", e);
            }
            finally {
                summaryChronoDAO.close();
            }
            if (summaryChrono != null) {
                // An existing record for that day is updated in place with the new running totals.
                successCount += summaryChrono.getSuccessCount();
                failCount += summaryChrono.getFailCount();
                unattemptedCount += summaryChrono.getUnattemptedCount();
            }
            else {
                summaryChrono = new AssessmentSummaryChrono();
                summaryChrono.setStudentId(studentId);
                summaryChrono.setSubject(QuestionNavigator.getSubject());
                // keep only the date part of the start date
                Date dt = QuestionNavigator.getStartDate();
                // Year, month and day come from the start date. The other fields keep the values
                // of new Date(0L) in the default time zone, so every new day record carries the
                // same time of day. The day is first set to 1: west of UTC new Date(0L) is
                // December 31, which a shorter month would roll over into the next one.
                Date newDt = new Date(0L);
                // getYear and setYear both use years counted from 1900, so passing the value
                // across copies the year unchanged.
                newDt.setYear(dt.getYear());
                newDt.setDate(1);
                newDt.setMonth(dt.getMonth());
                newDt.setDate(dt.getDate());
                summaryChrono.setAssessmentDate(newDt);
            }
            // These running totals are written into either the stored record or the newly created
            // one.
            summaryChrono.setSuccessCount(successCount);
            summaryChrono.setFailCount(failCount);
            summaryChrono.setUnattemptedCount(unattemptedCount);
        }
        return summaryChrono;
    }

    /**
     * The base class does nothing when the worksheet starts.
     */
    public void onStart() {
    }

    /**
     * Copies the current screen's typed text into QuestionNavigator. It needs the detail layout to
     * hold an EditText whose id equals each non-null answer's id. Each new Answer keeps the id and
     * expected value and takes the EditText text as the given value; null entries are skipped.
     */
    public void onClose() {

        ArrayList<Answer> ansList = question.getAllAnswers();
        ArrayList<Answer> newList = new ArrayList<Answer>();
        for (int i = 0; i < question.getAllAnswers().size(); i++) {
            if (ansList.get(i) != null) {
                EditText et = (EditText) layout.findViewById(ansList.get(i).getId());
                newList.add(new Answer(ansList.get(i).getId(), ansList.get(i).getValue(), et.getText().toString()));
            }
        }
        QuestionNavigator.setGivenAnswers(newList);
    }

    /**
     * Sets the scrolling enabled.
     * 
     * @param enabled the new scrolling enabled
     */
    protected void setScrollingEnabled(boolean enabled) {
        // scrollView exists only after merge has run.
        scrollView.setScrollingEnabled(enabled);
    }

    /**
     * Scroll view for the worksheet whose scrolling can be locked.
     */
    class MyScrollView extends ScrollView {

        // true if we can scroll (not locked)
        // false if we cannot scroll (locked)
        /** The m scrollable. */
        private boolean mScrollable = true;
        /**
         * Touches are handled normally until setScrollingEnabled(false) locks scrolling.
         */
        public MyScrollView(Context context) {
            super(context);
        }

        /**
         * Sets the scrolling enabled.
         * 
         * @param enabled the new scrolling enabled
         */
        public void setScrollingEnabled(boolean enabled) {
            // The flag is read on every touch event, so a change takes effect with the next
            // gesture.
            mScrollable = enabled;
        }

        /**
         * Checks if is scrollable.
         * 
         * @return true, if is scrollable
         */
        public boolean isScrollable() {
            return mScrollable;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // When scrolling is locked, returning false on ACTION_DOWN means the view does not
            // claim the gesture, so the move events that would scroll it are not delivered. Other
            // actions go to ScrollView as usual.
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // if we can scroll pass the event to the superclass
                if (mScrollable) {
                    return super.onTouchEvent(ev);
                }
                // only continue to handle the touch event if scrolling enabled
                return mScrollable; // mScrollable is always false at this point
            default:
                return super.onTouchEvent(ev);
            }
        }

        /**
         * When scrolling is locked, the view never intercepts, so child views such as the hint
         * panel or the drawing panel receive the whole gesture, drags included.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Don't do anything with intercepted touch events if
            // we are not scrollable
            if (!mScrollable) return false;
            else return super.onInterceptTouchEvent(ev);
        }
    }

}
