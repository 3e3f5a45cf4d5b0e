package com.ixmetia.fingercalculator.customComponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date by day, month and year, starting at today. Each part is shown in its own TextView
 * between a "+" button above and a "-" button below that step it.
 */
public class DateTimePicker extends LinearLayout {

	public TextView date_display, month_display, year_display;

	private final Calendar calendar = Calendar.getInstance();

	public DateTimePicker(Context context) {
		super(context);
		Init();
	}

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}

	private void Init() {
		setOrientation(HORIZONTAL);
		date_display = AddPart(Calendar.DAY_OF_MONTH);
		month_display = AddPart(Calendar.MONTH);
		year_display = AddPart(Calendar.YEAR);
		UpdateDisplay();
	}

	private TextView AddPart(int field) {
		LinearLayout column = new LinearLayout(getContext());
		column.setOrientation(VERTICAL);
		column.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView display = new TextView(getContext());
		display.setTextSize(20);
		column.addView(StepButton(field, 1));
		column.addView(display);
		column.addView(StepButton(field, -1));

		addView(column);
		return display;
	}

	private Button StepButton(final int field, final int amount) {
		Button button = new Button(getContext());
		button.setText(amount > 0 ? "+" : "-");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calendar.add keeps the day inside the month it lands on, so 31 Jan one month up
				// gives the last day of February.
				calendar.add(field, amount);
				UpdateDisplay();
			}
		});
		return button;
	}

	@SuppressLint("SimpleDateFormat")
	private void UpdateDisplay() {
		date_display.setText(String.format(Locale.US, "%02d", getDay()));
		month_display.setText(new SimpleDateFormat("MMM").format(calendar.getTime()));
		year_display.setText(String.valueOf(getYear()));
	}

	public int getDay() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/** 0 for January, as Calendar counts months. */
	public int getMonthInt() {
		return calendar.get(Calendar.MONTH);
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}
}
