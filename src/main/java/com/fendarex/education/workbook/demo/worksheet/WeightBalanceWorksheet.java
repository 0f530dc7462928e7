/*
 * Builds the view for a weight-balance question: a description line, then one WeightBalanceView
 * for each <numbers> element in the content. parseContent gathers each element's text into
 * balanceList in document order. build pairs the i-th entry with the i-th answer's id, given value
 * and correct value, so the content must not have more <numbers> elements than the question has
 * answers.
 */
package com.fendarex.education.workbook.demo.worksheet;

import android.support.v4.app.FragmentActivity;
import android.util.Xml;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.util.Log;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;
import com.fendarex.education.workbook.demo.util.WeightBalanceView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds Content/Layout for Weight Balance type of questions
 * 
 */
public class WeightBalanceWorksheet extends BaseWorksheet {

    /**
     * One entry per <numbers> element, in document order.
     */
    private ArrayList<String> balanceList = new ArrayList<String>();

    @Override
    public ViewGroup build(Question question, boolean isReviewMode, boolean fragment,
            FragmentActivity context) {
        super.build(question, isReviewMode, fragment, context);
        parseContent(question.getContent());
        int paddingWidth = TestVentureUtility.getPxFromDp(10);
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setPadding(paddingWidth, paddingWidth, paddingWidth, paddingWidth);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(layoutParams);
        TextView tvText = new TextView(context);
        tvText.setText(R.string.desc_weight_balance);
        tvText.setTextAppearance(context, R.style.WorksheetFontNormal);
        mainLayout.addView(tvText);

        // The row count comes from the content, not from the answer list.
        for (int i = 0; i < balanceList.size(); i++) {
            WeightBalanceView balanceView = new WeightBalanceView(context, balanceList.get(i),
                    isReviewMode, question.getAllAnswers().get(i).getId(), question
                            .getAllAnswers().get(i).getGivenValue(), question.getAllAnswers()
                            .get(i).getValue());
            mainLayout.addView(balanceView);
        }
        return merge(mainLayout);
    }

    /**
     * Text is taken only while flag is "numbers", and each closing </numbers> commits what was
     * gathered. Parse and read errors are logged, and entries gathered before the error are kept.
     */
    private void parseContent(String content) {
        XmlPullParser xpp = Xml.newPullParser();
        String flag = null;
        String balanceText = null;
        try {
            xpp.setInput(new StringReader(content));
            while (true) {
                int eventType = xpp.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                } else if (eventType == XmlPullParser.START_TAG) {
                    if ("numbers".equalsIgnoreCase(xpp.getName())) {
                        flag = "numbers";
                    }

                } else if (eventType == XmlPullParser.TEXT) {
                    if ("numbers".equalsIgnoreCase(flag)) {
                        balanceText = xpp.getText();
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if ("numbers".equalsIgnoreCase(xpp.getName())) {
                        balanceList.add(balanceText);
                        // Reset after each element, so an element with no text adds null rather
                        // than the previous element's text.
                        balanceText = null;
                    }
                }
            }
        } catch (XmlPullParserException e) {
            Log.e("Fendarex", "Error in worksheet", e);
        } catch (IOException e) {
            Log.e("Fendarex", "Error in worksheet", e);
        }
    }
}
