package com.googlecode.android.widgets.DateSlider;

import android.content.Context;

import java.util.Calendar;

/**
 * Replacement for the DateSlider library's AlternativeDateSlider (not on Maven Central): the day
 * picker of DateSlider.
 */
public class AlternativeDateSlider extends DateSlider {

	public AlternativeDateSlider(Context context, OnDateSetListener listener, Calendar initialTime, Calendar minTime, Calendar maxTime, String title) {
		super(context, listener, initialTime, minTime, maxTime, title);
	}
}
