/*
 * Displays a fixed title and body text taken from string resources. attachBaseContext first hands
 * the activity whatever context LocaleHelper.onAttach returns, and onCreate then inflates the
 * layout, binds the views and fills them.
 */
package com.alrilor.android.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenreren.android.R;
import com.alrilor.android.util.LocaleHelper;

/**
 * Shows the terms of service that the sign-up form asks the user to accept.
 */
public class SignupTosActivity extends AppCompatActivity {

    @BindView(R.id.main_container)
    public View rootView;
    @BindView(R.id.txt_title)
    public TextView txt_title;
    @BindView(R.id.textView)
    public TextView textView;

    @Override
    public void attachBaseContext(Context newBase) {
        // This runs before onCreate, so the strings set below are looked up through the context
        // LocaleHelper returned.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_tos);
        // Binding searches the inflated layout, so it must follow setContentView; until then the
        // bound fields are null.
        ButterKnife.bind(this);
        txt_title.setText(R.string.signup_tos_title);
        textView.setText(R.string.signup_tos_text);
    }
}
