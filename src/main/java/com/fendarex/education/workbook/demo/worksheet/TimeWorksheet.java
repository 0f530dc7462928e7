/*
 * Builds the view for a time question from XML content holding a numeric type and a ';'-separated
 * clock list, and on close writes what the user typed into hidden EditTexts whose ids are the
 * answer ids. build must run before onClose: it calls parseContent, which sets type and clock, and
 * it fills afMap (type 1) or afMap2 (any other type), which onClose then reads. Type 1 rows show
 * one clock, a time field and up to two side fields marked by {AF}. Other rows show two clocks
 * with hour and minute fields. Type 1 takes answers in order through a running index, and other
 * types take them by row index.
 */
package com.fendarex.education.workbook.demo.worksheet;

import android.support.v4.app.FragmentActivity;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.util.AnalogClock;
import com.fendarex.education.workbook.demo.util.Log;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds Content/Layout for Time type of questions
 * 
 */
public class TimeWorksheet extends BaseWorksheet {

    /**
     * Defaults to 0, so any value other than 1, or a missing <type> element, takes the two-clock
     * path in build and onClose.
     */
    private short type = 0;
    private String clock = null;
    /**
     * Maps each visible type 1 time field to the hidden field that holds its answer id. onClose
     * copies from key to value in insertion order.
     */
    private LinkedHashMap<EditText, EditText> afMap = new LinkedHashMap<EditText, EditText>();
    /**
     * For non-type-1 rows, maps the hidden answer field to its {hour, minute} fields.
     */
    private LinkedHashMap<EditText, EditText[]> afMap2 = new LinkedHashMap<EditText, EditText[]>();

    /**
     * Kept so onClose can read the hour and minute label strings.
     */
    private FragmentActivity context = null;

