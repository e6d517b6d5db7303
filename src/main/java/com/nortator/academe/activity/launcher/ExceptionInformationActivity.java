package com.nortator.academe.activity.launcher;

import android.os.Bundle;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.base.activity.BaseActivity;

/**
 * Shows the text from the "nortator.Academe.EXCEPTION" extra. Without the extra, the view stays
 * empty.
 */
public class ExceptionInformationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_information);
        TextView textView = (TextView) findViewById(R.id.base_text);
        String message = getIntent().getStringExtra("nortator.Academe.EXCEPTION");
        textView.setText(message);
    }
}
