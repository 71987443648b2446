/*
 * Static helpers that build and show styled dialogs: message and list dialogs, two date pickers
 * and dialogs with a column of buttons. Each path first calls a prepare helper. That helper makes
 * a titleless, cancelable dialog with a transparent window, inflates a layout, sets the title and
 * picks an icon from type 0 to 7. The caller then adds content and shows the dialog. Overloads
 * that take resource ids resolve them to strings and delegate to the String versions. The calendar
 * picker keeps the tapped date in static fields that are reset on each showCalendar call.
 */
package az.myapps.monde.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CalendarView.OnDateChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import az.myapps.monde.R;

import com.googlecode.android.widgets.DateSlider.AlternativeDateSlider;
import com.googlecode.android.widgets.DateSlider.DateSlider;
import com.googlecode.android.widgets.DateSlider.DateSlider.OnDateSetListener;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

public class CustomDialog {
	/**
	 * Holds the last tapped day, with a 1-based month, or -1 until a day is tapped. These fields
	 * are static and shared, so opening a second calendar resets the first one's pick.
	 */
	static int selectedDay;
	static int selectedMonth;
	static int selectedYear;
	public static void show(int type, String title, Context ctx) {
		CustomDialog.show(type, title,null,null,null,ctx);
	}
	public static void show(int type, int title, Context ctx) {
		CustomDialog.show(type, ctx.getResources().getString(title), null, null, null, ctx);
	}
	public static void show(int type, String title, String message, Context ctx) {
		CustomDialog.show(type, title,message,null,null,ctx);
	}
	public static void show(int type, int title, int message, Context ctx) {
		CustomDialog.show(type, ctx.getResources().getString(title), ctx.getResources().getString(message), null, null, ctx);
	}
	public static void show(int type, String title, String[] items, OnItemClickListener listener, Context ctx) {
		CustomDialog.show(type, title,null,items,listener,ctx);
	}
	public static void show(int type, int title, int items, OnItemClickListener listener, Context ctx) {
		CustomDialog.show(type, ctx.getResources().getString(title), null, ctx.getResources().getStringArray(items),listener, ctx);
	}
	/**
	 * The message view is revealed only for a non-null message, and the list is filled only for
	 * non-null items. Tapping a row dismisses the dialog and then forwards the tap to the
	 * listener.
	 */
	public static void show(int type, String title, String message, String[] items, final OnItemClickListener listener, Context ctx) {
		final Dialog dialog = prepare(type, title,ctx);
		TextView text;
		if(message!=null){
			text = (TextView) dialog.findViewById(R.id.message);
			text.setText(message);
			text.setVisibility(View.VISIBLE);
		}
		if(items!=null){
			ListView lv = (ListView) dialog.findViewById(R.id.list);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
					R.layout.dialog_row, R.id.text, items);
			setListener(lv, listener, dialog);
			lv.setAdapter(adapter);
		}

