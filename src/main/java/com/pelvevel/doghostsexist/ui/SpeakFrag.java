/*
 * Fragment where the user types words, one per line, and sends them as a speak command through
 * GhostSyncManager when the button is tapped. onCreateView inflates the layout and keeps the input
 * and the button, which onClick and showView rely on. hideView and showView switch the root view's
 * visibility and the soft keyboard together, and do nothing before the view exists.
 */
package com.pelvevel.doghostsexist.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import commands.NecromancerCommand;

import com.pelvevel.doghostsexist.GhostSyncManager;
import com.pelvevel.doghostsexist.R;

import gcm.KeyboardUtils;

import java.util.Arrays;

/**
 * Sends the typed words, one a line, for the ghosts to speak.
 */
public class SpeakFrag extends Fragment implements View.OnClickListener {

    private EditText wordsInput;
    private View speakButton;

    public void hideView() {
        View v = getView();
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
            KeyboardUtils.hideKeyboard(requireActivity());
        }
    }

    public void showView() {
        View v = getView();
        if (v != null) {
            v.setVisibility(View.VISIBLE);
            KeyboardUtils.showKeyboard(requireActivity(), wordsInput);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == speakButton) {
            // split drops trailing empty strings but keeps inner ones, so boo, a blank line and
            // get out give three entries.
            String[] words = wordsInput.getText().toString().split("\n");
            GhostSyncManager.INST.sendSpeakAsync(new NecromancerCommand.SpeakCommand(Arrays.asList(words)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_speak, container, false);

        wordsInput = rootView.findViewById(R.id.speakWords);
        speakButton = rootView.findViewById(R.id.speakButton);
        speakButton.setOnClickListener(this);

        return rootView;
    }
}
