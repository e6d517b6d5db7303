/*
 * Shows the exception message passed in the nortator.Academe.EXCEPTION intent extra in a single
 * text view; with no such extra the view is left empty.
 */
package com.nortator.academe.activity.routine;

import android.os.Bundle;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.base.activity.BaseActivity;

public class ExceptionInformationActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_information);
        String msg = getIntent().getStringExtra("nortator.Academe.EXCEPTION");
        TextView textView = (TextView) findViewById(R.id.base_text);
        textView.setText(msg);
    }

}
