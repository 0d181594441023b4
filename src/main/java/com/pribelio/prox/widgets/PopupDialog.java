/*
 * Dialog with edit, move, copy and delete buttons and a small pointer triangle whose horizontal
 * position can be set. onCreate sets the layout and hides delete and move when onePart is true.
 * setOnClickListener and setTriangleMaginLeft look up views from that layout. They need onCreate
 * to have run, which happens when the dialog is created or first shown.
 */
package com.pribelio.prox.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.pribelio.prox.R;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class PopupDialog extends Dialog {
    private View triangle;
    /**
     * Read only in onCreate, so only the constructor sets it.
     */
    private boolean onePart;

    public PopupDialog(Context context, boolean onepart, int themeResId) {
        super(context, themeResId);
        this.onePart = onepart;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_popup);
        triangle = findViewById(R.id.popup_triangle);

        if (onePart) {
            findViewById(R.id.btn_del).setVisibility(View.GONE);
            findViewById(R.id.btn_move).setVisibility(View.GONE);
        }
    }

    /**
     * One listener serves all four buttons, and callers tell them apart by view id. Hidden buttons
     * still get it.
     */
    public void setOnClickListener(View.OnClickListener l) {
        findViewById(R.id.btn_edit).setOnClickListener(l);
        findViewById(R.id.btn_move).setOnClickListener(l);
        findViewById(R.id.btn_copy).setOnClickListener(l);
        findViewById(R.id.btn_del).setOnClickListener(l);
    }

    public void setTriangleMaginLeft(int l) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenInfoUtil.dpToPx(getContext(), 12), ScreenInfoUtil.dpToPx(getContext(), 6));
        // Shifts left by half the 12dp triangle width so its tip sits at l, then clamps to
        // 6dp–160dp. At density 2, l = 100 px gives 88 px and l = 5 px gives 12 px.
        l = l - ScreenInfoUtil.dpToPx(getContext(), 6);
        if (l > ScreenInfoUtil.dpToPx(getContext(), 160)) {
            l = ScreenInfoUtil.dpToPx(getContext(), 160);
        } else if (l < ScreenInfoUtil.dpToPx(getContext(), 6)) {
            l = ScreenInfoUtil.dpToPx(getContext(), 6);
        }
        lp.leftMargin = l;
        triangle.setLayoutParams(lp);
    }
}