		dialog.show();
	}
	public static void show(int type, int title, int message, int items, OnItemClickListener listener, Context ctx) {
		CustomDialog.show(type, ctx.getResources().getString(title), ctx.getResources().getString(message), ctx.getResources().getStringArray(items),listener, ctx);
	}
	/**
	 * message must be non-null because its length is read. The listener always receives a null
	 * view and a 1-based month.
	 */
	public static void showCalendar(String title, String message, Date date, final CalendarView.OnDateChangeListener listener, Context ctx){
		// -1 means no day was tapped, so OK falls back to the date given, or today without one.
		selectedDay=-1; selectedMonth=-1; selectedYear=-1;
		final Dialog dialog = prepareCalendar(title, ctx);
		TextView text=(TextView)dialog.findViewById(R.id.message);
		if(message.length()==0){
			text.setVisibility(View.GONE);
		}
		else{
			text.setText(message);
			text.setVisibility(View.VISIBLE);
		}
		CalendarView cal = (CalendarView)dialog.findViewById(R.id.cal);
		cal.setShowWeekNumber(false);
		if(date!=null){
			cal.setDate(date.getTime());
		}
		cal.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				selectedDay=dayOfMonth;
				// CalendarView months are 0-based. Adding 1 makes month index 2 arrive as 3, which
				// matches the fallback branch below.
				selectedMonth=month+1;
				selectedYear=year;
			}
		});
		Button bOK=(Button)dialog.findViewById(R.id.bOK);
		bOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no tap, OK reports the given date, or the current time when date is null.
				// It also adds 1 to Calendar.MONTH.
				if(selectedDay<0){
					final Calendar calendar = Calendar.getInstance();
					if(date!=null) calendar.setTime(date);
					listener.onSelectedDayChange(null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1,
							calendar.get(Calendar.DAY_OF_MONTH));
					dialog.dismiss();
				}
				else{
					listener.onSelectedDayChange(null, selectedYear,selectedMonth,selectedDay);
					dialog.dismiss();
				}
			}
		});
		// Reflection reads CalendarView's private mMonthName field to recolor the month header. If
		// the field is absent or unreadable, the stack trace is printed and the dialog is still
		// shown.
		try {
			Field monthTV = cal.getClass().getDeclaredField("mMonthName");
			monthTV.setAccessible(true);
			TextView tvv;
			try {
				tvv = (TextView) monthTV.get(cal);
				tvv.setTextColor(ctx.getResources().getColor(R.color.monde_blue));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		dialog.show();
	}
	/**
	 * Uses a slider instead of a calendar. It opens on the fixed start date built in c and reports
	 * the chosen day as showCalendar does, with a null view and a 1-based month.
	 */
	public static void showCalendar2(String title, final OnDateChangeListener listener, Context ctx){
		Calendar c=Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH,0);
		c.set(Calendar.YEAR,2000);
		AlternativeDateSlider dateSlider = new AlternativeDateSlider(ctx, new OnDateSetListener() {
			@Override
			public void onDateSet(DateSlider slider, Calendar date)
			{
				listener.onSelectedDayChange(null, date.get(Calendar.YEAR), date.get(Calendar.MONTH)+1,
						date.get(Calendar.DAY_OF_MONTH));
			}
		}, c, null, null, title);
		dateSlider.show();
	}
	/**
	 * With an empty captions array, the dialog is built but never shown. message must be non-null
	 * because prepareButtons reads its length.
	 */
	public static void showButtons(int type, String title, String message, final String[] captions, 
			final OnItemClickListener listener, Context ctx) {
		final Dialog dialog = prepareButtons(type, title,message,ctx);
		if(captions.length!=0){
			final LinearLayout root=(LinearLayout)dialog.findViewById(R.id.root);
			for(int i=0;i<captions.length;i++){
				final Button b = 
						(Button) LayoutInflater.from(ctx).inflate(R.layout.button, null);
				b.setText(captions[i]);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// setMargins takes pixels, so the 20 gap between buttons is not scaled for screen
				// density.
				params.setMargins(0,20,0,0);
				b.setLayoutParams(params);
				// Copies i so that each click handler keeps its own position. The index is passed
				// as both position and id, and the listener runs before the dialog is dismissed.
				final int index=i;
				b.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onItemClick(null, b, index, index);
						dialog.dismiss();
					}
				});
				root.addView(b);
			}
			dialog.show();
		}
	}
	/**
	 * Passes an empty message, which prepareButtons hides.
	 */
	public static void showButtons(int type, String title, final String[] captions, 
			final OnItemClickListener listener, Context ctx) {
		CustomDialog.showButtons(type, title, "", captions, listener, ctx);
	}
	public static void showButtons(int type, String title, final int[] captions, 
			final OnItemClickListener listener, Context ctx) {
		// Resolves each resource id in order, so a caption's position matches the index later
		// reported on click.
		String[] capts=new String[captions.length];
		for(int i=0; i<captions.length;i++){
			capts[i]=ctx.getResources().getString(captions[i]);
		}
		CustomDialog.showButtons(type, title, capts, listener, ctx);
	}

	/**
	 * Dismisses before forwarding, so the listener can open another dialog without this one still
	 * on screen.
	 */
	private static void setListener(ListView lv, final OnItemClickListener listener,
			final Dialog dialog) {
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				dialog.dismiss();
				listener.onItemClick(l, v, position, id);
			}
		});
	}
	/**
	 * Type values 0 to 7 each pick a title icon, and any other value leaves the title without one.
	 * The message view is cleared and hidden here, and show reveals it only when a message is
	 * given.
	 */
	private static Dialog prepare(int type, String title, Context ctx) {
		final Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_list);
		TextView text = (TextView) dialog.findViewById(R.id.title);
		text.setText(title);
		if (type == 0) {
			text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_info,
					0, 0, 0);
		} else if (type == 1) {
			text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_lang,
					0, 0, 0);
		} else if (type == 2) {
			text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_county,
					0, 0, 0);
		} else if (type == 3) {
			text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_car_type,
					0, 0, 0);
		} else if (type == 4) {
			text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_status,
					0, 0, 0);
		} else if (type == 5) {
			text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_cal,
					0, 0, 0);
		} else if (type == 6) {
			text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_ok,
					0, 0, 0);
		} else if (type == 7) {
			text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_error,
					0, 0, 0);
		}
		text=(TextView)dialog.findViewById(R.id.message);
		text.setText("");
		text.setVisibility(View.GONE);
		return dialog;
	}
	/**
	 * Always uses the calendar icon and ignores the type value. The message view starts hidden,
	 * and showCalendar shows it again for a non-empty message.
	 */
	private static Dialog prepareCalendar(String title, Context ctx) {
		final Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_calendar);
		TextView text = (TextView) dialog.findViewById(R.id.title);
		text.setText(title);
		text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_cal,0, 0, 0);
		text=(TextView)dialog.findViewById(R.id.message);
		text.setText("");
		text.setVisibility(View.GONE);
		return dialog;
	}
	/**
	 * Uses the same icon mapping as prepare, but sets the message here and hides it when it is
	 * empty.
	 */
	private static Dialog prepareButtons(int type, String title, String message, Context ctx) {
		final Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.dialog_buttons);
		TextView text = (TextView) dialog.findViewById(R.id.title);
		text.setText(title);
		if (type == 0) {
			text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_info,
					0, 0, 0);
		} else if (type == 1) {
			text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_lang,
					0, 0, 0);
		} else if (type == 2) {
			text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_county,
					0, 0, 0);
		} else if (type == 3) {
			text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_car_type,
					0, 0, 0);
		} else if (type == 4) {
			text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_status,
					0, 0, 0);
		} else if (type == 5) {
			text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_cal,
					0, 0, 0);
		} else if (type == 6) {
			text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_ok,
					0, 0, 0);
		} else if (type == 7) {
			text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialog_error,
					0, 0, 0);
		}
		text=(TextView)dialog.findViewById(R.id.message);
		if(message.length()==0){
			text.setText("");
			text.setVisibility(View.GONE);
		}
		else{
			text.setText(message);
			text.setVisibility(View.VISIBLE);
		}
		return dialog;
	}
}
