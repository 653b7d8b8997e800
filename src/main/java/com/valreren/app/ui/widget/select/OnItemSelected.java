package com.valreren.app.ui.widget.select;

/**
 * Called by ListSelectableView when a row is picked; key is the row's key, or
 * "HashMapAdapter.default_value" for the "all" row.
 */
public interface OnItemSelected {
	void selected(boolean firstSelect, String key);
}
