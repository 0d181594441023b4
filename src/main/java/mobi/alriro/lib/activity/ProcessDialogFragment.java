/*
 * Builds its dialog in code as a horizontal row holding a spinner and a text, padded evenly, and
 * makes it non-cancelable so only its owner can close it.
 */
package mobi.alriro.lib.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/** A modal spinner with the text given in the argument "text". */
public class ProcessDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Sixteen density-independent pixels in screen pixels; for example, density 2 gives 32.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(getActivity()));
        TextView text = new TextView(getActivity());
        text.setPadding(pad, 0, 0, 0);
        // Without arguments the text stays empty.
        if (getArguments() != null) {
            text.setText(getArguments().getString("text"));
        }
        layout.addView(text);
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(layout);
        // With this set, the back key and touches outside do not close it, so the owner must
        // dismiss it itself.
        setCancelable(false);
        return dialog;
    }
}
