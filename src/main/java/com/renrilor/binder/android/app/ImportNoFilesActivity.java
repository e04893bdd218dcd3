package com.renrilor.binder.android.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.renrilor.binder.android.R;

/**
 * Shown instead of the import dialog when another app shared nothing that Binder could read.
 */
public class ImportNoFilesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_message);

        ((TextView) findViewById(R.id.import_message_title)).setText(R.string.import_no_files_title);
        ((TextView) findViewById(R.id.import_message_text)).setText(R.string.import_no_files_message);
        findViewById(R.id.import_message_action).setVisibility(View.GONE);
        findViewById(R.id.import_message_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
