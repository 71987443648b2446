package com.googlecode.android.widgets.DateSlider;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * Replacement for the DateSlider library (not on Maven Central): a dialog in which the user picks
 * a day, handed to the listener when the OK button is pressed.
 */
public class DateSlider extends Dialog {

	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selectedDate);
	}

	protected final DatePicker picker;

	public DateSlider(Context context, final OnDateSetListener listener, Calendar initialTime, Calendar minTime, Calendar maxTime, String title) {
		super(context);
		setTitle(title);
		picker = new DatePicker(context);
		Calendar initial = (initialTime == null) ? Calendar.getInstance() : initialTime;
		picker.init(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH), null);
		if (minTime != null) picker.setMinDate(minTime.getTimeInMillis());
		if (maxTime != null) picker.setMaxDate(maxTime.getTimeInMillis());
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar date = Calendar.getInstance();
				date.clear();
				date.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
				listener.onDateSet(DateSlider.this, date);
				dismiss();
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(picker);
		layout.addView(ok);
		setContentView(layout);
	}
}
