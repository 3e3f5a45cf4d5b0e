/*
 * Modal dialog that asks for a birth date with a DateTimePicker and hands the choice back through
 * public fields. onCreate inflates the layout, applies the asset font and wires the OK and Cancel
 * buttons in Init, after which the caller may pick the prompt with setType. OK formats the
 * picker's day, month and year into personBirth and sets okClicked before dismissing, while Cancel
 * only clears okClicked.
 */
package com.ixmetia.fingercalculator.customComponent;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixmetia.fingercalculator.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DialogBirth extends Dialog implements android.view.View.OnClickListener {
	
	TextView txtBirth;
	
	public DateTimePicker datePicker;
	public String personBirth;
	public boolean okClicked;

	Button btnOk, btnCancel;
	
	Context mContext;
	
	Typeface tf;

	public DialogBirth(Context context) {
	    super(context);
		mContext=context;
	}
	
	public DialogBirth(Context context ,int themeResId) {
	    super(context,themeResId);
		mContext=context;
	}
	
	protected DialogBirth(Context context, boolean cancelable,DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
		mContext=context;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.dialog_birth);
	    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    // With the back key and outside taps disabled, the user can close the dialog only through
	    // the two buttons, so okClicked tells which one was used.
	    setCancelable(false);
	    
	    // The font file path comes from a string resource, and Init needs tf to be loaded first.
	    tf = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.font));
	    
	    Init();
	   
	}
	
	private void Init(){	
		btnOk = findViewById(R.id.btnOkDialogBirth);
		btnOk.setOnClickListener(this);
		btnOk.setTypeface(tf);
		
		btnCancel = findViewById(R.id.btnCancelDialogBirth);
		btnCancel.setOnClickListener(this);
		btnCancel.setTypeface(tf);
		
		txtBirth=findViewById(R.id.txtPersonBirthDialogBirth);
		txtBirth.setTypeface(tf);

		datePicker=findViewById(R.id.dtpBirthDate);
		datePicker.date_display.setTypeface(tf);
		datePicker.month_display.setTypeface(tf);
		datePicker.year_display.setTypeface(tf);
		
	}

	@SuppressLint("SimpleDateFormat")
	private String getDate(){
		int day=datePicker.getDay();
		int month=datePicker.getMonthInt();
		int year=datePicker.getYear();
		
		Calendar dbdate= Calendar.getInstance();
		dbdate.set(year, month, day);
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy");
		return sdf.format(dbdate.getTime());
	}
	
	private void setDate(String dt){

	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case  R.id.btnOkDialogBirth:
				personBirth=getDate();
				okClicked=true;
				this.dismiss();
				break;
			case R.id.btnCancelDialogBirth:
				okClicked=false;
				 this.dismiss();
				break;
		}
	}
	
	/**
	 * Shows the first person's prompt when tp is 1 and the second person's for any other value.
	 * txtBirth is only found in Init, so call this after the dialog has been shown once.
	 */
	public void setType(int tp)
	{
		if(tp==1)
			txtBirth.setText(mContext.getString(R.string.person_one_birth_date_text));
		else
			txtBirth.setText(mContext.getString(R.string.person_two_birth_date_text));
	}

}
