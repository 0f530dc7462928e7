package com.fendarex.education.workbook.demo.util.keyboard;

/**
 * Keyboard key pressed interface
 *
 */
public interface KeyboardInterface {

	// Event triggered when key pressed
	public void onKeyPressed(String key, Keyboard.KEY_TYPE type);
}
