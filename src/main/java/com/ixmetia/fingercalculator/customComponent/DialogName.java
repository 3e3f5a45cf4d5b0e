/*
 * Modal dialog that collects a person's name in a text field and returns it through the public
 * personName and okClicked fields. onCreate inflates the layout, loads the asset font and runs
 * Init, which wires both buttons and limits the input length. setName and setType act on views
 * found there, so they work only once the dialog has been created. OK stores the trimmed text and
 * writes it back to the field, while Cancel only clears okClicked.
 */
package com.ixmetia.fingercalculator.customComponent;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmetia.fingercalculator.R;

public class DialogName extends Dialog implements android.view.View.OnClickListener {
	
	TextView txtName;
	
	public EditText etxName;
	public String personName;
	public boolean okClicked;

	Button btnOk, btnCancel;
	
	private String mName;
	
	Context mContext;
	
	Typeface tf;
	
	private int type=1;

	public DialogName(Context context) {
	    super(context);
		mContext=context;
	}
	
	public DialogName(Context context ,int themeResId) {
	    super(context,themeResId);
		mContext=context;
	}
	
	protected DialogName(Context context, boolean cancelable,DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
		mContext=context;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.dialog_name);
	    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    setCancelable(false);
	    
	    tf = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.font));
	    
	    Init();
	   
	}
	
	private void Init(){	
		btnOk = findViewById(R.id.btnOkDialogName);
		btnOk.setOnClickListener(this);
		btnOk.setTypeface(tf);
		
		btnCancel = findViewById(R.id.btnCancelDialogName);
		btnCancel.setOnClickListener(this);
		btnCancel.setTypeface(tf);
		
		etxName=findViewById(R.id.etxPersonNameDialogName);
		// Input is capped at 35 characters, and longer pasted text is cut to fit.
		etxName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(35) });
		etxName.setTypeface(tf);
		
		txtName=findViewById(R.id.txtPersonNameDialogName);
		txtName.setTypeface(tf);
		
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case  R.id.btnOkDialogName:
					// Trimming removes surrounding spaces, so '  x  ' becomes 'x'. The field is
					// then updated so that reopening the dialog shows the stored value.
					personName=etxName.getText().toString().trim();
					etxName.setText(personName);
					okClicked=true;
					this.dismiss();
				break;
			case R.id.btnCancelDialogName:
						okClicked=false;
						 this.dismiss();
				break;
			  			  
		}
	}
	
	public void setName(String name){
		etxName.setText(name);
	}
	
	public void setType(int tp)
	{
		// Uses the first person's prompt for tp 1 and the second person's for anything else.
		if(tp==1)
			txtName.setText(mContext.getString(R.string.person_one_name_text));
		else
			txtName.setText(mContext.getString(R.string.person_two_name_text));
	}

}
