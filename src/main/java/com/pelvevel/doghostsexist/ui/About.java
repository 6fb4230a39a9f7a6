/*
 * Screen with the app's title and version and buttons that open the licenses, credits and privacy
 * policy screens. When the Play-capable flag is set, clicks on the whole content area also reach
 * onClick, which ignores them. An inactivity timer runs only between onResume and onPause.
 */
package com.pelvevel.doghostsexist.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.pelvevel.doghostsexist.R;

public class About extends AppCompatActivity implements View.OnClickListener {
    private final InactivityTimer inactivityTimer = new InactivityTimer();
    private View contentView;
    private View licensesButton;
    private View creditsButton;
    private View privacyButton;
    private boolean started = false;
    private boolean isGooglePlayCapable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        Resources resources = getResources();
        isGooglePlayCapable = resources.getBoolean(R.bool.is_google_play_capable);
        setTitle(resources.getString(R.string.About) + " " + resources.getString(R.string.app_name));

        TextView version = findViewById(R.id.versionValue);
        version.setText("3.3");

        licensesButton = findViewById(R.id.licenses);
        licensesButton.setOnClickListener(this);

        creditsButton = findViewById(R.id.credits);
        creditsButton.setOnClickListener(this);

        privacyButton = findViewById(R.id.privacyPolicy);
        privacyButton.setOnClickListener(this);

        if (isGooglePlayCapable) {
            contentView = findViewById(android.R.id.content);
            contentView.setOnClickListener(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Consumes the Up button by returning to the parent activity within the same task.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v == contentView) {
            return;
        }

        if (v == licensesButton) {
            startActivity(new Intent(this, Licenses.class));

        } else if (v == creditsButton) {
            startActivity(new Intent(this, Credits.class));

        } else if (v == privacyButton) {
            startActivity(new Intent(this, PrivacyPolicy.class));

        }
    }


    /**
     * Removes any pending tick so nothing fires while the screen is paused; onResume starts the
     * timer again with ticks at zero.
     */
    @Override
    public void onPause() {
        super.onPause();
        inactivityTimer.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        inactivityTimer.start();
    }

    /**
     * Re-arms itself: each run calls start, which resets ticks and posts this runnable again 30 s
     * later, repeating until stop removes it.
     */
    private static class InactivityTimer implements Runnable {
        /**
         * Created with no looper argument, so it binds to the looper of the thread that constructs
         * the activity, the main thread.
         */
        private final Handler handler = new Handler();
        private int ticks;

        @Override
        public void run() {
            start();
        }

        public void start() {
            ticks = 0;
            handler.postDelayed(this, 30000 /* 30 seconds */);
        }

        public void stop() {
            handler.removeCallbacks(this);
        }
    }
}
