package com.fendarex.education.workbook.demo.main;

import java.util.Date;
import java.util.HashMap;

/**
 * Comparison counts keyed by string for the country and the state, plus the times they were last
 * fetched and uploaded.
 */
public class ComparativeAnalyzerData {
	private String  country = null;
	private String  state = null;
	private String grade = null;
	private HashMap<String, Integer> compDataCountry = new HashMap<String, Integer>();
	private HashMap<String, Integer> compDataState = new HashMap<String, Integer>();
	/**
	 * Starts at construction time. The upload time starts null until it is set.
	 */
	private Date lastCompDataFetched = new Date();
	private Date lastCompDataUploaded = null;
	
	/**
	 * Only the country map decides emptiness. A filled state map with an empty country map still
	 * reports empty.
	 */
	public boolean isCompDataEmpty() {
		boolean retResult = true;
		if(this.compDataCountry.size() > 0) {
			retResult = false;
		}
		return retResult;
	}
	public String getCountry() {
		return country;
	}
	public String getState() {
		return state;
	}
	public String getGrade() {
		return grade;
	}
	public HashMap<String, Integer> getCompDataCountry() {
		return compDataCountry;
	}
	public HashMap<String, Integer> getCompDataState() {
		return compDataState;
	}
	public Date getLastCompDataFetched() {
		return lastCompDataFetched;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public void setCompDataCountry(HashMap<String, Integer> compDataCountry) {
		this.compDataCountry = compDataCountry;
	}
	public void setCompDataState(HashMap<String, Integer> compDataState) {
		this.compDataState = compDataState;
	}
	public void setLastCompDataFetched(Date lastCompDataFetched) {
		this.lastCompDataFetched = lastCompDataFetched;
	}
	public Date getLastCompDataUploaded() {
		return lastCompDataUploaded;
	}
	public void setLastCompDataUploaded(Date lastCompDataUploaded) {
		this.lastCompDataUploaded = lastCompDataUploaded;
	}
	

}
