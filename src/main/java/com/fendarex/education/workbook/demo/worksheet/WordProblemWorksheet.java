/*
 * Renders a word problem as a vertical column: parseContent splits the content into plain text
 * pieces and {AF<id>} tokens, and build turns each text piece into an HTML-rendered TextView and
 * each token into an EditText. The id between "{AF" and "}" becomes the EditText's view id and is
 * used to look up the given and correct answers on the question. In review mode each field is
 * coloured by correctness and disabled.
 */
package com.fendarex.education.workbook.demo.worksheet;

import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;

import java.util.ArrayList;

/**
 * Builds Content/Layout for Word Problem type of questions
 * 
 */
public class WordProblemWorksheet extends BaseWorksheet {

    /**
     * Text pieces and tokens, in content order, as filled by parseContent.
     */
    private ArrayList<String> list = new ArrayList<String>();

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
        for (int i = 0; i < list.size(); i++) {
            // Only tokens contain "{AF", since parseContent splits every text piece before a
            // "{AF".
            if (list.get(i).contains("{AF")) {
                EditText et = new EditText(context);
                et.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                et.setGravity(Gravity.RIGHT);
                LinearLayout.LayoutParams etnParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                et.setLayoutParams(etnParams);
                // Drops the 3-character "{AF" prefix and the closing "}", so "{AF12}" gives id 12.
                // Non-digit text here throws NumberFormatException.
                int afId = Integer.parseInt(list.get(i).substring(3, list.get(i).length() - 1));
                et.setId(afId);
                // Ten times the 10 dp padding, which makes the field about 100 dp wide in pixels.
                et.setWidth(paddingWidth * 10);
                String givenAnswer = question.getGivenAnswer(afId);
                if (isReviewMode) {
                    String correctAnswer = question.getCorrectAnswer(afId);
                    if (givenAnswer != null) {
                        givenAnswer = givenAnswer.trim();
                    }
                    // A null given answer never matches, so it is coloured wrong.
                    if (correctAnswer.equalsIgnoreCase(givenAnswer)) {
                        et.setBackgroundColor(CORRECT_ANSWER_COLOR);
                    } else {
                        et.setBackgroundColor(WRONG_ANSWER_COLOR);
                    }
                    et.setEnabled(false);
                }
                // Runs in both modes; in review mode the trimmed value is shown.
                et.setText(givenAnswer);
                et.setTextAppearance(context, R.style.WorksheetFontBold);
                mainLayout.addView(et);
            } else {
                TextView tv = new TextView(context);
                tv.setText(Html.fromHtml(list.get(i).trim()));
                tv.setTextAppearance(context, R.style.WorksheetFontNormal);
                mainLayout.addView(tv);
            }
        }
        return merge(mainLayout);
    }

    /**
     * Splits content into alternating text and "{AF<id>}" tokens: "Tom has {AF12} apples" gives
     * "Tom has ", "{AF12}" then " apples". The "{AF" search is case-sensitive. A "{AF" with no
     * closing "}" ends the scan. Content starting with a field yields an empty leading text entry.
     */
    private void parseContent(String content) {
        int fromIndex = 0;
        String searchKey = "{AF";
        int afIndex = content.indexOf(searchKey, fromIndex);
        while (afIndex != -1) {
            // The loop alternates two states. While searching for "{AF", afIndex marks where a
            // token starts, so the piece before it is text. While searching for "}", afIndex is
            // one past the brace, so the piece is the whole token, which is upper-cased.
            if (searchKey.equalsIgnoreCase("{AF")) {
                list.add(content.substring(fromIndex, afIndex));
            } else {
                list.add(content.substring(fromIndex, afIndex).toUpperCase());
            }
            fromIndex = afIndex;
            if ("{AF".equalsIgnoreCase(searchKey)) {
                searchKey = "}";
                afIndex = content.indexOf(searchKey, fromIndex);
                if (afIndex != -1) {
                    // Moves one past "}" so the token keeps its brace and the next text piece
                    // starts after it.
                    ++afIndex;
                }
            } else {
                searchKey = "{AF";
                afIndex = content.indexOf(searchKey, fromIndex);
            }
        }
        // Adds trailing text after the last token. Nothing is added when the scan ended on an
        // unclosed "{AF" or when the content ends exactly at a token.
        if ("{AF".equals(searchKey) && fromIndex < content.length()) {
            list.add(content.substring(fromIndex));
        }
    }

}
