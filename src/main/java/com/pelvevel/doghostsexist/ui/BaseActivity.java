/*
 * Lets a screen show one string resource as its whole content, in a single padded text view.
 */
package com.pelvevel.doghostsexist.ui;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Makes this screen one text.
     */
    protected void showText(int textId) {
        TextView text = new TextView(this);
        // 16 dp converted to pixels, so at density 2.0 the padding is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(textId);
        setContentView(text);
    }
}
