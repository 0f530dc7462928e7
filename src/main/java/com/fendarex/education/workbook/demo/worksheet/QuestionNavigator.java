/*
 * Holds one global question session in static fields. start resets the state and builds the
 * ordered question list. next, previous and jump then move currentQIndex, and several accessors
 * act on the question at that index. Ids arrive as a comma list of tokens made of a set id, an
 * underscore and a question id. prepare groups them by set id, loads each set with one
 * getQuestions call and puts the results back in token order. start or prepare must run before the
 * index-based methods, since the list is null until then.
 */
package com.fendarex.education.workbook.demo.worksheet;

import com.fendarex.education.workbook.demo.util.DrawingPanel;
import com.fendarex.education.workbook.demo.util.TestVentureConstants;
import com.fendarex.education.workbook.demo.util.TestVentureUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class QuestionNavigator
{
	private static ArrayList<Question> orderedQList = null;
	private static int totalQuestions = 0;
	/**
	 * -1 means no question is shown yet; prepare's pre-increment moves it to 0.
	 */
	private static int currentQIndex = -1;
	private static String subject = null;
	private static int dayNum = 0;
	private static short category = 0;
	private static Date startDate = null;
	private static long sessionId = 0;
	private static int duration = 0;
	/**
	 * False when started in review mode; setStarted can change it later.
	 */
	private static boolean started = false;
	
	/**
	 * With an explicit list, dayNum and category are reset to 0.
	 */
	public static Question start(String subject, String qlist, boolean review)
	{
		orderedQList = null;
		totalQuestions = 0;
		currentQIndex = -1;
		startDate = new Date();
		started = review? false:true;
		
		QuestionNavigator.subject = subject;
		dayNum = 0;
		category = 0;
		return prepare(qlist);
	}
	
	/**
	 * The list comes from the property key subject + ".day" + dayNum, e.g. "math.day3".
	 */
	public static Question start(String subject, int dayNum, boolean review)
	{
		orderedQList = null;
		totalQuestions = 0;
		currentQIndex = -1;
		startDate = new Date();
		started = review? false:true;
		
		QuestionNavigator.subject = subject;
		QuestionNavigator.dayNum = dayNum;
		QuestionNavigator.category = TestVentureConstants.QUESTION_CATEGORY_DAY;
		
		String qlist = TestVentureUtility.getProperties(QuestionNavigator.subject+".day"+QuestionNavigator.dayNum);
		
		return prepare(qlist);
	}

	public static boolean isStarted()
	{
		return started;
	}

	public static void setStarted(boolean started)
	{
		QuestionNavigator.started = started;
	}

	/**
	 * Tokens are split at the last underscore, so "a_b_7" gives set "a_b" and question "7". A
	 * token without an underscore makes substring throw. For example, "s1_2,s2_1,s1_1" groups to
	 * s1:[2,1] and s2:[1], while the result keeps the order s1_2, s2_1, s1_1.
	 */
	public static Question prepare(String qlist)
	{
		StringTokenizer st = new StringTokenizer(qlist, ",");
		HashMap<String, ArrayList<String>> qmap = new HashMap<String, ArrayList<String>>();
		LinkedHashMap<String, Question> orderedQMap = new LinkedHashMap<String, Question>();
		while(st.hasMoreElements())
		{
			String cqid = (String)st.nextElement();
			String qsid = cqid.substring(0, cqid.lastIndexOf("_"));
			String qid = cqid.substring(cqid.lastIndexOf("_") + 1);
			// The null placeholder fixes each token's slot in the LinkedHashMap; duplicate tokens
			// collapse into one slot.
			orderedQMap.put(cqid, null);
			
			if(qmap.containsKey(qsid))
			{
				ArrayList<String> qidList = qmap.get(qsid);
				qidList.add(qid);
			}
			else
			{
				ArrayList<String> qidList = new ArrayList<String>();
				qidList.add(qid);
				qmap.put(qsid, qidList);
			}
		}
		
		Iterator<String> it = qmap.keySet().iterator();
		while(it.hasNext())
		{
			String qsid = it.next();
			ArrayList<String> qidList = qmap.get(qsid);
			Question[] questionArr = TestVentureUtility.getQuestions(qsid, qidList);
			for(int i=0; i<questionArr.length; i++)
			{
				// A loaded question reuses its slot only when this key equals the token text;
				// otherwise it is appended at the end. Slots the loader doesn't fill stay null in
				// the list.
				orderedQMap.put(questionArr[i].getQsid()+"_"+questionArr[i].getId(), questionArr[i]);
			}
		}
		
		Iterator orderedQMapIterator = orderedQMap.entrySet().iterator();
		orderedQList = new ArrayList<Question>();
		while(orderedQMapIterator.hasNext())
		{
			Map.Entry<String, Question> mapEntry = (Map.Entry<String, Question>) orderedQMapIterator.next();
			orderedQList.add(mapEntry.getValue());
		}
		
		totalQuestions = orderedQList.size();
		
		// Moves the index from -1 to 0 and returns the first question; an empty list throws.
		return orderedQList.get(++currentQIndex);
	}
	
	public static Question next()
	{
		Question ret = null;
		// Returns null at the last question and leaves the index unchanged.
		if(currentQIndex + 1 < totalQuestions && orderedQList != null)
		ret = orderedQList.get(++currentQIndex);
		return ret;
	}
	
	public static Question previous()
	{
		Question ret = null;
		// Returns null at the first question.
		if(currentQIndex > 0 && orderedQList != null)
		ret = orderedQList.get(--currentQIndex);
		return ret;
	}
	
	public static boolean hasNext()
	{
		return (currentQIndex+1)<totalQuestions;
	}
	
	public static boolean hasPrevious()
	{
		return currentQIndex>0;
	}
	
	public static int getTotalQuestionCount()
	{
		return totalQuestions;
	}
	
	public static int getCurrentQuestionIndex()
	{
		// One-based, for display.
		return currentQIndex+1;
	}

	public static String getSubject()
	{
		return subject;
	}
	
	public static String getCategoryText()
	{
		return TestVentureUtility.getCategoryText(category, dayNum);
	}
	
	public static void setGivenAnswers(ArrayList<Answer> answerArr)
	{
		orderedQList.get(currentQIndex).setGivenAnswers(answerArr);
	}
	
	public static void setGivenAnswers(int qIndex, ArrayList<Answer> answerArr)
	{
		orderedQList.get(qIndex).setGivenAnswers(answerArr);
	}
	
	public static ArrayList<Question> getQuestionList()
	{
		return orderedQList;
	}
	
	/**
	 * currentQIndex is assigned before the list lookup, with no range check.
	 */
	public static Question jump(int position)
	{
		currentQIndex = position;
		return orderedQList.get(position);
	}
	
	public static void increaseHintCount()
	{
		orderedQList.get(currentQIndex).increaseUsedHintCount();
	}
	
	public static DrawingPanel getDrawingPanel()
	{
		return orderedQList.get(currentQIndex).getDrawingPanel();
	}
	
	public static void setDrawingPanel(DrawingPanel drawingPanel)
	{
		orderedQList.get(currentQIndex).setDrawingPanel(drawingPanel);
	}
	
	public static Date getStartDate()
	{
		return startDate;
	}
	
	public static void setStartDate(Date startDate)
	{
		QuestionNavigator.startDate = startDate;
	}
	
	public static int getDayNum()
	{
		return dayNum;
	}
	
	public static short getCategoryCode()
	{
		return category;
	}
	
	public static void setHintCount(int qIndex, short hintCount)
	{
		orderedQList.get(qIndex).setUsedHintCount(hintCount);
	}
	
	public static void setExtraParam(int qIndex, String extraParam)
	{
		orderedQList.get(qIndex).setExtraParam(extraParam);
	}
	
	public static void setNotepadModified(boolean modified)
	{
		orderedQList.get(currentQIndex).setNotepadModified(modified);
	}

	public static String getQuestionSetId()
	{
		return orderedQList.get(currentQIndex).getQsid();
	}
	
	public static String getQuestionId()
	{
		return orderedQList.get(currentQIndex).getId();
	}

	public static long getSessionId()
	{
		return sessionId;
	}

	public static void setSessionId(long sessionId)
	{
		QuestionNavigator.sessionId = sessionId;
	}

	public static int getDuration()
	{
		return duration;
	}

	public static void setDuration(int duration)
	{
		QuestionNavigator.duration = duration;
	}
	
}