    @Override
    public ViewGroup build(Question question, boolean isReviewMode, boolean fragment,
            FragmentActivity context) {
        super.build(question, isReviewMode, fragment, context);
        this.context = context;
        // Sets type and clock, which are read just below, so the content must carry a <clock>
        // element.
        parseContent(question.getContent());
        int paddingWidth = TestVentureUtility.getPxFromDp(10);
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setPadding(paddingWidth, paddingWidth, paddingWidth, paddingWidth);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainLayout.setLayoutParams(layoutParams);

        TextView tv1 = new TextView(context);
        tv1.setTextAppearance(context, R.style.WorksheetFontNormal);
        mainLayout.addView(tv1);
        LayoutInflater li = context.getLayoutInflater();
        LinearLayout body = (LinearLayout) li.inflate(R.layout.orientation_layout, null);
        if (type == 1) {
            tv1.setText(context.getString(R.string.question_time1));
            // Each ';' entry is one row. Its ',' fields are the clock time and then a label that
            // may start and/or end with {AF}. Each entry needs at least one comma.
            String[] subq = clock.split(";");
            // j moves through getAllAnswers across rows: one answer for the time field, plus one
            // for each {AF} marker in the label. For example, rows "3:00,{AF} o'clock" and
            // "4:30,half past" use answers 0 and 1 for the first row and answer 2 for the second.
            int j = 0;
            for (int i = 0; i < subq.length; i++) {
                View v = li.inflate(R.layout.ws_datetime_type1, null);

                AnalogClock clockIcon = (AnalogClock) v.findViewById(R.id.icon_clock);
                TextView text = (TextView) v.findViewById(R.id.af_text);

                EditText af11 = (EditText) v.findViewById(R.id.af_et11);
                EditText af11Hidden = (EditText) v.findViewById(R.id.af_et11_hidden);

                EditText af21 = (EditText) v.findViewById(R.id.af_et21);
                EditText af22 = (EditText) v.findViewById(R.id.af_et22);

                afMap.put(af11, af11Hidden);

                if (isReviewMode) {
                    // j has not been incremented yet, so review colouring uses the same answer
                    // whose id goes on the hidden field below.
                    setReviewMode(question, j, af11);
                }
                af11Hidden.setId(question.getAllAnswers().get(j).getId());

                String temp = question.getAllAnswers().get(j++).getGivenValue();
                if (temp != null && !"".equals(temp)) {
                    af11.setText(temp);
                } else {
                    // Placeholder for an unanswered row. onClose skips any row whose field still
                    // reads "00:00", so untouched rows record nothing.
                    af11.setText("00:00");
                }
                String[] qattr = subq[i].split(",");
                qattr[1] = qattr[1].trim();
                // j advances only when a side field is shown, so the answer index stays in step
                // with the number of markers.
                if (qattr[1].startsWith("{AF}")) {
                    if (isReviewMode) {
                        setReviewMode(question, j, af21);
                    }
                    af21.setId(question.getAllAnswers().get(j).getId());
                    af21.setText(question.getAllAnswers().get(j++).getGivenValue());
                } else {
                    af21.setVisibility(View.GONE);
                }
                if (qattr[1].endsWith("{AF}")) {
                    if (isReviewMode) {
                        setReviewMode(question, j, af22);
                    }
                    af22.setId(question.getAllAnswers().get(j).getId());
                    af22.setText(question.getAllAnswers().get(j++).getGivenValue());
                } else {
                    af22.setVisibility(View.GONE);
                }
                // Markers are stripped only after visibility is decided. For example, "{AF} past
                // {AF}" becomes " past ".
                if (qattr[1].startsWith("{AF}")) {
                    qattr[1] = qattr[1].substring(4);
                }
                if (qattr[1].endsWith("{AF}")) {
                    qattr[1] = qattr[1].substring(0, qattr[1].length() - 4);
                }
                text.setText(qattr[1]);
                clockIcon.setTime(qattr[0]);
                body.addView(v);
            }
        } else {
            tv1.setText(context.getString(R.string.question_time2));
            // One answer per row here, indexed by row.
            String[] subq = clock.split(";");
            for (int i = 0; i < subq.length; i++) {
                View v = li.inflate(R.layout.ws_datetime_type2, null);

                String[] qattr = subq[i].split(",");

                AnalogClock clockIcon1 = (AnalogClock) v.findViewById(R.id.icon_clock1);
                AnalogClock clockIcon2 = (AnalogClock) v.findViewById(R.id.icon_clock2);
                clockIcon1.setTime(qattr[0]);
                clockIcon2.setTime(qattr[1]);

                EditText afHidden = (EditText) v.findViewById(R.id.af_et_hidden);
                afHidden.setId(question.getAllAnswers().get(i).getId());

                EditText afHour = (EditText) v.findViewById(R.id.af_et_hour);
                EditText afMinute = (EditText) v.findViewById(R.id.af_et_minute);
                String givenValue = question.getAllAnswers().get(i).getGivenValue();
                if (givenValue != null && !"".equals(givenValue)) {
                    // Expects the format onClose writes, "h <hour label> m <minute label>", so
                    // index 2 is the minute as long as the hour label contains no space.
                    String hmarr[] = givenValue.split(" ");
                    afHour.setText(hmarr[0]);
                    afMinute.setText(hmarr[2]);
                }

                afMap2.put(afHidden, new EditText[] { afHour, afMinute });
                if (isReviewMode) {
                    setReviewMode2(question, i, afHour, afMinute);
                }
                body.addView(v);

                if (TestVentureUtility.isLowDensity()) {
                    v.setPadding(0, 0, 0, 0);
                } else {
                    // A fixed 30 px on each side, not scaled by density.
                    v.setPadding(10 * 3, 10 * 3, 10 * 3, 10 * 3);
                }
            }
        }
        mainLayout.addView(body);
        return merge(mainLayout);
    }

    /**
     * Compares the stored correct value, ignoring case, with the trimmed given value. A null given
     * value never matches and is coloured wrong. The field is then disabled.
     */
    private void setReviewMode(Question question, int cnt, EditText et) {
        String correctAnswer = question.getAllAnswers().get(cnt).getValue();
        String givenAnswer = question.getAllAnswers().get(cnt).getGivenValue();
        if (givenAnswer != null) {
            givenAnswer = givenAnswer.trim();
        }
        if (correctAnswer.equalsIgnoreCase(givenAnswer)) {
            et.setBackgroundColor(CORRECT_ANSWER_COLOR);
        } else {
            et.setBackgroundColor(WRONG_ANSWER_COLOR);
        }
        et.setEnabled(false);
    }

