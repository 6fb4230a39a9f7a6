/*
 * Form for creating a ghost from a name, a mood chosen by list position and a lifespan picked on a
 * seek bar from 0 to 100. progressToMillis maps the bar both for the live label and for the
 * command, so the label shows the value that will be sent. Tapping add hands the command to
 * GhostSyncManager for an asynchronous send and clears the name.
 */
package com.pelvevel.doghostsexist.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import commands.NecromancerCommand;

import com.pelvevel.doghostsexist.GhostSyncManager;
import com.pelvevel.doghostsexist.R;

import gcm.KeyboardUtils;

import java.util.concurrent.TimeUnit;

public class AddGhostFrag extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private EditText nameInput;
    private Spinner moodSpinner;
    private SeekBar lifeSpanSeekBar;
    private TextView lifeSpanLabel;
    private View addButton;

    public void hide() {
        // When getView() returns null (no view yet), hide does nothing.
        View v = getView();
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
            KeyboardUtils.hideKeyboard(requireActivity());
        }
    }

    public void show() {
        // When getView() returns null, show does nothing, including the keyboard.
        View v = getView();
        if (v != null) {
            v.setVisibility(View.VISIBLE);
            KeyboardUtils.showKeyboard(requireActivity(), nameInput);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            String name = nameInput.getText().toString();
            int moodIdx = moodSpinner.getSelectedItemPosition();
            long lifeSpan = progressToMillis(lifeSpanSeekBar.getProgress());
            NecromancerCommand.AddGhostCommand command = new NecromancerCommand.AddGhostCommand(name, moodIdx, lifeSpan);
            // The send runs on the sync manager's worker thread. The name goes as typed, even when
            // empty, and is cleared right away.
            GhostSyncManager.INST.sendAddGhostAsync(command);
            nameInput.setText(null);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        long millis = progressToMillis(progress);
        // Splits millis into whole minutes and leftover seconds: 142500 ms gives 2 min and 142 -
        // 120 = 22 sec.
        String timeText = String.format("%d min %d sec", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
        lifeSpanLabel.setText(timeText);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_add_ghost, container, false);

        nameInput = rootView.findViewById(R.id.addGhostName);
        moodSpinner = rootView.findViewById(R.id.addGhostMoodSpinner);
        lifeSpanSeekBar = rootView.findViewById(R.id.addGhostLifeSpanSeekBar);
        lifeSpanLabel = rootView.findViewById(R.id.addGhostLifespanTimeLabel);
        addButton = rootView.findViewById(R.id.addGhostAddButton);

        lifeSpanSeekBar.setOnSeekBarChangeListener(this);
        lifeSpanSeekBar.setMax(100);
        // The label is filled once here, because no progress change has fired yet for the starting
        // position.
        onProgressChanged(lifeSpanSeekBar, lifeSpanSeekBar.getProgress(), false);
        addButton.setOnClickListener(this);

        return rootView;
    }

    /**
     * Linear map from 0..100 to 45000..240000 ms: a 45 s minimum plus up to 195 s. Progress 50
     * gives 0.5 * 195000 + 45000 = 142500 ms. The float product is truncated toward zero before
     * the minimum is added.
     */
    private long progressToMillis(int progress) {
        int minTimeMillis = (1000 * 30) + (1000 * 15);
        int range = (1000 * 60 * 3) + (1000 * 15);
        return (long) ((progress / 100f) * range) + minTimeMillis;
    }
}
