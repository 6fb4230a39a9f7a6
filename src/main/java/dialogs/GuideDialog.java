/*
 * Dialog fragment that shows the guide text under its title with a single OK button; showGuide
 * creates it and shows it under the tag GuideDialog.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pelvevel.doghostsexist.R;

/**
 * Explains the readings.
 */
public class GuideDialog extends DialogFragment {
    public static void showGuide(FragmentManager fragmentManager) {
        new GuideDialog().show(fragmentManager, "GuideDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener, so AlertDialog only dismisses the dialog.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.Ghost_guide)
                .setMessage(R.string.guide_text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
