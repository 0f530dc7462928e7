/*
 * Static helpers for the workbook app, all of which reach Android resources through one Activity
 * stored by init(), so init() must run before any method that touches resources, preferences, the
 * database or the package manager. Configuration lookups reread the testventure raw properties
 * file on every call and derive day counts, legends and question categories from key patterns.
 * getQuestions resolves an XML resource by reflection and builds Question and Answer objects with
 * a pull parser. fetchComparativeResult reads the current student, downloads comparison data over
 * HTTP and fills the shared maps held by TestVentureAppContext.getCompData().
 */
package com.fendarex.education.workbook.demo.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;

import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.main.TestVentureAppContext;
import com.fendarex.education.workbook.demo.sqlite.Student;
import com.fendarex.education.workbook.demo.sqlite.StudentDAO;
import com.fendarex.education.workbook.demo.worksheet.Answer;
import com.fendarex.education.workbook.demo.worksheet.Question;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * Utility class to execute some common functions and logic
 * 
 */
public class TestVentureUtility {
	
	/**
	 * Shared by every method here; stays null until init() is called, and all context-based calls
	 * fail with a NullPointerException before then.
	 */
	private static Activity _context = null;
	
	public static void init(Activity context) {
		_context = context;
	}
	
	private static Activity getContext() {
		return _context;
	}
	
	/**
	 * Reads the file containing TestVenture configuration values and returns the value
	 * for the given key
	 * @param key
	 * @return
	 */
	public static String getProperties(String key) {
		// Stays null when the key is absent or the resource cannot be read, so callers must handle
		// null.
		String value = null;
		
		try {
			// The properties file is reopened and parsed on every call; nothing is cached between
			// lookups.
			InputStream rawResource = getContext().getResources().openRawResource(R.raw.testventure);
			Properties properties = new Properties();
			properties.load(rawResource);
			rawResource.close();
			
			value = properties.getProperty(key);
		} catch (Resources.NotFoundException e) {
			Log.e("Fendarex", "Did not find raw resource:", e);
		} catch (IOException e) {
			Log.e("Fendarex", "Failed to open TestVenture property file", e);
		}
		
		return value;
	}
	
