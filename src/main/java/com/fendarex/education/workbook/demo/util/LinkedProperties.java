/*
 * put records each new key in orderedKeys before storing it, and keys() enumerates that set
 * instead of the hash table.
 */
package com.fendarex.education.workbook.demo.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Properties;

/**
 * A {@link Properties} whose keys() keep the order in which the file lists them, so that
 * countries, categories, chart axes and the legend follow the file.
 */
public class LinkedProperties extends Properties {
	private static final long serialVersionUID = 1L;
	/**
	 * A key put twice keeps its first place, since LinkedHashSet ignores the repeat.
	 */
	private final LinkedHashSet<Object> orderedKeys = new LinkedHashSet<Object>();

	@Override
	public synchronized Object put(Object key, Object value) {
		orderedKeys.add(key);
		return super.put(key, value);
	}

	@Override
	public synchronized Enumeration<Object> keys() {
		return Collections.enumeration(orderedKeys);
	}
}
