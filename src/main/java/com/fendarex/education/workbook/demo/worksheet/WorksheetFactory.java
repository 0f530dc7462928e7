/*
 * Maps a question's type string, compared ignoring case, to a new worksheet object; when the type
 * is null the category decides instead.
 */
package com.fendarex.education.workbook.demo.worksheet;

import com.fendarex.education.workbook.demo.worksheet.crossword.CrosswordWorksheet;

public class WorksheetFactory {
	
	public static Worksheet getWorksheet(String category, String type) {
		Worksheet ws = null;
		
		// A non-null type always decides, so an unmatched type returns null even when the category
		// would match.
		if( type != null ) {
			if( "wordprob".equalsIgnoreCase(type) ) {
				ws = new WordProblemWorksheet();
			} else if( "multichoice".equalsIgnoreCase(type) ) {
				ws = new MultipleChoiceWorksheet();
			} else if ( "date".equalsIgnoreCase(type) ) {
				ws = new DateWorksheet();
			} else if ( "time".equalsIgnoreCase(type) ) {
				ws = new TimeWorksheet();
			} else if ( "tabular".equalsIgnoreCase(type) ) {
				ws = new TabularWorksheet();
			} else if ( "canvas".equalsIgnoreCase(type) ) {
				ws = new CanvasWorksheet();
			} else if ( "fraction".equalsIgnoreCase(type) ) {
				ws = new FractionWorksheet();
			} else if ( "weightbalance".equalsIgnoreCase(type) ) {
				ws = new WeightBalanceWorksheet();
			} else if ( "multiplication".equalsIgnoreCase(type) ) {
				// The "multiplication" type and the addition and subtraction categories share
				// AddSubWorksheet.
				ws = new AddSubWorksheet();
			} else if ( "graph".equalsIgnoreCase(type) ) {
				ws = new GraphWorksheet();
			} else if ( "dragdrop".equalsIgnoreCase(type) ) {
				ws = new BasicArithmaticDragDropWorksheet();
			} else if( "orderDD".equalsIgnoreCase(type) ) {
				ws = new OrderingDragDropWorksheet();
			} else if ( "wordsearch".equalsIgnoreCase(type)) {
				ws = new WordSearchWorksheet();
			} else if ( "crossword".equalsIgnoreCase(type)) {
				ws = new CrosswordWorksheet();
			} else if( "highlighter".equalsIgnoreCase(type)) {
				ws = new HighlighterWorksheet(); 
			}
		} else if( "addition".equalsIgnoreCase(category) || "subtraction".equalsIgnoreCase(category) ) {
			ws = new AddSubWorksheet();
		} else if( "wordprob".equalsIgnoreCase(category) ) {
			ws = new WordProblemWorksheet();
		}  else if( "money".equalsIgnoreCase(category) ) {
			ws = new MoneyWorksheet();
		}
		
		// Null when neither the type nor the category matches, including when both are null.
		return ws;
	}
}
