/*
 * Inflates an update warning, applies the application text font to its two labels, and sends one
 * click listener to both the whole view and the "yes" label.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;

public class UpdateWarnView extends FrameLayout {


    public UpdateWarnView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_update_warn, this, true);
        setTextFace(R.id.tv_more_details);
        setTextFace(R.id.tv_yes);
    }
    /**
     * The id must exist in view_update_warn. Otherwise findViewById returns null and setTypeface
     * throws.
     */
    private void setTextFace(int TextViewID){
        TextView textView=findViewById(TextViewID);
        textView.setTypeface(VlogUApplication.TextFont);
    }
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        findViewById(R.id.tv_yes).setOnClickListener(onClickListener);
    }

    public void release(){
    }
}
