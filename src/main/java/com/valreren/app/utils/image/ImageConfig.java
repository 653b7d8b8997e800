/*
 * Holds the display options for one image (rounded or not, stroke colour, default image) and turns
 * them into a string key through getHash.
 */
package com.valreren.app.utils.image;

import com.valreren.app.R;

public class ImageConfig {
	boolean rounded;
	int roundedStrokeColor;
	Integer defaultImage;

	public ImageConfig(boolean rounded, Integer roundedStrokeColor, Integer defaultImage){
		this.rounded = rounded;
		// A null stroke colour falls back to the R.color.stroke_color resource id, so the field
		// always holds a value.
		this.roundedStrokeColor = roundedStrokeColor == null ? R.color.stroke_color : roundedStrokeColor;
		this.defaultImage = defaultImage;
	}

	public boolean isRounded() {
		return rounded;
	}

	public void setRounded(boolean rounded) {
		this.rounded = rounded;
	}

	public int getRoundedStrokeColor() {
		return roundedStrokeColor;
	}

	public void setRoundedStrokeColor(int roundedStrokeColor) {
		this.roundedStrokeColor = roundedStrokeColor;
	}

	public Integer getDefaultImage() {
		return defaultImage;
	}

	public void setDefaultImage(int defaultImage) {
		this.defaultImage = defaultImage;
	}

	public String getHash() {
		// Every field goes into the key, so configs that differ in any option get different keys.
		// For example, no default image, rounded true and colour 5 give
		// "config_null_rounded_true_rounded_stroke_color_5".
		return "config_" + defaultImage + "_rounded_" + rounded + "_rounded_stroke_color_" + roundedStrokeColor;
	}

}
