/*
 * Three-tab activity that switches between the add-ghost, speak and log fragments from its layout
 * by showing one view and hiding the other two. It also slides a selector under the chosen tab.
 * While the log tab is not selected, a log update from the event bus makes the log tab's text
 * pulse between two colours until the log is opened. The activity listens only between onStart and
 * onStop, so updates while stopped start no pulse.
 */
package com.pelvevel.doghostsexist.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import bus.EventBus;

import com.pelvevel.doghostsexist.MessageLog;
import com.pelvevel.doghostsexist.R;

import com.squareup.otto.Subscribe;

public class CommandScreen extends AppCompatActivity implements View.OnClickListener {
    /**
     * True only while the log tab is shown; every tab click resets it, and only the log branch
     * sets it again.
     */
    private boolean logSelected = false;
    private View addTab;
    private View speakTab;
    private TextView logTab;
    private View selector;

    private AddGhostFrag addGhostFrag;
    private SpeakFrag speakFrag;
    private LoggerFrag loggerFrag;

    private ValueAnimator colorAnimator;

    /**
     * Animates from the normal text colour to the activated colour with no end. With the default
     * restart mode, each cycle jumps back to the start colour.
     */
    private void startColorAnimation() {
        Integer colorFrom = getResources().getColor(R.color.textColor);
        Integer colorTo = getResources().getColor(R.color.themeActivated);
        colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimator.addUpdateListener(animation -> updateLogTabColor(animation));
        colorAnimator.start();
        colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    public void onClick(View view) {
        logSelected = false;
        if (view == addTab) {
            addGhostFrag.show();
            speakFrag.hideView();
            loggerFrag.hide();
            // The selector offset is the tab index times the selector's own width: 0, 1x or 2x,
            // each over 150 ms.
            selector.animate().translationX(0).setDuration(150);
        } else if (view == speakTab) {
            speakFrag.showView();
            addGhostFrag.hide();
            loggerFrag.hide();
            selector.animate().translationX(selector.getWidth()).setDuration(150);
        } else if (view == logTab) {
            loggerFrag.show();
            addGhostFrag.hide();
            speakFrag.hideView();
            selector.animate().translationX(selector.getWidth() * 2).setDuration(150);
            logSelected = true;

            // Opening the log stops the new-entry colour animation and puts back its start colour.
            if (colorAnimator != null) {
                colorAnimator.cancel();
                logTab.setTextColor(getResources().getColor(R.color.textColor));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_command);

        FragmentManager fragmentManager = getSupportFragmentManager();
        addGhostFrag = (AddGhostFrag) fragmentManager.findFragmentById(R.id.addGhostFrag);
        speakFrag =(SpeakFrag) fragmentManager.findFragmentById(R.id.speakFrag);
        loggerFrag = (LoggerFrag) fragmentManager.findFragmentById(R.id.loggerFrag);
        // The add tab starts visible; the other two fragments are hidden at creation.
        speakFrag.hideView();
        loggerFrag.hide();

        addTab = findViewById(R.id.addTab);
        speakTab = findViewById(R.id.speakTab);
        logTab = findViewById(R.id.logTab);
        selector = findViewById(R.id.selector);

        addTab.setOnClickListener(this);
        speakTab.setOnClickListener(this);
        logTab.setOnClickListener(this);
    }

    @Subscribe
    public void onLogEvent(MessageLog.UpdateNotifier event) {
        if (logSelected) {
            return;
        }

        // A running pulse is left alone, so repeated updates do not stack animators.
        if (colorAnimator == null || !colorAnimator.isRunning()) {
            startColorAnimation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.INST.getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.INST.getBus().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The alert repeats endlessly and would otherwise hold this activity.
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
    }

    private void updateLogTabColor(ValueAnimator animator) {
        // The animated value is an ARGB int from ArgbEvaluator.
        logTab.setTextColor((int)animator.getAnimatedValue());
    }
}
