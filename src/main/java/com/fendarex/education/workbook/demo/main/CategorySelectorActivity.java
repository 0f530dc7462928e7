package com.fendarex.education.workbook.demo.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fendarex.education.workbook.demo.util.QuestionCategory;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;
import com.fendarex.education.workbook.demo.worksheet.QuestionNavigator;
import com.fendarex.education.workbook.demo.worksheet.WorksheetActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

/**
 * Lets the user tick simple, medium and complex levels for each category of a subject. It then
 * builds a random question list and opens the worksheet with it.
 */
public class CategorySelectorActivity extends FragmentActivity {
	private ArrayAdapter<Category> listAdapter;
    private ListView mainListView;
    private List<QuestionCategory> qcatList = null;
 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.category_selector);
	   
	    // The launching intent must carry a "subject" extra, because getExtras() returns null when
	    // no extras were set.
	    final String subject = getIntent().getExtras().getString("subject");
	    
	    Spinner spinner = (Spinner) findViewById(R.id.question_cnt_spinner);
	    ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.question_cnt_array, android.R.layout.simple_spinner_item);
	    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinner.setAdapter(spinnerAdapter);
	    
	    // The start button is in the parent activity's layout, so this activity must be hosted
	    // inside a parent. getParent() would be null otherwise.
	    Button buttonStartWS = (Button) getParent().findViewById(R.id.button_category_chooser);
	    buttonStartWS.setVisibility(View.VISIBLE);
	    buttonStartWS.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickStart(subject);
			}
	    });
	    
	    this.mainListView = (ListView) findViewById( R.id.category_list );

	    // Rows are built in the same order as qcatList. onClickStart pairs adapter position i with
	    // list index i.
	    this.qcatList = TestVentureUtility.getQuestionCategories(subject, 1);
	    Iterator<QuestionCategory> qcatIt = this.qcatList.iterator();
		ArrayList<Category> categoryList = new ArrayList<Category>();
		while(qcatIt.hasNext()) {
			  QuestionCategory qcat = qcatIt.next();
			  categoryList.add(new Category(qcat.getId(), qcat.getDesc(), false,false,false));
		}
		
		this.listAdapter = new CategoryArrayAdapter(this, categoryList);
		
	    // Set the ArrayAdapter as the ListView's adapter.
		mainListView.setAdapter( listAdapter );
	}
	
	
	/**
	 * Copies each row's checkbox state back into qcatList and clears its counts. Nothing is
	 * launched unless at least one box in any row is ticked.
	 */
	private void onClickStart(final String subject) {
		Iterator<QuestionCategory> qcatIt = this.qcatList.iterator();
		int i = 0;
		boolean flag = false;
		
		while(qcatIt.hasNext()) {
			  QuestionCategory qcat = qcatIt.next();
			  // Pairing is by position, so the adapter and qcatList must keep the same length and
			  // order.
			  Category category = this.listAdapter.getItem(i++);
			  if(!flag && (category.isSimple() || category.isMedium() || category.isComplex())) {
				  flag = true;
			  }
			  qcat.setSelectionState(category.isSimple(), category.isMedium(), category.isComplex());
			  // Counts start from zero so that getQuestionCSV sets every selected level from
			  // scratch.
			  qcat.setSelectedCount((short)0, (short)0, (short)0);
		}
		
		if(flag) {
			final String qListCSV = getQuestionCSV();
			Spinner spinner = (Spinner) findViewById(R.id.question_cnt_spinner);
			final short requestedQCount = Short.parseShort((String)spinner.getSelectedItem());
			// An empty CSV still splits to one element. That case goes to the
			// no_questions_available toast instead of this comparison.
			final short selectedQCount = (short) qListCSV.split(",").length;
			
			if(qListCSV != null && qListCSV.length() > 0) {
				// Starting now would replace the worksheet in progress, so the user must confirm
				// first.
				if(QuestionNavigator.isStarted()) {
					final AlertDialog.Builder  builder = new AlertDialog.Builder(this);
				    builder.setMessage(this.getResources().getString(R.string.message_draft_discarded1))
				           .setCancelable(false)
				           .setPositiveButton(this.getResources().getString(R.string.button_confirmation_yes), new DialogInterface.OnClickListener() {
				               public void onClick(final DialogInterface dialog, final int id) {
				            	   Intent intent = new Intent(CategorySelectorActivity.this, WorksheetActivity.class);
									intent.putExtra("qlist", qListCSV);
									intent.putExtra("navigation", 0);
									intent.putExtra("subject", subject);
									CategorySelectorActivity.this.startActivity(intent);
									// Shown only when fewer ids were found than the spinner asked
									// for. XX becomes the requested count and YY the actual one.
									if(selectedQCount < requestedQCount) {
										String lessQuestionMessage = CategorySelectorActivity.this.getResources().getString(R.string.less_questions_available);
										lessQuestionMessage = lessQuestionMessage.replace("XX", Short.toString(requestedQCount)).replace("YY", Short.toString(selectedQCount));
										Toast.makeText(CategorySelectorActivity.this,lessQuestionMessage, Toast.LENGTH_LONG).show();
									}
				               }
				           })
				           .setNegativeButton(this.getResources().getString(R.string.button_confirmation_no), new DialogInterface.OnClickListener() {
				               public void onClick(final DialogInterface dialog, final int id) {
				                    dialog.cancel();
				                }
				           });
				    final AlertDialog alert = builder.create();
				    alert.show();
				    
				} else {
					Intent intent = new Intent(this, WorksheetActivity.class);
					intent.putExtra("qlist", qListCSV);
					intent.putExtra("navigation", 0);
					intent.putExtra("subject", subject);
					startActivity(intent);
					if(selectedQCount < requestedQCount) {
						String lessQuestionMessage = this.getResources().getString(R.string.less_questions_available);
						lessQuestionMessage = lessQuestionMessage.replace("XX", Short.toString(requestedQCount)).replace("YY", Short.toString(selectedQCount));
						Toast.makeText(this,lessQuestionMessage, Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(this, this.getResources().getString(R.string.no_questions_available), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "You need to select at least one category.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Spreads the spinner total over every selected (category, level) slot. It then draws that
	 * many distinct question numbers per slot and returns "qsid_number" entries joined by commas.
	 */
	private String getQuestionCSV() {
		StringBuffer sb = new StringBuffer();
		Iterator<QuestionCategory> qcatIt = null;
		short simpleCount = 0, mediumCount = 0, complexCount = 0;
		qcatIt = this.qcatList.iterator();
		while(qcatIt.hasNext()) {
			  QuestionCategory qcat = qcatIt.next();
			  if(qcat.isSimpleSelected()) {
				  simpleCount++;
			  }
			  if(qcat.isMediumSelected()) {
				  mediumCount++;
			  }
			  if(qcat.isComplexSelected()) {
				  complexCount++;
			  }
		}
		qcatIt = this.qcatList.iterator();
		Spinner spinner = (Spinner) findViewById(R.id.question_cnt_spinner);
		short totalQCount = Short.parseShort((String)spinner.getSelectedItem());
		// The slot count is never zero here, because onClickStart only calls this after a tick was
		// found. Example: 10 questions over 3 slots gives 3 each with remainder 1.
		short qPerCatCnt = (short) (totalQCount / (simpleCount+mediumCount+complexCount));
		// The remainder goes one at a time to the first slots in list order, checking simple, then
		// medium, then complex. With 10 over 3 slots, the first slot gets 4.
		if(qPerCatCnt > 0) {
			short qRemainder = (short) (totalQCount % (simpleCount+mediumCount+complexCount));
			int counter = 0;
			while(qcatIt.hasNext()) {
				  QuestionCategory qcat = qcatIt.next();
				  
				  if(qcat.isSimpleSelected()) {
					  if(qRemainder > 0) {
						  qcat.setSimpleSelected((short) (qPerCatCnt+1));
						  qRemainder--;
					  } else {
						  qcat.setSimpleSelected(qPerCatCnt);
					  }
					  
				  }
				  if(qcat.isMediumSelected()) {
					  if(qRemainder > 0) {
						  qcat.setMediumSelected((short) (qPerCatCnt+1));
						  qRemainder--;
					  } else {
						  qcat.setMediumSelected(qPerCatCnt);
					  }
				  }
				  if(qcat.isComplexSelected()) {
					  if(qRemainder > 0) {
						  qcat.setComplexSelected((short) (qPerCatCnt+1));
						  qRemainder--;
					  } else {
						  qcat.setComplexSelected(qPerCatCnt);
					  }
				  }
				  this.qcatList.set(counter++, qcat);
			}
		} else {
			// There are more slots than questions, so each slot gets one until the total is
			// reached. The break ends the whole loop, and later slots keep the zero set in
			// onClickStart. Example: 5 questions over 7 slots fills the first 5.
			int counter = 0;
			int selCatCounter = 0;
			while(qcatIt.hasNext()) {
				  QuestionCategory qcat = qcatIt.next();
				  
				  if(qcat.isSimpleSelected()) {
					  qcat.setSimpleSelected((short)1);
					  selCatCounter++;
					  if(selCatCounter >= totalQCount) {
						  break;
					  }
				  }
				  
				  if(qcat.isMediumSelected()) {
					  qcat.setMediumSelected((short)1);
					  selCatCounter++;
					  if(selCatCounter >= totalQCount) {
						  break;
					  }
				  }
				  
				  if(qcat.isComplexSelected()) {
					  qcat.setComplexSelected((short)1);
					  selCatCounter++;
					  if(selCatCounter >= totalQCount) {
						  break;
					  }
				  }
				  
				  this.qcatList.set(counter++, qcat);
			}
		}
		
		
		qcatIt = this.qcatList.iterator();
		TreeSet<Integer> exclude = new TreeSet<Integer>();
		// Each level draws from its own number range. A level with base count N uses start to
		// start+N-1, so a simple base count of 20 gives 1001 to 1020.
		int simpleStart = 1001, mediumStart = 3001, complexStart = 7001;
		while(qcatIt.hasNext()) {
			  QuestionCategory qcat = qcatIt.next();
			  short allowedSimpleCount = qcat.getSimpleSelected();
			  short allowedMediumCount = qcat.getMediumSelected();
			  short allowedComplexCount = qcat.getComplexSelected();
			  Random rnd = new Random();
			  // Exclusions are kept per category and level, so the same number can appear under
			  // another qsid.
			  exclude.clear();
			  // The loop stops early when no unused number is left in the range. A slot can then
			  // yield fewer than its allowed count, and the shortfall is reported by the
			  // less-questions toast.
			  for(int i=0; i<allowedSimpleCount && ((qcat.getBaseSimpleCount()-TestVentureUtility.toIntArray(exclude).length) > 0); i++) {
				  int randomInt = TestVentureUtility.getRandomWithExclusion(rnd, simpleStart, (qcat.getBaseSimpleCount()+simpleStart-1), TestVentureUtility.toIntArray(exclude));
				  exclude.add(randomInt);
				  sb.append(qcat.getQsid()).append('_').append(randomInt).append(',');
			  }
			  exclude.clear();
			  rnd = new Random();
			  for(int i=0; i<allowedMediumCount && ((qcat.getBaseMediumCount()-TestVentureUtility.toIntArray(exclude).length) > 0); i++) {
				  int randomInt = TestVentureUtility.getRandomWithExclusion(rnd, mediumStart, (qcat.getBaseMediumCount()+mediumStart-1), TestVentureUtility.toIntArray(exclude));
				  exclude.add(randomInt);
				  sb.append(qcat.getQsid()).append('_').append(randomInt).append(',');
			  }
			  exclude.clear();
			  rnd = new Random();
			  for(int i=0; i<allowedComplexCount && ((qcat.getBaseComplexCount()-TestVentureUtility.toIntArray(exclude).length) > 0); i++) {
				  int randomInt = TestVentureUtility.getRandomWithExclusion(rnd, complexStart, (qcat.getBaseComplexCount()+complexStart-1), TestVentureUtility.toIntArray(exclude));
				  exclude.add(randomInt);
				  sb.append(qcat.getQsid()).append('_').append(randomInt).append(',');
			  }
		}
		
		// Drops the trailing comma. An empty buffer is returned as an empty string.
		if(sb.length() > 0)
			sb.deleteCharAt(sb.length()-1);
		
		return sb.toString();
	}
  
	/**
	 * Row model for the list, one per QuestionCategory, holding the three checkbox states.
	 */
	static class Category {

		private String id = "";
		private String desc = "";
		private boolean simple = false;
		private boolean medium = false;
		private boolean complex = false;

		public Category( String id, String desc, boolean simple, boolean medium, boolean complex ) {
	        this.id = id;
	        this.desc = desc;
	        this.simple = simple;
	        this.medium = medium;
	        this.complex = complex;
	    }

	    public String getId() {
			return id;
		}
	
		public void setId(String id) {
			this.id = id;
		}
	
		public String getDesc() {
			return desc;
		}
	
		public void setDesc(String desc) {
			this.desc = desc;
		}
	
		public boolean isSimple() {
			return simple;
		}
	
		public void setSimple(boolean simple) {
			this.simple = simple;
		}
	
		public boolean isMedium() {
			return medium;
		}
	
		public void setMedium(boolean medium) {
			this.medium = medium;
		}
	
		public boolean isComplex() {
			return complex;
		}
	
		public void setComplex(boolean complex) {
			this.complex = complex;
		}
	
		public void toggleSimple() {
	        this.simple = !this.simple;
	    }
	
		public void toggleMedium() {
	        this.medium = !this.medium;
	    }
	    
	    public void toggleComplex() {
	        this.complex = !this.complex;
	    }

	    @Override
	    public String toString() {
	        StringBuffer sb = new StringBuffer();
	        sb.append("\nid=").append(this.id)
	          .append(", Description=").append(this.desc)
	          .append(";\nSMC=")
	          .append(this.simple).append(",")
	          .append(this.medium).append(",")
	          .append(this.complex);
	        return sb.toString();
	    }
	    
	}

	/**
	 * Binds Category rows to the three-checkbox layout and reuses recycled row views through
	 * CategoryViewHolder.
	 */
	static class CategoryArrayAdapter extends ArrayAdapter<Category> {

		private LayoutInflater inflater;

	    public CategoryArrayAdapter( Context context, List<Category> catList ) {
	        super( context, R.layout.category_selector_rowlayout, R.id.cat_selector_desc_cell, catList );
	        // Cache the LayoutInflate to avoid asking for a new one each time.
	        this.inflater = LayoutInflater.from(context);
	    }

	    @Override
	    public View getView( int position, View view, ViewGroup parent ) {

	        // Category to display
	    	Category category = this.getItem( position );
	        TextView desc;
	        CheckBox simple;
	        CheckBox medium;
	        CheckBox complex;

	        // Create a new row view
	        if ( view == null ) {

	            view = inflater.inflate( R.layout.category_selector_rowlayout, null );
	            
	            desc = (TextView) view.findViewById( R.id.cat_selector_desc_cell );
	            simple = (CheckBox) view.findViewById( R.id.cat_selector_cb_s_cell );
	            medium = (CheckBox) view.findViewById( R.id.cat_selector_cb_m_cell );
	            complex = (CheckBox) view.findViewById( R.id.cat_selector_cb_c_cell );

	            // Cache the views in the tag for later retrieval
	            view.setTag( new CategoryViewHolder( desc, simple, medium, complex ) );
	            
	            // Set up checkbox click listener which listens for the user to check
	            // or uncheck the checkbox and store its state.
	            simple.setOnClickListener( new View.OnClickListener() {
	                // Writes to whichever Category the box is tagged with at click time. A
	                // recycled row may be showing a different category than when it was inflated.
	                public void onClick( View v ) {
	                    CheckBox cb = (CheckBox) v;
	                    Category category = (Category) cb.getTag();
		                category.setSimple(cb.isChecked());
	                }
	            } );
	            medium.setOnClickListener( new View.OnClickListener() {
	                public void onClick( View v ) {
	                    CheckBox cb = (CheckBox) v;
	                    Category category = (Category) cb.getTag();
		                category.setMedium(cb.isChecked());
	                }
	            } );
	            complex.setOnClickListener( new View.OnClickListener() {
	                public void onClick( View v ) {
	                    CheckBox cb = (CheckBox) v;
	                    Category category = (Category) cb.getTag();
		                category.setComplex(cb.isChecked());
	                }
	            } );
	            
	        }
	        // Reuse existing row view
	        else {
	            // Because we use a ViewHolder, we avoid having to call findViewById().
	            CategoryViewHolder viewHolder = (CategoryViewHolder) view.getTag();
		    	desc = viewHolder.getDesc();
	            simple = viewHolder.getSimple();
	            medium = viewHolder.getMedium();
	            complex = viewHolder.getComplex();
	        }

	        // Tag the CheckBoxes with the Category they are displaying, so that we can
	        // access the category in onClick() when a CheckBox is toggled.
	        simple.setTag( category );
	        medium.setTag( category );
	        complex.setTag( category );

	        // Display category data
	        desc.setText(category.getDesc());
	        // Checked state is set from the model on every bind. Otherwise a recycled row would
	        // show the previous category's ticks.
	        simple.setChecked(category.isSimple());
	        medium.setChecked(category.isMedium());
	        complex.setChecked(category.isComplex());

	        return view;
	    }
	}
	
	/**
	 * Holds a row's child views so that recycled rows skip findViewById.
	 */
	private static class CategoryViewHolder {
		
		private TextView desc;
		private CheckBox simple, medium, complex;
		
		public CategoryViewHolder( TextView desc, CheckBox simple, CheckBox medium, CheckBox complex ) {
	        this.desc = desc;
	        this.simple = simple;
	        this.medium = medium;
	        this.complex = complex;
	    }
		
		public TextView getDesc() {
			return desc;
		}
		public void setDesc(TextView desc) {
			this.desc = desc;
		}
		public CheckBox getSimple() {
			return simple;
		}
		public void setSimple(CheckBox simple) {
			this.simple = simple;
		}
		public CheckBox getMedium() {
			return medium;
		}
		public void setMedium(CheckBox medium) {
			this.medium = medium;
		}
		public CheckBox getComplex() {
			return complex;
		}
		public void setComplex(CheckBox complex) {
			this.complex = complex;
		}
		
	}

}
