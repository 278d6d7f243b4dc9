package com.alrilor.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.zenreren.android.R;
import com.alrilor.android.util.Version;

/**
 * Feedback from the Profile tab. The app names no feedback address or backend path, so the typed
 * text goes to the user's mail app as a new mail (ACTION_SENDTO), its subject naming the app and
 * version; the user picks the recipient there.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        final EditText text = findViewById(R.id.feedback_text);
        findViewById(R.id.btn_send_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + Version.get());
                intent.putExtra(Intent.EXTRA_TEXT, text.getText().toString());
                startActivity(Intent.createChooser(intent, getString(R.string.feedback)));
                finish();
            }
        });
    }
}