	/**
	 * Examines the list of question IDs in a questionSet, and builds an array of Question objects
	 * @param qsid
	 * @param qidList
	 * @return
	 */
	public static Question[] getQuestions(String qsid, ArrayList<String> qidList) {
		// Sized to the requested ids; slots whose id is not found in the XML stay null at the end
		// of the array.
		Question[] questionArr = new Question[qidList.size()];
		
		int xmlId = 0;
		Class<R.xml> res = R.xml.class;
		try {
			// The question set id must match a field name in R.xml exactly; the field is static,
			// so getInt takes null as its instance and yields the resource id.
			Field field = res.getField(qsid);
			xmlId = field.getInt(null);
		} catch (NoSuchFieldException e) {
			Log.e("Fendarex", "Unable to load resource class while reading questions from the file", e);
		} catch (IllegalAccessException e) {
			Log.e("Fendarex", "Unable to load xml file while reading questions from the file", e);
		}
		XmlResourceParser xpp = getContext().getResources().getXml(xmlId);
		
		int qcount = 0;
		// True only between a selected question's start and end tags, so content, hints and
		// answers of skipped questions are ignored.
		boolean validQFlag = false;
		Question question = null;
		String tag = null;
		try {
			int eventType;
			while((eventType = xpp.next()) != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					if("question".equalsIgnoreCase(xpp.getName())) {
						Map<String, String> attributes = getAttributes(xpp);
						String qid = attributes.get("id");
						// Only questions whose id is in the requested list are built, and they
						// fill the array in document order, not list order.
						if(qidList.contains(qid)) {
							question = new Question();
							question.setQsid(qsid);
							question.setId(qid);
							question.setCategory(attributes.get("category"));
							question.setType(attributes.get("type"));
							question.setDifficulty(attributes.get("difficulty"));
							question.setActive(attributes.get("active"));
							questionArr[qcount++] = question;
							validQFlag = true;
						}
					} else if("content".equalsIgnoreCase(xpp.getName())) {
						if(validQFlag) {
				            // Advances to the token right after the content start tag and takes
				            // its text as the question body.
				            xpp.nextToken();
							question.setContent(xpp.getText());
						}						
					} else if("hint".equalsIgnoreCase(xpp.getName())) {
						if(validQFlag) {
							// Marks that following TEXT events belong to a hint until the hint end
							// tag clears it.
							tag = "hint";
						}						
					} else if("answer".equalsIgnoreCase(xpp.getName())) {
						if(validQFlag) {
							Map<String, String> attributes = getAttributes(xpp);
							// The answer id must be a decimal integer or parseInt throws.
							int aid = Integer.parseInt(attributes.get("id"));
							String avalue = attributes.get("value");
							// parseBoolean(null) is false, so ignore_space and case_sensitive
							// default to false when absent.
							boolean ignoreSpace = Boolean.parseBoolean(attributes.get("ignore_space"));
							boolean caseSensitive = Boolean.parseBoolean(attributes.get("case_sensitive"));
							// Unlike the two flags above, trim defaults to true when the attribute
							// is missing.
							boolean trimEnabled = Boolean.parseBoolean((attributes.get("trim") == null)?"true":attributes.get("trim"));
							// Any type other than list or multi, including a missing one, becomes
							// SINGLE.
							Answer.Type type = Answer.Type.SINGLE;
							String typeStr = attributes.get("type");
							if("list".equalsIgnoreCase(typeStr)) {
								type = Answer.Type.LIST;
							} else if("multi".equalsIgnoreCase(typeStr)) {
								type = Answer.Type.MULTI;
							}
							
							Answer answer = new Answer(aid, avalue, null);
							answer.setIgnoreSpace(ignoreSpace);
							answer.setCaseSensitive(caseSensitive);
							answer.setTrimEnabled(trimEnabled);
							answer.setType(type);
							question.addAnswer(answer);
						}						
					}
				} else if(eventType == XmlPullParser.TEXT) {
					if(validQFlag) {
						// Each TEXT event inside a hint element adds a separate hint, so one hint
						// element can add more than one entry.
						if("hint".equalsIgnoreCase(tag)) {
							question.addHint(xpp.getText());
						}
					}
				} else if(eventType == XmlPullParser.END_TAG) {
					if("question".equalsIgnoreCase(xpp.getName())) {
						validQFlag = false;
					} else if("hint".equalsIgnoreCase(xpp.getName())) {
						tag = null;	
					}					
				}
		    }
		} catch (XmlPullParserException e) {
			Log.e("Fendarex", "Error occurred while parsing questions from the xml file", e);
		} catch (IOException e) {
			Log.e("Fendarex", "Error occurred while reading questions from xml file", e);
		}
		xpp.close();
		
