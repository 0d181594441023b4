/*
 * Base fragment that tracks a user-visible flag, shows and hides one shared "processing" dialog,
 * and provides empty selection hooks for subclasses to override. showProcessDialog and
 * dismissProcessDialog share the dlg field: show replaces any existing dialog, and dismiss clears
 * the field. Both catch and ignore any exception from the fragment transactions.
 */
package com.pribelio.prox.framgent;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pribelio.prox.R;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.lib.activity.ProcessDialogFragment;

public class BaseFragment extends Fragment {
    public boolean isUserVisible;

    public boolean isUserVisible() {
        return isUserVisible;
    }

    public void setUserVisible(boolean userVisible) {
        isUserVisible = userVisible;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Holds the dialog that is currently showing, or null when none is showing.
     */
    protected ProcessDialogFragment dlg;

    protected void showProcessDialog(FragmentManager fm) {
        try {
            // Remove any previous dialog before showing a new one
            if (dlg != null) {
                androidx.fragment.app.FragmentTransaction trans = fm.beginTransaction();
                trans.remove(dlg);
                trans.addToBackStack((String) null);
                trans.commit();
                dlg = null;
            }

            if (dlg == null) {
                dlg = new ProcessDialogFragment();
                Bundle args = new Bundle();
                // The dialog reads its message from the "text" argument, filled from the
                // dlg_processing string resource.
                args.putString("text", getResources().getString(R.string.dlg_processing));
                dlg.setArguments(args);
            }
            dlg.show(fm, "process");
        } catch (Exception e) {
        }
    }

    protected void dismissProcessDialog(FragmentManager fm) {
        try {
            if (dlg != null) {
                // Dismissed with state loss allowed, then also removed in a transaction kept off
                // the back stack, and the field is cleared so the next show starts fresh.
                dlg.dismissAllowingStateLoss();
                FragmentTransaction trans = fm.beginTransaction();
                trans.remove(dlg);
                trans.disallowAddToBackStack();
                trans.commit();
                dlg = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Defaults to an empty string. Like the three no-op methods below, it is meant to be
     * overridden by fragments that support selection.
     */
    public String getSelectState() {
        return "";
    }

    public void notifySelectDataSetChanged() {

    }

    public void selectAllCheck() {

    }

    public void notifyItemChanged(MediaItemInfo mediaItemInfo) {

    }
}
