/*
 * Builds a highlighting exercise: the question's XML content is parsed into a description and a
 * list of sentences, and each sentence becomes a highlighter view in a vertical layout under the
 * description. Highlighted text is copied into hidden text fields, one per answer id, and these
 * fields hold the answers. Each view's flags are packed into the question's extra param as one
 * comma-separated entry per sentence. That param is read back on the next build to restore earlier
 * highlights. In review mode no listener is attached and the hidden fields are not filled from the
 * views.
 */
package com.fendarex.education.workbook.demo.worksheet;

import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.util.HighlighterTextView;
import com.fendarex.education.workbook.demo.util.HighlighterTextViewCallback;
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
 * <p><font face="Arial">
 * &nbsp;&nbsp;&nbsp;&nbsp;This class will render HighlighterWorksheet
 * </font></p>
 */
public class HighlighterWorksheet extends BaseWorksheet {
	/**
	 * Description from the desc element, rendered as HTML above the sentences; stays empty if the
	 * content has none.
	 */
	private String desc = "";
	/**
	 * Sentences in document order, appended by parseContent and read by build; each one becomes
	 * one highlighter view.
	 */
	private ArrayList<HighlighterSentence> sentences = new ArrayList<HighlighterSentence>();

	@Override
	public ViewGroup build(final Question question, final boolean review,
			boolean fragment, FragmentActivity activity) {
		super.build(question, review, fragment, activity);
		parseContent(question.getContent());
		
		LinearLayout mainLayout = new LinearLayout(activity);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		int paddingWidth = TestVentureUtility.getPxFromDp(10);
		mainLayout.setPadding(paddingWidth, paddingWidth, paddingWidth, paddingWidth);

		TextView tvDesc = new TextView(activity);
		tvDesc.setText(Html.fromHtml(desc));
		tvDesc.setTextAppearance(activity, R.style.WorksheetFontNormal);
		mainLayout.addView(tvDesc);
		
		// Hidden fields that hold the answers for each answer id
		final ArrayList<EditText> ansList = new ArrayList<>();
		// One field per answer in getAllAnswers order; sentences reach a field by answer id minus
		// one, so the answer ids are expected to run 1, 2, 3 in that order.
		for(int i = 0; i < question.getAllAnswers().size(); i++) {
			EditText et = new EditText(activity);
			et.setId(question.getAllAnswers().get(i).getId());
			et.setVisibility(View.GONE);
			ansList.add(et);
			mainLayout.addView(et);
		}
		
		String extraParam = question.getExtraParam();
		// The saved param holds one comma-separated entry per sentence, in sentence order; when it
		// is null every sentence gets an empty entry and no initialize call.
		final String[] extraParamArr = extraParam!=null?extraParam.split(","):null;
		// Keyed by each sentence's first answer id; insertion order keeps the rebuilt param in
		// sentence order.
		final LinkedHashMap<Short, String> extraParamMap = new LinkedHashMap<>();
		for(int i = 0; i < sentences.size(); i++) {
			final HighlighterTextView tv = HighlighterTextView.getInstance(activity, sentences.get(i).type);
			tv.setReview(review); 
			tv.setEraser(true);
			if(extraParamArr != null && i < extraParamArr.length) {
				extraParamMap.put(sentences.get(i).answerIdArr[0], extraParamArr[i]);
			} else {
				extraParamMap.put(sentences.get(i).answerIdArr[0], "");
			}
			tv.setTextAppearance(activity, R.style.WorksheetFontNormal);
			tv.setTextData(sentences.get(i).text);
			// Letter views are initialized from their saved flags before the answers are seeded
			// and the listener attached; other types are initialized only after that, further
			// down.
			if(tv.getType() == HighlighterTextView.HighlightType.LETTER && extraParamArr != null 
				&& i < extraParamArr.length) {
				tv.initialize(extraParamArr[i]);	
			}
			if(!review) {
				StringBuffer ansBuf = new StringBuffer();
				// Seed the hidden fields from what the view already holds: multi-word joins every
				// highlighted text into each answer id, e.g. ["red","big"] gives "red,big"; other
				// types take the highlight at the same position, so ids {1,2} with only ["cat"]
				// set field 1 to "cat" and field 2 to null.
				for(int cnt = 0; cnt < sentences.get(i).answerIdArr.length; cnt++) {
					String answer = null;
					if(tv.getType() == HighlighterTextView.HighlightType.MULTI_WORD) {
						for(int j = 0; j < tv.getHighlightedTextList().size(); j++) {
							ansBuf.append(tv.getHighlightedTextList().get(j)).append(",");
						}
						if(ansBuf.length() > 0) {
							ansBuf.deleteCharAt(ansBuf.length()-1);
						}
						answer = ansBuf.toString();
					} else {
						if(cnt < tv.getHighlightedTextList().size()) {
							answer = tv.getHighlightedTextList().get(cnt).trim();
						}
					}
					ansList.get(sentences.get(i).answerIdArr[cnt]-1).setText(answer);
					ansBuf.setLength(0);
				}
				// After each highlight the same mapping is repeated, then the view's flags replace
				// this sentence's entry in the extra param.
				tv.setHighlightCompleteListener(new HighlighterTextViewCallback() {
					final StringBuffer textFlagBuf = new StringBuffer();
					final StringBuffer paramBuf = new StringBuffer();

					@Override
					public void onHighlightComplete(
							ArrayList<String> highlightedTextList, short[] answerIdArr) {
						StringBuffer ansBuf = new StringBuffer();
						for(int cnt = 0; cnt < answerIdArr.length; cnt++) {
							String answer = null;
							if(tv.getType() == HighlighterTextView.HighlightType.MULTI_WORD) {
								for(int j = 0; j < highlightedTextList.size(); j++) {
									ansBuf.append(highlightedTextList.get(j)).append(",");
								}
								if(ansBuf.length() > 0) {
									ansBuf.deleteCharAt(ansBuf.length()-1);
								}
								answer = ansBuf.toString();
							} else {
								if(cnt < highlightedTextList.size()) {
									answer = highlightedTextList.get(cnt).trim();
								}
							}
							ansList.get(answerIdArr[cnt]-1).setText(answer);
							ansBuf.setLength(0);
						}
						// Flags are concatenated with no separator, e.g. {0,1,1} becomes "011", so
						// each sentence stays one comma-free entry.
						short[] textFlags = tv.getTextFlags();
						for(int flagCnt = 0; flagCnt < textFlags.length; flagCnt++) {
							textFlagBuf.append(textFlags[flagCnt]);
						}
						extraParamMap.put(answerIdArr[0], textFlagBuf.toString());
						// Rejoin every entry in order, so entries "011" and "" give "011,"; the
						// map holds at least this sentence's entry, so there is always a trailing
						// comma to remove.
						for(Map.Entry<Short, String> entry : extraParamMap.entrySet()) {
							paramBuf.append(entry.getValue()).append(",");
						}
						paramBuf.deleteCharAt(paramBuf.length()-1);
						question.setExtraParam(paramBuf.toString());
						// Both buffers belong to this listener and are cleared so the next
						// callback starts empty.
						textFlagBuf.setLength(0);
						paramBuf.setLength(0);
					}
				}, sentences.get(i).answerIdArr);
			}
			if(tv.getType() != HighlighterTextView.HighlightType.LETTER && extraParamArr != null 
				&& i < extraParamArr.length) {
				tv.initialize(extraParamArr[i]);
			}
			mainLayout.addView(tv);
		}
		return merge(mainLayout);
	}
	
