/*
 * Dialog without a window title that shows a title and a message, each made visible when it is
 * set. The layout is inflated in the constructor, so setTitle and setMessage can be called before
 * show.
 */
package com.ixmetia.fingercalculator.customComponent;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixmetia.fingercalculator.R;

public class ProgressDialog extends Dialog {

    private TextView txtTittle;
    private TextView txtMessage;

    public ProgressDialog(@NonNull Context context) {
        super(context);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.progress_dialog);

        this.txtTittle = this.findViewById(R.id.txtTittle);
        this.txtMessage = this.findViewById(R.id.txtMessage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setTitle(String s) {
        // A title longer than 73 characters is cut to its first 69 plus '...', so an 80-character
        // title is shown as 72 characters.
        if (s.length() > 73) s = s.substring(0, 69) + "...";
        txtTittle.setText(s);
        txtTittle.setVisibility(View.VISIBLE);
    }

    public void setMessage(String s) {
        txtMessage.setText(s);
        txtMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void setCancelable(boolean b) {
        super.setCancelable(b);
    }

}
