/*
 * Shows an editable block of hashtags in a card that opens and closes with a circular reveal.
 * Construction inflates the layout, fills the text field with defaultTag, sizes the card from the
 * screen width and schedules the opening animation; endAnimation plays the reveal in reverse and
 * then hides the card. The owner receives clicks on the backdrop, the copy button and this view
 * through one listener, and reads the edited text with getTag.
 */
package com.pribelio.prox.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribelio.prox.R;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.view.layout.ZoomCircleLayout;

public class TagDialog extends FrameLayout {
    private FrameLayout btnCopy;
    private ZoomCircleLayout dialogContent;
    private EditText content;

    /**
     * Public and static, so a change made anywhere applies to every dialog created afterwards.
     */
    public static  String defaultTag =
            "@example_app #exampleapps #funimate \n" +
                    "#musically #videooftheday\n" +
                    "#video#love #bestoftheday\n" +
                    "#happiness #cool #family\n" +
                    "#lol #like4like #followme";

    public TagDialog(Context context) {
        this(context,null);
    }

    public TagDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TagDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_tag_dialog, this, true);

        TextView title = findViewById(R.id.txt_dialog_title);

        content = findViewById(R.id.txt_dialog_content);
        content.setText(defaultTag);
        // Places the cursor after the last character, so typing appends to the tags.
        content.setSelection(defaultTag.length());

        TextView txtCopy = findViewById(R.id.txt_dialog_copy);

        dialogContent = findViewById(R.id.content);
        btnCopy = findViewById(R.id.btn_dialog_copy);


        FrameLayout.LayoutParams lp1 = (LayoutParams) dialogContent.getLayoutParams();
        // The card is 80.6% of the screen width and 1.1034 times as tall as it is wide. On a 1080
        // px screen that is 870 by 959 px.
        lp1.width = (int) (ScreenInfoUtil.screenWidth(getContext()) * 0.806f);
        lp1.height = (int) (lp1.width * 1.1034f);
        dialogContent.setLayoutParams(lp1);
        dialogContent.setClipOutLines(true);


        // Setting even a null click listener makes the card clickable, so taps inside it are
        // consumed there and do not reach the backdrop's listener.
        dialogContent.setOnClickListener(null);

        // Centres the reveal circle on the card using the same size factors; on a 1080 px screen
        // the centre is (435, 480).
        dialogContent.setCircleCenter((int) (ScreenInfoUtil.screenWidth(getContext()) * 0.806f) / 2, (int) (ScreenInfoUtil.screenWidth(getContext()) * 0.806f * 1.1034f) / 2);

        // The reveal starts 100 ms after construction, on the looper of the thread that built the
        // view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimation();
            }
        }, 100);
    }

    private void startAnimation(){
        dialogContent.setVisibility(VISIBLE);
        // The radius grows from 0 to 1.2 screen widths, well beyond the card's half-diagonal of
        // about 0.6 screen widths, so the card is fully shown before the animation ends.
        ValueAnimator animator = ValueAnimator.ofInt(0, (int) (ScreenInfoUtil.screenWidth(getContext()) * 1.2f));
        animator.setDuration(getDelay());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                dialogContent.setClipRadius(value);
            }
        });
        animator.setTarget(dialogContent);
        animator.start();
    }

    /**
     * Duration in ms of both the opening and closing animations; a subclass can override it.
     */
    public int getDelay() {
        return 500;
    }

    /**
     * Shrinks the clip from full size to 0 and only then makes the card invisible. The view stays
     * attached, so removing it is left to the caller.
     */
    public void endAnimation(){
        ValueAnimator animator = ValueAnimator.ofInt((int) (ScreenInfoUtil.screenWidth(getContext()) * 1.2f),0);
        animator.setDuration(getDelay());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                dialogContent.setClipRadius(value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) { }
            @Override public void onAnimationRepeat(Animator animation) { }
            @Override
            public void onAnimationEnd(Animator animation) {
                dialogContent.setVisibility(INVISIBLE);
            }
            @Override public void onAnimationCancel(Animator animation) { }
        });
        animator.setTarget(dialogContent);
        animator.start();
    }



    /**
     * One listener serves this view, the backdrop and the copy button, and it tells them apart by
     * the clicked view.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener){
        super.setOnClickListener(listener);
        findViewById(R.id.root_dialog).setOnClickListener(listener);
        btnCopy.setOnClickListener(listener);
    }

    /**
     * Overrides View.getTag to return the current text of the field, so values stored with setTag
     * are not returned here.
     */
    @Override
    public String getTag() {
        return content.getText().toString();
    }
}
