package mobi.alriro.lib.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.pribelio.prox.R;

/** The base of the app's screens: a FragmentActivity that can show a modal "processing" dialog. */
public class FragmentActivityTemplate extends FragmentActivity {
    private ProcessDialogFragment dlg;

    /** Replaces any dialog still shown; exceptions (such as a saved state) are swallowed. */
    protected void showProcessDialog() {
        try {
            dismissProcessDialog();
            dlg = new ProcessDialogFragment();
            Bundle args = new Bundle();
            args.putString("text", getResources().getString(R.string.dlg_processing));
            dlg.setArguments(args);
            dlg.show(getSupportFragmentManager(), "process");
        } catch (Exception e) {
        }
    }

    protected void dismissProcessDialog() {
        try {
            if (dlg != null) {
                dlg.dismissAllowingStateLoss();
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.remove(dlg);
                trans.commitAllowingStateLoss();
                dlg = null;
            }
        } catch (Exception e) {
        }
    }
}
