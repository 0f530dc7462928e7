/*
 * Builds a drag-and-drop arithmetic question showing a result, an operation sign, two operand
 * slots and rows of number tiles. build parses the XML content for result, operation and numbers,
 * inflates the question layout and wires a DragController and DragLayer. It registers the two
 * operand slots, followed by every option tile, as drop targets. A previous arrangement is
 * restored from the question's extra parameter. onClose computes the operands' result into a
 * hidden answer field and writes the current arrangement back. In review mode no touch listeners
 * are attached, so nothing can be dragged.
 */
package com.fendarex.education.workbook.demo.worksheet;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.util.Log;
import com.fendarex.education.workbook.demo.util.dragdrop.DragController;
import com.fendarex.education.workbook.demo.util.dragdrop.DragLayer;
import com.fendarex.education.workbook.demo.util.dragdrop.DraggableTextView;
import com.fendarex.education.workbook.demo.util.dragdrop.DropTarget;

import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BasicArithmaticDragDropWorksheet extends BaseWorksheet {

	/**
	 * Kept so onClose can store the arrangement back on the same question.
	 */
	private Question mQuestion;
	/**
	 * Order matters: index 0 is the left operand, 1 the right, then option tiles in row order.
	 * setAnswer and the saved extra parameter both rely on this order.
	 */
	private ArrayList<DropTarget> dropList;
	// xml variable fields
	private String operation;
	private int result;
	private String numbers;
	// answer field
	private EditText etAnswer;

	@Override
	public ViewGroup build(Question question, boolean review, boolean fragment, FragmentActivity activity) {
		// method need to be executed first
		super.build(question, review, fragment, activity);

		mQuestion = question;
		this.parseContent(question.getContent());

		String extraParam = mQuestion.getExtraParam();
		String[] extraParamArr = null;
		if (extraParam != null) {
			// Limit -1 keeps trailing empty strings, so empty slots keep their positions:
			// "3,,5,7," gives five entries, with entries 1 and 4 empty. Entries 0 and 1 are the
			// operands, and the rest are option tiles in order.
			extraParamArr = extraParam.split(",", -1);
		}
		// now def build start here

		LinearLayout mainLayout = new LinearLayout(activity);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(10, 10, 10, 10);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(layoutParams);
		// hidden answer field
		etAnswer = new EditText(activity);
		// Requires the question to have at least one answer.
		etAnswer.setId(question.getAllAnswers().get(0).getId());
		etAnswer.setVisibility(View.GONE);

		TextView tvQuestionDesc = new TextView(activity);
		tvQuestionDesc.setText(this.getQuestionDesc(activity));
		tvQuestionDesc.setTextAppearance(activity, R.style.WorksheetFontNormal);
		// drag drop view work starts from here
		LayoutInflater li = activity.getLayoutInflater();
		View questionView = li.inflate(R.layout.dd_question, null);

		TextView tvResult = (TextView) questionView.findViewById(R.id.dd_question_result);
		// Result is parsed as an int in parseContent and stays 0 if the content has no result
		// element.
		tvResult.setText(Integer.toString(result));

		TextView tvOperation = (TextView) questionView.findViewById(R.id.dd_question_operation);
		tvOperation.setText(this.getOperationText());
		// drag drop layer create
		DragController dragController = new DragController(activity);
		DragLayer dragLayer = (DragLayer) questionView.findViewById(R.id.drag_layer);
		dragController.setDragListener(dragLayer);
		dragLayer.setDragController(dragController);
		// left operand
		DraggableTextView ddLeftOperandTV = (DraggableTextView) questionView.findViewById(R.id.dd_question_left_operand);
		ddLeftOperandTV.setDragController(dragController);
		if (!review) {
			ddLeftOperandTV.setOnTouchListener(ddLeftOperandTV);
		}
		// right operand
		DraggableTextView ddRightOperandTV = (DraggableTextView) questionView.findViewById(R.id.dd_question_right_operand);
		ddRightOperandTV.setDragController(dragController);
		if (!review) {
			ddRightOperandTV.setOnTouchListener(ddRightOperandTV);
		}
		// build from extra param
		if (extraParamArr != null) {
			// Restoring needs two operand entries plus one per option tile, as onClose writes them
			// for the same numbers list.
			this.buildFromExtraParam(ddLeftOperandTV, extraParamArr[0]);
			this.buildFromExtraParam(ddRightOperandTV, extraParamArr[1]);
		}
		// define target
		dropList = new ArrayList<DropTarget>();
		dropList.add(ddLeftOperandTV);
		dropList.add(ddRightOperandTV);
		dragLayer.setDropTargets(dropList);
		// define all options
		LinearLayout optionContainer = (LinearLayout) questionView.findViewById(R.id.dd_question_option_layout);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llp.setMargins(5, 5, 5, 5);

		String[] numberArr = numbers.split(",");
		// Tiles are laid out five per row, with the first row taking the remainder. For example, 7
		// numbers give 7 / 5 = 1 full row plus residue 2, so two rows of 2 and 5 tiles.
		int numberOfRow = numberArr.length / 5;
		int residue = numberArr.length % 5;
		if (residue > 0) {
			numberOfRow++;
		}
		int rowColumnCount = 5;
		int j = 0;
		for (int i = 0; i < numberOfRow; i++) {
			LinearLayout optionLayout = new LinearLayout(activity);
			optionLayout.setGravity(Gravity.CENTER);
			if (i == 0 && residue > 0) {
				rowColumnCount = residue;
			}
			for (int k = 0; k < rowColumnCount; k++) {
				View item = li.inflate(R.layout.dd_item, null);
				item.setLayoutParams(llp);
				DraggableTextView ddItem = (DraggableTextView) item.findViewById(R.id.dd_item);
				ddItem.setDragController(dragController);
				if (!review) {
					// The listener goes on the inflated item container, while the inner tile is
					// what the controller drags and what receives drops.
					item.setOnTouchListener(ddItem);
				}
				if (extraParamArr != null) {
					this.buildFromExtraParam(ddItem, extraParamArr[(j + 2)]);
				} else {
					// Without a saved arrangement, every tile starts filled with its number from
					// the content. j counts across all rows, so it indexes numberArr directly and
					// extraParamArr offset by the two operands.
					ddItem.setEmpty(false);
					ddItem.setText(numberArr[j]);
				}
				dropList.add(ddItem);
				optionLayout.addView(item);
				j++;
			}
			// Reset so the rows after a short first row hold five tiles.
			rowColumnCount = 5;
			optionContainer.addView(optionLayout);
		}
		// connect layout to main
		mainLayout.addView(tvQuestionDesc);
		mainLayout.addView(questionView);
		mainLayout.addView(etAnswer);
		return this.merge(mainLayout);
	}

	private void buildFromExtraParam(DraggableTextView tv, String value) {
		// A blank saved entry marks an empty slot, drawn with the container background. Any other
		// text is a filled tile.
		if (value != null && !"".equals(value.trim())) {
			tv.setEmpty(false);
			tv.setText(value);
			tv.setBackgroundResource(R.drawable.dd_item_image);
		} else {
			tv.setEmpty(true);
			tv.setText("");
			tv.setBackgroundResource(R.drawable.dd_container);
		}
	}

	private Spanned getQuestionDesc(Context context) {
		String value = "";
		if ("add".equalsIgnoreCase(this.operation)) {
			value = context.getResources().getString(R.string.dd_question_add);
		} else if ("sub".equalsIgnoreCase(this.operation)) {
			value = context.getResources().getString(R.string.dd_question_sub);
		} else if ("mult".equalsIgnoreCase(this.operation)) {
			value = context.getResources().getString(R.string.dd_question_mult);
		} else if ("div".equalsIgnoreCase(this.operation)) {
			value = context.getResources().getString(R.string.dd_question_div);
		}
		// A missing or unknown operation yields an empty description.
		return Html.fromHtml(value);
	}

	private Spanned getOperationText() {
		String value = "";
		if ("add".equalsIgnoreCase(this.operation)) {
			// HTML character references for the operator signs, turned into characters by
			// Html.fromHtml.
			value = "&#43;";
		} else if ("sub".equalsIgnoreCase(this.operation)) {
			value = "&#45;";
		} else if ("mult".equalsIgnoreCase(this.operation)) {
			value = "&#215;";
		} else if ("div".equalsIgnoreCase(this.operation)) {
			value = "&#247;";
		}
		return Html.fromHtml(value);
	}

	private void setAnswer() {
		try {
			// Operands are read from the first two drop targets. An empty slot's "" fails
			// parseInt, so the answer becomes "NA".
			int op1 = Integer.parseInt(((DraggableTextView) dropList.get(0)).getText().toString());
			int op2 = Integer.parseInt(((DraggableTextView) dropList.get(1)).getText().toString());
			if ("add".equalsIgnoreCase(this.operation)) {
				etAnswer.setText(String.valueOf(op1 + op2));
			} else if ("sub".equalsIgnoreCase(this.operation)) {
				etAnswer.setText(String.valueOf(op1 - op2));
			} else if ("mult".equalsIgnoreCase(this.operation)) {
				etAnswer.setText(String.valueOf(op1 * op2));
			} else if ("div".equalsIgnoreCase(this.operation)) {
				// Up to two decimals, with trailing zeros dropped: 7 / 2 gives "3.5", 10 / 3 gives
				// "3.33", and 6 / 3 gives "2". The cast to double before dividing avoids integer
				// division.
				DecimalFormat df = new DecimalFormat("#.##");
				if (op2 == 0) {
					etAnswer.setText("Not a Number");
				} else {
					double d = (double) op1 / op2;
					etAnswer.setText(df.format(d));
				}
			}
		} catch (NumberFormatException e) {
			etAnswer.setText("NA");
		}

	}

	/**
	 * Used to parse result, operation and numbers from the question content
	 *
	 * @param content
	 */
	private void parseContent(String content) {
		XmlPullParser xpp = Xml.newPullParser();
		String flag = null;
		try {
			xpp.setInput(new StringReader(content));
			int eventType = xpp.next();

			// flag names the element whose text is expected next. END_TAG clears it, so whitespace
			// between elements is not stored. Parse errors are only logged, leaving fields unset.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if ("result".equalsIgnoreCase(xpp.getName())) {
						flag = "result";
					} else if ("operation".equalsIgnoreCase(xpp.getName())) {
						flag = "operation";
					} else if ("numbers".equalsIgnoreCase(xpp.getName())) {
						flag = "numbers";
					}
				} else if (eventType == XmlPullParser.TEXT) {
					if ("result".equalsIgnoreCase(flag)) {
						this.result = Integer.parseInt(xpp.getText());
					} else if ("operation".equalsIgnoreCase(flag)) {
						this.operation = xpp.getText();
					} else if ("numbers".equalsIgnoreCase(flag)) {
						this.numbers = xpp.getText();
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					flag = null;
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			Log.e("Brightleaf", "Error in worksheet", e);
		} catch (IOException e) {
			Log.e("Brightleaf", "Error in worksheet", e);
		}
	}

	@Override
	public void onClose() {
		// Runs first, so the hidden answer field holds the computed result before super.onClose is
		// called.
		this.setAnswer();

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < dropList.size(); i++) {
			DraggableTextView tv = (DraggableTextView) dropList.get(i);
			// Every drop target's text is joined in dropList order. For example, left 3, empty
			// right, and tiles 5, 7 and one empty give "3,,5,7,," before trimming, which build
			// splits back the same way.
			sb.append(tv.getText()).append(",");
		}
		// Drops the trailing comma. dropList always holds at least the two operands, so the buffer
		// is never empty here.
		mQuestion.setExtraParam(sb.substring(0, (sb.length() - 1)));

		super.onClose();
	}
}