    /**
     * Both fields share the one answer, so they are always coloured alike.
     */
    private void setReviewMode2(Question question, int cnt, EditText etHour, EditText etMinute) {
        String correctAnswer = question.getAllAnswers().get(cnt).getValue();
        String givenAnswer = question.getAllAnswers().get(cnt).getGivenValue();
        if (givenAnswer != null) {
            givenAnswer = givenAnswer.trim();
        }
        if (correctAnswer.equalsIgnoreCase(givenAnswer)) {
            etHour.setBackgroundColor(CORRECT_ANSWER_COLOR);
            etMinute.setBackgroundColor(CORRECT_ANSWER_COLOR);
        } else {
            etHour.setBackgroundColor(WRONG_ANSWER_COLOR);
            etMinute.setBackgroundColor(WRONG_ANSWER_COLOR);
        }
        etHour.setEnabled(false);
        etMinute.setEnabled(false);
    }

    /**
     * flag remembers the most recently opened <type> or <clock> element, so only text inside it is
     * stored. END_TAG clears flag so text after the element is ignored. Parse and read errors are
     * logged and leave type and clock as they were. Type text that is not a valid short makes
     * Short.parseShort throw.
     */
    private void parseContent(String content) {
        XmlPullParser xpp = Xml.newPullParser();
        String flag = null;
        try {
            xpp.setInput(new StringReader(content));
            while (true) {
                int eventType = xpp.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                } else if (eventType == XmlPullParser.START_TAG) {
                    if ("type".equalsIgnoreCase(xpp.getName())) {
                        flag = "type";
                    } else if ("clock".equalsIgnoreCase(xpp.getName())) {
                        flag = "clock";
                    }

                } else if (eventType == XmlPullParser.TEXT) {
                    if ("type".equalsIgnoreCase(flag)) {
                        type = Short.parseShort(xpp.getText());
                    } else if ("clock".equalsIgnoreCase(flag)) {
                        clock = xpp.getText();
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    flag = null;
                }
            }
        } catch (XmlPullParserException e) {
            Log.e("Fendarex", "Error in worksheet", e);
        } catch (IOException e) {
            Log.e("Fendarex", "Error in worksheet", e);
        }
    }

    @Override
    public void onClose() {
        // Type 1 copies the visible text into the hidden field unless it is still the "00:00"
        // placeholder.
        if (type == 1) {
            for (Map.Entry<EditText, EditText> entry : afMap.entrySet()) {
                if (!"00:00".equals(entry.getKey().getText().toString())) {
                    entry.getValue().setText(entry.getKey().getText().toString());
                }
            }
        } else {
            for (Map.Entry<EditText, EditText[]> entry : afMap2.entrySet()) {
                EditText etHidden = entry.getKey();
                EditText etHour = entry.getValue()[0];
                EditText etMinute = entry.getValue()[1];
                String hour = etHour.getText().toString();
                String minute = etMinute.getText().toString();
                // flag is false only when both fields are blank, and then the hidden field is left
                // unchanged.
                boolean flag = true;
                int h = 0;
                int m = 0;
                // A blank hour or minute counts as 0. For example, hour "3" with a blank minute
                // gives "3 <hour label> 0 <minute label>". Non-digit text makes Integer.parseInt
                // throw.
                if (hour != null && !"".equals(hour)) {
                    if (minute != null && !"".equals(minute)) {
                        h = Integer.parseInt(hour);
                        m = Integer.parseInt(minute);
                    } else {
                        h = Integer.parseInt(hour);
                    }
                } else if (minute != null && !"".equals(minute)) {
                    m = Integer.parseInt(minute);
                } else {
                    flag = false;
                }
                if (flag) {
                    StringBuffer buf = new StringBuffer();
                    buf.append(h).append(" ")
                            .append(context.getResources().getString(R.string.label_hour))
                            .append(" ").append(m).append(" ")
                            .append(context.getResources().getString(R.string.label_minute));
                    etHidden.setText(buf.toString());
                }
            }
        }
        super.onClose();
    }

}