	/**
	 * Walks the XML with a pull parser, using flag to remember which element the next text event
	 * belongs to; a parse or read error is logged and keeps whatever was gathered up to that
	 * point.
	 */
	private void parseContent(final String content) {
		XmlPullParser xpp = Xml.newPullParser();
		String flag = null;
		HighlighterSentence sentence = null;
		try {
			xpp.setInput(new StringReader(content));
			while (true) {
				int eventType = xpp.next();
				if(eventType == XmlPullParser.END_DOCUMENT) {
					break;
				} else if(eventType == XmlPullParser.START_TAG) {
					if("desc".equalsIgnoreCase(xpp.getName())) {
						flag = "desc";
					} else if("text".equalsIgnoreCase(xpp.getName())) {
						flag = "text";
						Map<String, String> attrMap = TestVentureUtility.getAttributes(xpp);
						sentence = new HighlighterSentence();
						// The answer attribute is a comma list of answer ids; an entry that does
						// not parse as a short is left as 0.
						String[] ansIdStrArr = attrMap.get("answer").split(",");
						short[] ansIdArr = new short[ansIdStrArr.length];
						for(int i = 0; i < ansIdStrArr.length; i++) {
							try {
								ansIdArr[i] = Short.parseShort(ansIdStrArr[i].trim());
							} catch(NumberFormatException nfe) {
								continue;
							}
						}
						sentence.answerIdArr = ansIdArr;
						String typeStr = attrMap.get("type");
						// A missing type keeps the LETTER default, and any value other than sw or
						// mw also means LETTER.
						if(typeStr != null) {
							if("sw".equalsIgnoreCase(typeStr.trim())) {
								sentence.type = HighlighterTextView.HighlightType.SINGLE_WORD;
							} else if("mw".equalsIgnoreCase(typeStr.trim())) {
								sentence.type = HighlighterTextView.HighlightType.MULTI_WORD;
							} else {
								sentence.type = HighlighterTextView.HighlightType.LETTER;
							}
						}
					}
				} else if(eventType == XmlPullParser.TEXT) {
					if("desc".equalsIgnoreCase(flag)) {
						desc = xpp.getText();
					} else if("text".equalsIgnoreCase(flag)) {
						sentence.text = xpp.getText();
					}
				} else if(eventType == XmlPullParser.END_TAG) {
					// Any end tag clears flag; a text element is added even if it had no text,
					// leaving its text null.
					if("text".equalsIgnoreCase(flag)) {
						sentences.add(sentence);
					}
					flag = null;
				}
			}
		} catch (XmlPullParserException e) {
			Log.e("Fendarex", "Error in worksheet", e);
		} catch (IOException e) {
			Log.e("Fendarex", "Error in worksheet", e);
		}
	}

	/**
	 * One parsed text element: its highlight mode, the answer ids it fills, and the sentence
	 * shown.
	 */
	class HighlighterSentence {
		HighlighterTextView.HighlightType type = HighlighterTextView.HighlightType.LETTER;
		short[] answerIdArr;
		String text;
	}
}
