/*
 * Builds a two-button confirm dialog on the app's dialog style, with an optional title, a content
 * line, an alternate content line and left/right buttons read from the dialog_custom layout. The
 * constructor looks up every view once, applies the app-wide fonts and hides the title. Setters
 * then fill in text, and a single listener receives both button clicks through this dialog's
 * onClick. The buttons only start reacting to clicks once a non-null listener is registered.
 */
package com.pribelio.prox.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;

/**
 * Implements View.OnClickListener itself so both buttons can share one handler that tells them
 * apart by view id.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {
    private OnClickCancelAndDeleteListener listener;
    private TextView title;
    private TextView content;
    private TextView noContent;
    private TextView leftBtn;
    private TextView rightBtn;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public CustomDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;

        setContentView(R.layout.dialog_custom);
        // The views are looked up through the window's decor view right after setContentView, so
        // every field is filled before any setter can run.
        View rootView = getWindow().getDecorView();
        title = rootView.findViewById(R.id.dialog_custom_title);
        content = rootView.findViewById(R.id.dialog_custom_content);
        noContent = rootView.findViewById(R.id.dialog_custom_content_no_title);

        leftBtn = rootView.findViewById(R.id.dialog_custom_cancel);
        rightBtn = rootView.findViewById(R.id.dialog_custom_confirm);


        title.setTypeface(VlogUApplication.TextFont);
        content.setTypeface(VlogUApplication.ThemeFont);
        noContent.setTypeface(VlogUApplication.TextFont);
        leftBtn.setTypeface(VlogUApplication.TextFont);
        rightBtn.setTypeface(VlogUApplication.TextFont);
        // The title starts hidden, and only setTitle makes it visible, so a dialog with no title
        // shows just the content area.
        title.setVisibility(View.GONE);

    }

    public TextView getContent() {
        return content;
    }

    public TextView getNoContent() {
        return noContent;
    }

    public void setDelete(String txt) {
        if (rightBtn != null) {
            rightBtn.setText(txt);
        }
    }

    public void setCancel(String txt) {
        if (leftBtn != null) {
            leftBtn.setText(txt);
        }
    }

    /**
     * This takes a String, so it is a separate overload from Dialog.setTitle(CharSequence); only
     * calls with a String argument reach this version and show the custom title view.
     */
    public void setTitle(String text) {
        if (title != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(text);
        }

    }

    public void setContent(String str) {
        if (content != null) {
            content.setText(str);
            // Drops fake bold and switches to the default normal typeface, which replaces the
            // ThemeFont the constructor set on this view.
            content.getPaint().setFakeBoldText(false);

            content.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

    }

    public void setNoContent(String str) {
        if (noContent != null) {
            noContent.setText(str);
        }

    }

    @Override
    public void onClick(View v) {
        // The left button is mapped to onClickLeft and the right button to onClickRight; clicks
        // from any other view are ignored.
        if (v.getId() == R.id.dialog_custom_cancel) {
            listener.onClickLeft(v);
        } else if (v.getId() == R.id.dialog_custom_confirm) {
            listener.onClickRight(v);
        }
    }

    public interface OnClickCancelAndDeleteListener {
        void onClickLeft(View v);

        void onClickRight(View v);
    }

    public TextView getTitle() {
        return title;
    }

    public void setOnClickCancelAndDeleteListener(OnClickCancelAndDeleteListener listener) {
        // A null listener is ignored and leaves the buttons without click handlers, so onClick,
        // reached through these handlers, only runs once a listener is stored.
        if (listener != null) {
            rightBtn.setOnClickListener(this);
            leftBtn.setOnClickListener(this);
            this.listener = listener;
        }
    }
}
