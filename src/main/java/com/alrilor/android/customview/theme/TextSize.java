/*
 * Maps a string to one of three text-size constants, each holding its own name and a size index.
 * Any name not found falls back to NORMAL.
 */
package com.alrilor.android.customview.theme;

import java.util.HashMap;
import java.util.Map;

public enum TextSize {
	NORMAL("NORMAL", 0),
	BIG ("BIG", 1),
	BIGGER("BIGGER",2);
	
	private String name;
	private int size;
	
	private TextSize(String name, int size) {
		this.name = name;
		this.size = size;
	}
	
	private static final Map<String, TextSize> LOOKUP = new HashMap<String, TextSize>();
	
	static {
	    for(TextSize s : values()) {
	        // The key is the enum constant's own name, which matches each stored name field.
	        LOOKUP.put(s.name(), s);
	    }
	}
	 
	/**
	 * Returns NORMAL for null or unmatched input, so callers never get null; for example
	 * find("HUGE") gives NORMAL.
	 */
	public static TextSize find(String name) {
		TextSize ts = LOOKUP.get(name);
	    if (ts != null) {
	    	return ts;
	    }
	    return NORMAL;
	}
	
	@Override
	public String toString() {
		return "name: " +name +"  size: "+size;
	}
	
	public static void main(String[] args) {
		TextSize size = TextSize.find("BIG");
		System.out.println(size);
	}
}