		return questionArr;
	}
	
	/**
	 * Extracts the attributes of the XML entity and returns the same as a Map
	 * @param parser
	 * @return
	 */
	public static Map<String, String> getAttributes(XmlPullParser parser) {
		Map<String, String> attrs = null;
		
		// XmlPullParser returns -1 when the current event is not a START_TAG; in that case this
		// method returns null.
		int acount = parser.getAttributeCount();
		if(acount != -1) {
			attrs = new HashMap<String, String>(acount);
			
			for(int x=0; x<acount; x++) {
				attrs.put(parser.getAttributeName(x), parser.getAttributeValue(x));
			}
		} else {
			Log.e("Fendarex", "Required entity attributes missing");
		}
		
		return attrs;
	}
	
	/**
	 * Returns the text of a subject, given the alphabetic subject Id
	 * @param subId
	 * @return
	 */
	public static String getSubjectText(String subId) {
		String subject = null;
		
		// Only math and eng are mapped; any other id yields null.
		if("math".equalsIgnoreCase(subId)) {
			subject = "Mathematics";
		} else if("eng".equalsIgnoreCase(subId)) {
			subject = "English";
		}
		
		return subject;
	}
	
	/**
	 * Returns the category text of the question set, based on the category flag
	 * @param categoryId
	 * @param dayNum
	 * @return
	 */
	public static String getCategoryText(int categoryId, int dayNum) {
		// Any category other than the day category, whatever its value, is shown as Assorted.
		String category = "Assorted";
		
		if(categoryId == TestVentureConstants.QUESTION_CATEGORY_DAY) {
			category = "Day " + dayNum;
		}
		
		return category;
	}
	
	/**
	 * Returns the text of each question type, given the alphabetic category Id
	 * @param catId
	 * @return
	 */
	public static String getSubjectTypeText(String catId) {
		String category;
		
		// Ids are compared ignoring case; unknown ids fall through to Others.
		if("addition".equalsIgnoreCase(catId)) {
			category = "Addition";
		} else if("subtraction".equalsIgnoreCase(catId)) {
			category = "Subtraction";
		} else if("wordprob".equalsIgnoreCase(catId)) {
			category = "Word Problems";
		} else if("money".equalsIgnoreCase(catId)) {
			category = "Money";
		} else if("datetime".equalsIgnoreCase(catId)) {
			category = "Date & Time";
		} else if("geometry".equalsIgnoreCase(catId)) {
			category = "Geometry";
		} else if("numbersense".equalsIgnoreCase(catId)) {
			category = "Number Sense";
		} else if("fraction".equalsIgnoreCase(catId)) {
			category = "Fraction";
		} else if("measurement".equalsIgnoreCase(catId)) {
			category = "Measurement";
		} else if("multiplication".equalsIgnoreCase(catId)) {
			category = "Multiplication";
		} else if("division".equalsIgnoreCase(catId)) {
			category = "Division";
		} else if("graph".equalsIgnoreCase(catId)) {
			category = "Graph";
		} else if("language".equalsIgnoreCase(catId)) {
			category = "Language Arts";
		} else if("grammar".equalsIgnoreCase(catId)) {
			category = "Grammar";
		} else if("spelling".equalsIgnoreCase(catId)) {
			category = "Spelling";
		} else if("vocabulary".equalsIgnoreCase(catId)) {
			category = "Vocabulary";
		} else if("reading".equalsIgnoreCase(catId)) {
			category = "Reading Comprehension";
		} else {
			category = "Others";
		}
		
		return category;
	}
	
	/**
	 * Returns the acronym of each question category, given the alphabetic category Id
	 * @param catId
	 * @return
	 */
	public static String getSubjectTypeAcronym(String catId) {
		String category;
		
		// Same id set as getSubjectTypeText; keep both chains in step so each label matches its
		// acronym, and unknown ids give OTH.
		if("addition".equalsIgnoreCase(catId)) {
			category = "ADD";
		} else if("subtraction".equalsIgnoreCase(catId)) {
			category = "SUB";
		} else if("wordprob".equalsIgnoreCase(catId)) {
			category = "WRD";
		} else if("money".equalsIgnoreCase(catId)) {
			category = "MON";
		} else if("datetime".equalsIgnoreCase(catId)) {
			category = "D&T";
		} else if("geometry".equalsIgnoreCase(catId)) {
			category = "GEO";
		} else if("numbersense".equalsIgnoreCase(catId)) {
			category = "NUM";
		} else if("fraction".equalsIgnoreCase(catId)) {
			category = "FRC";
		} else if("measurement".equalsIgnoreCase(catId)) {
			category = "MSR";
		} else if("multiplication".equalsIgnoreCase(catId)) {
			category = "MUL";
		} else if("division".equalsIgnoreCase(catId)) {
			category = "DIV";
		} else if("graph".equalsIgnoreCase(catId)) {
			category = "GPH";
		} else if("language".equalsIgnoreCase(catId)) {
			category = "LANG";
		} else if("grammar".equalsIgnoreCase(catId)) {
			category = "GRAM";
		} else if("spelling".equalsIgnoreCase(catId)) {
			category = "SPEL";
		} else if("vocabulary".equalsIgnoreCase(catId)) {
			category = "VOCA";
		} else if("reading".equalsIgnoreCase(catId)) {
			category = "READ";
		} else {
			category = "OTH";
		}
		
		return category;
	}
	
	/**
	 * Returns the contents of the country-state properties file as a Map
	 * @return
	 */
	public static LinkedHashMap<String, String[]> getCountryStateMap() {
		LinkedHashMap<String, String[]> map = new LinkedHashMap<String, String[]>();
		
		try {
			InputStream rawResource = getContext().getResources().openRawResource(R.raw.country_state);
			LinkedProperties properties = new LinkedProperties();
			properties.load(rawResource);
			rawResource.close();
			
			Enumeration<Object> e = properties.keys();
			while(e.hasMoreElements()) {
				String country = (String) e.nextElement();
				// The regex class [|] matches a literal pipe, so A|B yields [A, B].
				String[] stateArr = properties.getProperty(country).split("[|]");
				// An empty value splits into a single empty string, so a country with no states
				// lists its own name as its only state.
				if(stateArr != null && stateArr.length == 1 && "".equals(stateArr[0])) {
					stateArr[0] = country;
				}
			    map.put(country, stateArr);
			}
		} catch (Resources.NotFoundException e) {
			Log.e("Fendarex", "Did not find raw resource: ", e);
		} catch (IOException e) {
			Log.e("Fendarex", "Failed to open country-state property file", e);
		}
		
		return map;
	}
	
	/**
	 * Returns the number of days available in the questions property file, for the given subject
	 * @return
	 */
	public static short getDayCount(String subjectId) {
		short dayCount = 0;
		
		try {
			InputStream rawResource = getContext().getResources().openRawResource(R.raw.testventure);
			Properties properties = new Properties();
			properties.load(rawResource);
			rawResource.close();
			
			Enumeration<Object> e = properties.keys();
			// Counted with contains, not startsWith, so every key holding this substring anywhere
			// counts as a day; math.day1 and math.day2 give 2.
			String pattern = subjectId + ".day";
			
			while(e.hasMoreElements()) {
				String key = (String) e.nextElement();
				if(key.contains(pattern)) {
					dayCount++;
				}
			}
		} catch (Resources.NotFoundException e) {
			Log.e("Fendarex", "Did not find raw resource: ", e);
		} catch (IOException e) {
			Log.e("Fendarex", "Failed to open TestVenture property file", e);
		}
		
		return dayCount;
	}
	
	/**
	 * Returns the graph legends list for the given subject 
	 * @param subjectId
	 */
	public static List<String> getGraphLegendList(String subjectId) {
		ArrayList<String> list = new ArrayList<String>();
		
		try {
			InputStream rawResource = getContext().getResources().openRawResource(R.raw.testventure);
			LinkedProperties properties = new LinkedProperties();
			properties.load(rawResource);
			rawResource.close();
			
			Enumeration<Object> e = properties.keys();
			String pattern = subjectId + ".category.";
			
			while(e.hasMoreElements()) {
				String key = (String) e.nextElement();
				if(key.contains(pattern)) {
					// The id is the text after the last dot, so math.category.addition gives
					// addition and the entry ADD followed by four tabs and Addition.
					String id = key.substring(key.lastIndexOf('.') + 1);
					String acro = getSubjectTypeAcronym(id);
					String desc = getSubjectTypeText(id);

					list.add(acro + "\t\t\t\t" + desc);
				}
			}
		} catch (Resources.NotFoundException e) {
			Log.e("Fendarex", "Did not find raw resource: ", e);
		} catch (IOException e) {
			Log.e("Fendarex", "Failed to open TestVenture property file", e);
		}
		
		return list;
	}
	
	/**
	 * Returns the list of question categories available for a subject
	 * @return
	 */
	public static List<QuestionCategory> getQuestionCategories(String subjectId, int descFlag) {
		ArrayList<QuestionCategory> list = new ArrayList<QuestionCategory>();
		
		try {
			InputStream rawResource = getContext().getResources().openRawResource(R.raw.testventure);
			LinkedProperties properties = new LinkedProperties();
			properties.load(rawResource);
			rawResource.close();
			
			Enumeration<Object> e = properties.keys();
			String pattern = subjectId + ".category.";
			String id;
			String value;
			String qsid;
			int first_comma_pos;
			int second_comma_pos;
			short sqcnt;
			short mqcnt;
			short cqcnt;
			String desc = null;
			
			while(e.hasMoreElements()) {
				String key = (String) e.nextElement();
				if(key.contains(pattern)) {
					id = key.substring(key.lastIndexOf('.') + 1);
					// descFlag 1 gives the full label, 2 the acronym, and any other value leaves
					// desc null.
					if(descFlag == 1) {
						desc = getSubjectTypeText(id);
					} else if(descFlag == 2) {
						desc = getSubjectTypeAcronym(id);
					}
					value = properties.getProperty(key);
					// The value must hold exactly four comma-separated fields, qsid then three
					// short counts; qs1,10,5,3 gives qsid qs1 and counts 10, 5 and 3.
					first_comma_pos = value.indexOf(',');
					second_comma_pos = value.indexOf(',', first_comma_pos + 1);
					qsid = value.substring(0, first_comma_pos);
					sqcnt = Short.parseShort(value.substring(first_comma_pos + 1, second_comma_pos));
					// The third count ends at the last comma, so extra commas or fewer fields make
					// the substring or parseShort calls throw.
					mqcnt = Short.parseShort(value.substring(second_comma_pos + 1, value.lastIndexOf(',')));
					cqcnt = Short.parseShort(value.substring(value.lastIndexOf(',') + 1));
					QuestionCategory qcat = new QuestionCategory(id, desc, qsid, sqcnt, mqcnt, cqcnt);
					list.add(qcat);
				}
			}
		} catch (Resources.NotFoundException e) {
			Log.e("Fendarex", "Did not find raw resource: ", e);
		} catch (IOException e) {
			Log.e("Fendarex", "Failed to open TestVenture property file", e);
		}
		
		return list;
	}
	
	/**
	 * Returns a random number within a range, excluding the given numbers
	 * @param rnd
	 * @param start
	 * @param end
	 * @param exclude
	 * @return
	 */
	public static int getRandomWithExclusion(Random rnd, int start, int end, int... exclude) {
	    // Exclusions must be distinct, sorted ascending and inside the range; it draws from the
	    // range minus the excluded count and shifts past each excluded value it reaches. With
	    // start 1, end 5 and exclude 2 and 4, draws 1, 2, 3 map to 1, 3, 5.
	    int random = start + rnd.nextInt(end - start + 1 - exclude.length);
	    for (int ex : exclude) {
	        if (random < ex) {
	            break;
	        }
	        random++;
	    }
	    return random;
	}
	
	/**
	 * Converts the given Set to a sorted array of int
	 * @param list
	 * @return
	 */
	public static int[] toIntArray(TreeSet<Integer> list) {
	    // TreeSet iterates in ascending order, so {5, 1, 3} becomes [1, 3, 5].
	    int[] ret = new int[list.size()];
	    int i = 0;
	    for (Integer e : list)  
	    	ret[i++] = e.intValue();
	    return ret;
	}
	
	/**
	 * Returns whether the device has low screen density
	 * @return
	 */
	public static boolean isLowDensity() {
		// Assumes the Activity's Application object is a TestVentureAppContext; otherwise the cast
		// throws.
		return ((TestVentureAppContext) _context.getApplication()).isLowDensity();
	}
	
	/**
	 * Returns the display height
	 * @return
	 */
	public static int getDisplayHeight() {
		return TestVentureAppContext.getDisplayHeight();
	}
	
	/**
	 * Returns the display width
	 * @return
	 */
	public static int getDisplayWidth() {
		return TestVentureAppContext.getDisplayWidth();
	}
	
	/**
	 * Returns the worksheet display width
	 * @return
	 */
	public static int getWorksheetDisplayWidth() {
		// In fragment mode the worksheet takes a quarter of the screen, so a 1280 wide display
		// gives 320.
		float multFactor = 1.0f;
		if(TestVentureAppContext.isWorksheetInFragment()) {
			multFactor = 1/4f;
		}
		return (int) (TestVentureAppContext.getDisplayWidth() * multFactor);
	}
	
	/**
	 * Returns the Gravity value corresponding to the given alignment text
	 * @param align
	 * @return
	 */
	public static int getAlign(String align) {
		// Null or unrecognized text falls back to LEFT.
		int ret = Gravity.LEFT;
		if("right".equalsIgnoreCase(align)) {
			ret = Gravity.RIGHT;
		} else if("center".equalsIgnoreCase(align)) {
			ret = Gravity.CENTER;
		}
		
		return ret;
	}
	
	 /** 
	  * This method converts dp unit to equivalent pixels, depending on device density.
	  *  
	  * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
	  * @return An int value to represent px equivalent to dp depending on device density
	  */ 
	 public static int getPxFromDp(int dp) { 
	     DisplayMetrics displayMetrics = _context.getResources().getDisplayMetrics();
	     // Adding 0.5 before truncating rounds positive values to the nearest pixel; 3 dp at
	     // density 1.5 gives 4.5 + 0.5, so 5.
	     return (int) (dp * displayMetrics.density + 0.5); 
	 } 
	 
	 /** 
	  * This method converts device specific pixels to density independent pixels.
	  *  
	  * @param px A value in px (pixels) unit. Which we need to convert into dp
	  * @return A float value to represent dp equivalent to px value
	  */ 
	 public static float getDpFromPx(float px) { 
	     DisplayMetrics displayMetrics = _context.getResources().getDisplayMetrics();
	     // densityDpi over 160 is the scale relative to the baseline density; at 240 dpi, 30 px
	     // gives 20 dp.
	     return px / (displayMetrics.densityDpi / 160f); 
	 } 
	 
	 /**
	  * Returns the actual pixel value based on the device density
	  * @param size
	  * @return
	  */
	 public static int getDeviceSpecificPX(int size) {
		 // Stays 0 if the density matches none of the five listed buckets.
		 int sizeInDevice = 0;
		 
		 TestVentureAppContext.ScreenDensity density = TestVentureAppContext.getScreenDensity();
		 if(density == TestVentureAppContext.ScreenDensity.LDPI) {
			 // Scales relative to MDPI and truncates; size 10 gives 7 at LDPI, 15 at HDPI, 20 at
			 // XHDPI.
			 sizeInDevice = (int) (size * 0.75);
		 } else if(density == TestVentureAppContext.ScreenDensity.MDPI) {
			 sizeInDevice = size;
		 } else if(density == TestVentureAppContext.ScreenDensity.HDPI) {
			 sizeInDevice = (int) (size * 1.5);
		 } else if(density == TestVentureAppContext.ScreenDensity.XHDPI) {
			 sizeInDevice = size * 2;
		 } else if(density == TestVentureAppContext.ScreenDensity.XXHDPI) {
			 sizeInDevice = size * 3;
		 }
		 
		 return sizeInDevice;
	 }
	 
	 /**
	  * Formats the given number of seconds in UTC using the given date format
	  * @param seconds
	  * @param format
	  * @return
	  */
	 public static String getFormattedTimeFromSeconds(int seconds, String format) {
		 // UTC keeps a duration from gaining the device's offset; 125 seconds with mm:ss formats
		 // as 02:05.
		 TimeZone tz = TimeZone.getTimeZone("UTC");
		 SimpleDateFormat df = new SimpleDateFormat(format, Locale.US);
		 df.setTimeZone(tz);
		 return df.format(new Date(seconds * 1000));
	 }
	 
	 public static void fetchComparativeResult() throws Exception {
		 String country = null;
		 String state = null;
		 String grade = null;
	 
		 SharedPreferences preferences = _context.getSharedPreferences(TestVentureConstants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
		 // -1 is the default when no student is stored, and only positive ids lead to a database
		 // read or a download.
		 long studentId = preferences.getLong("student_id", -1);
		 
		 if(studentId > 0) {
			 StudentDAO studentDAO = new StudentDAO(_context);
			 try {
				 studentDAO.open();
				 Student student = studentDAO.getStudent(studentId);
				 if(student != null) {
					 country = student.getCountry();
					 state = student.getState();
					 grade = student.getGrade();
				 }
			 } finally {
				 if(studentDAO != null) {
					 studentDAO.close();
				 }
			 }
		 }
		 
		 // Refetch when there is no data, it is older than a week, or a student was loaded and its region/grade changed
		 if(TestVentureAppContext.getCompData().isCompDataEmpty() ||
				 new Date().getTime() - TestVentureAppContext.getCompData().getLastCompDataFetched().getTime() > DateUtils.WEEK_IN_MILLIS ||
				 (grade != null && (!grade.equalsIgnoreCase(TestVentureAppContext.getCompData().getGrade()) ||
				 !country.equalsIgnoreCase(TestVentureAppContext.getCompData().getCountry()) || 
				 (TestVentureAppContext.getCompData().getState() != null && !state.equalsIgnoreCase(TestVentureAppContext.getCompData().getState()))))) {
			 // Expected response: h, lines are headers; c, and s, lines open a country or state
			 // section whose last field is the subject; other lines are name,value rows for the
			 // open section.
			 String line;
			 String[] elemArr;
			 BufferedReader reader = null;
			 int region = 0;
			 String subject = null;
			 boolean countryFlag = false;
			 boolean stateFlag = false;
			 
			 if(studentId > 0) {
				 try {
					 HttpURLConnection con = getConnection();
					 
					 if(con == null) {
						 throw new Exception("Unable to fetch data. Check the internet connection.");
					 }
					 
					 reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
					 // Country rows are matched on country and grade, state rows on country, state
					 // and grade.
					 String searchStr1 = country + "," + grade;
					 String searchStr2 = country + "," + state + "," + grade;
					 Set<String> keySet;
					 keySet = TestVentureAppContext.getCompData().getCompDataCountry().keySet();
					 // Removing every key through the key set view empties the backing map, so old
					 // comparison values do not survive a refetch.
					 keySet.removeAll(keySet);
					 keySet = TestVentureAppContext.getCompData().getCompDataState().keySet();
					 keySet.removeAll(keySet);
					 while((line = reader.readLine()) != null) {
						 if(line.startsWith("h,")) {
							 // header line, skipped
						 } else if(line.startsWith("c,")) {
							 if(line.contains(searchStr1)) {
								 region = 1;
								 countryFlag = true;
								 TestVentureAppContext.getCompData().setCountry(country);
								 TestVentureAppContext.getCompData().setState(state);
								 TestVentureAppContext.getCompData().setGrade(grade);
								 // Only a country match refreshes the fetch time, which drives the
								 // one-week refetch rule above.
								 TestVentureAppContext.getCompData().setLastCompDataFetched(new Date());
								 subject = line.substring(line.lastIndexOf(",") + 1);
							 } else {
								 // A non-matching section header sets region to 0, so its rows are
								 // skipped until a matching header appears.
								 region = 0;
							 }
						 } else if(line.startsWith("s,")) {
							 if(line.contains(searchStr2)) {
								 region = 2;
								 stateFlag = true;
								 TestVentureAppContext.getCompData().setCountry(country);
								 TestVentureAppContext.getCompData().setState(state);
								 TestVentureAppContext.getCompData().setGrade(grade);
								 subject = line.substring(line.lastIndexOf(",") + 1);
							 } else {
								 region = 0;
							 }
						 } else {
							 if(region == 1) {
								 elemArr = line.split(",");
								 HashMap<String, Integer> compDataCountry = TestVentureAppContext.getCompData().getCompDataCountry();
								 // A row such as addition,75 under subject math is stored as
								 // math.addition mapped to 75; the value must be an integer or
								 // valueOf throws.
								 compDataCountry.put(subject + "." + elemArr[0], Integer.valueOf(elemArr[1]));
							 } else if(region == 2) {
								 elemArr = line.split(",");
								 HashMap<String, Integer> compDataState = TestVentureAppContext.getCompData().getCompDataState();
								 compDataState.put(subject + "." + elemArr[0], Integer.valueOf(elemArr[1]));
							 }
						 }
					 }//~ while
					 
					 // When the country matched but no state section did, the state map is emptied
					 // again so no partial state data remains.
					 if(countryFlag && !stateFlag) {
						 keySet = TestVentureAppContext.getCompData().getCompDataState().keySet();
						 keySet.removeAll(keySet);
					 }
				 } finally {
					 // The reader is closed even if reading or parsing throws; a close failure is
					 // only logged so the original exception still propagates.
					 if(reader != null) {
						 try {
							 reader.close();
						 } catch (IOException e) {
							 Log.e("Fendarex", "Error occurred while closing comparative data read", e);
						 }
					 }
				 }
			 }
		 }
	 }
	 
	 /**
	  * Returns a connection object for the comparative data download
	  * @return
	  * @throws Exception
	  */
	 private static HttpURLConnection getConnection() throws Exception {
		 // The endpoint comes from the comp_data_url property; if it is missing, new URL(null)
		 // throws.
		 URL url = new URL(getProperties("comp_data_url"));
		 // setFollowRedirects is static and applies to every HttpURLConnection opened afterwards,
		 // so a redirect response fails the OK check below.
		 HttpURLConnection.setFollowRedirects(false);
		 HttpURLConnection con = (HttpURLConnection) url.openConnection();
		 // Only the connect phase is bounded to five seconds; reads have no timeout set.
		 con.setConnectTimeout(5000);
		 // getResponseCode sends the request, so network errors surface here as exceptions.
		 if(con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			 throw new Exception("HTTP response is unsuccessful.");
		 }
		 return con;
	 }
	 
	 /**
	  * Returns the cache dir
	  * @return
	  */
	 public static File getCacheDir() {
		 return _context.getCacheDir();
	 }
	 
	 /**
	  * Returns true if the app represented by the given URI is installed, false otherwise
	  * @param uri
	  * @return
	  */
	 public static boolean isAppInstalled(String uri) {
		 PackageManager pm = _context.getPackageManager();
		 boolean app_installed = false;
		 try {
			 // The argument is used as a package name; NameNotFoundException is the only signal
			 // that it is not installed.
			 pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			 app_installed = true;
		 } catch(PackageManager.NameNotFoundException e) {
			 app_installed = false;
		 }
		 return app_installed;
	 }
}
