/*
 * Html.fromHtml calls handleTag for each tag it does not handle, with output holding the text so
 * far. The opening call records where the tag's text starts, and the closing call spans from there
 * to the current end. Only one start is kept, so nested tags share the latest opening position.
 */
package com.ml.searchview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * Tags that Html.fromHtml leaves alone before API 24: span text keeps the notice's text colour,
 * and del/s text is struck through.
 */
public class CustomTagHandler implements Html.TagHandler {

	private final int textColor;
	private int start;

	/**
	 * Only the default colour is kept; state colours and the context go unused.
	 */
	public CustomTagHandler(Context context, ColorStateList textColors) {
		this.textColor = textColors.getDefaultColor();
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (opening) {
			// Recorded for every opening tag, including tags no closing branch handles.
			start = output.length();
		} else if (tag.equalsIgnoreCase("span")) {
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either end out of the span.
			output.setSpan(new ForegroundColorSpan(textColor), start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (tag.equalsIgnoreCase("del") || tag.equalsIgnoreCase("s")) {
			output.setSpan(new StrikethroughSpan(), start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
