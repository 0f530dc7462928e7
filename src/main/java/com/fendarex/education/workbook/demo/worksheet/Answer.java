/*
 * Holds one expected answer and the learner's given answer, and grades them with validate
 * according to the type and the matching options. SINGLE compares one value, MULTI accepts any of
 * several "|"-separated alternatives, and LIST scores each comma-separated item separately.
 * validate stores success, failed and unattempted counts that the getters and getValue read
 * afterwards, so those reflect only the most recent call.
 */
package com.fendarex.education.workbook.demo.worksheet;

import java.util.Arrays;
import java.util.List;

public class Answer {

	private int id = 0;
	private String value = null;
	private String givenValue = null;
	private boolean ignoreSpace = false;
	private boolean caseSensitive = false;
	/**
	 * Default true, so setGivenValue trims unless this is turned off. The constructor stores its
	 * givenValue without trimming.
	 */
	private boolean trimEnabled = true;
	private Type type = Type.SINGLE;
	private int successCount = 0;
	private int failedCount = 0;
	private int unattemptedCount = 0;

	public static enum Type {
		SINGLE, MULTI, LIST
	}

	public static enum Result {
		SUCCESS, FAILED, PARTIAL, UNATTEMPTED
	}

	public Answer(int id, String value, String givenValue) {
		this.id = id;
		this.value = value;
		this.givenValue = givenValue;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * For MULTI, returns the given value after a successful validate, and otherwise the first
	 * alternative: value "4|four" with no match returns "4". Other types return value unchanged.
	 */
	public String getValue() {
		String retValue = this.value;
		if (this.type == Type.MULTI) {
			if (this.successCount > 0) {
				retValue = this.givenValue;
			} else {
				retValue = this.value.split("[|]")[0];
			}
		}
		return retValue;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getGivenValue() {
		return givenValue;
	}

	public void setGivenValue(String givenValue) {
		if (givenValue != null) {
			if (this.trimEnabled) {
				this.givenValue = givenValue.trim();
			} else {
				this.givenValue = givenValue;
			}
		} else {
			this.givenValue = null;
		}
	}

	public boolean isIgnoreSpace() {
		return ignoreSpace;
	}

	public void setIgnoreSpace(boolean ignoreSpace) {
		this.ignoreSpace = ignoreSpace;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public boolean isTrimEnabled() {
		return trimEnabled;
	}

	public void setTrimEnabled(boolean trimEnabled) {
		this.trimEnabled = trimEnabled;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public int getFailedCount() {
		return failedCount;
	}

	public int getUnattemptedCount() {
		return unattemptedCount;
	}

	public Result validate() {
		this.successCount = 0;
		this.failedCount = 0;
		this.unattemptedCount = 0;
		Result result = Result.FAILED;

		// A null or empty given value counts as unattempted without any comparison. For LIST every
		// expected item counts, so "2,4,6" gives three.
		if (this.givenValue == null || "".equals(this.givenValue)) {
			result = Result.UNATTEMPTED;
			switch (this.type) {
			case SINGLE:
				this.unattemptedCount++;
				break;
			case MULTI:
				this.unattemptedCount++;
				break;
			case LIST:
				List<String> valueList = Arrays.asList(this.value.split(","));
				this.unattemptedCount = valueList.size();
				break;
			default:
				break;
			}
		} else {
			String modifiedValue = this.value;
			String modifiedGivenValue = this.givenValue;
			// ignoreSpace strips all whitespace, including inside the strings, not just at the
			// ends. Without it, a LIST answer "2, 4" yields the item " 4", which does not match
			// "4".
			if (this.ignoreSpace) {
				modifiedValue = this.value.replaceAll("\\s", "");
				modifiedGivenValue = this.givenValue.replaceAll("\\s", "");
			}
			if (!this.caseSensitive) {
				modifiedValue = modifiedValue.toLowerCase();
				modifiedGivenValue = modifiedGivenValue.toLowerCase();
			}
			switch (this.type) {
			case SINGLE:
				if (modifiedGivenValue.equals(modifiedValue)) {
					result = Result.SUCCESS;
					this.successCount++;
				} else {
					result = Result.FAILED;
					this.failedCount++;
				}
				break;
			case MULTI:
				String[] validAnswerArray = modifiedValue.split("[|]");
				if (Arrays.asList(validAnswerArray).contains(modifiedGivenValue)) {
					result = Result.SUCCESS;
					this.successCount++;
				} else {
					result = Result.FAILED;
					this.failedCount++;
				}
				break;
			case LIST:
				List<String> modifiedValueList = Arrays.asList(modifiedValue.split(","));
				List<String> modifiedGivenValueList = Arrays.asList(modifiedGivenValue.split(","));
				// Each given item is only checked for membership, so repeats count again. Expected
				// "2,4,6" with given "2,2" gives two successes and one unattempted, hence SUCCESS.
				for (int i = 0; i < modifiedGivenValueList.size(); i++) {
					if (modifiedValueList.contains(modifiedGivenValueList.get(i))) {
						this.successCount++;
					} else {
						this.failedCount++;
					}
				}
				// Expected items not covered by a success or failure. "2,4,6" with given "2,5"
				// gives 1, 1 and 1, hence PARTIAL. Clamped at zero when more items are given than
				// expected, e.g. four given against two expected.
				this.unattemptedCount = modifiedValueList.size() - this.successCount - this.failedCount;
				if (this.unattemptedCount < 0) {
					this.unattemptedCount = 0;
				}
				if (this.successCount > 0) {
					if (this.failedCount > 0) {
						result = Result.PARTIAL;
					} else {
						result = Result.SUCCESS;
					}
				} else {
					if (this.failedCount > 0) {
						result = Result.FAILED;
					} else {
						// Reached when the given value splits into no items, such as a value made
						// only of commas, since split drops trailing empty strings.
						result = Result.UNATTEMPTED;
					}
				}
				break;
			default:
				break;
			}
		}
		return result;
	}
}
