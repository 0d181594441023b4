/*
 * Hosts the style editor for one animated text sticker: a bottom bar of buttons above a content
 * frame that shows one editing panel at a time. Each button tap calls an add...View method. That
 * method creates its panel on first use, binds the panel to the sticker and the current listener,
 * and swaps it into the frame. Later taps reuse the same panel instance. selectView records the
 * panel on screen, and delSameContent turns a repeat tap on that panel into a no-op. The
 * constructor switches the sticker's border on and release switches it off.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;
import com.pribelio.prox.widgets.text.BaseLayout;
import com.pribelio.prox.widgets.text.BaseTextAnimView;
import com.pribelio.prox.widgets.text.BaseTextFontView;
import com.pribelio.prox.widgets.text.ColorItemBgView;
import com.pribelio.prox.widgets.text.ColorItemHeadView;
import com.pribelio.prox.widgets.text.ColorItemShadowView;
import com.pribelio.prox.widgets.text.ColorItemSpacingView;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.resources.AnimTextRes;
import mobi.alriro.ffplayerlib.core.VideoProject;

public class AnimTextStyleView extends FrameLayout {
    private AnimTextBottomView animTextBottomView;
    private FrameLayout content;
    private AnimTextSticker animTextSticker;
    private AnimTextStyleListener listener;
    private BaseTextFontView fontView;
    private ColorItemHeadView headView;
    private ColorItemShadowView shadowView;
    private ColorItemBgView bgView;
    private ColorItemSpacingView spacingView;
    private BaseTextAnimView animView;
    /**
     * The panel currently in the content frame. It is null before the first panel is shown and
     * after release, and a null value is what marks the next panel shown as the first one.
     */
    private BaseLayout selectView;

    private VideoProject videoProject;
    /**
     * The sticker must be non-null, because its border is switched on here and every panel is
     * later bound to this same instance.
     */
    public AnimTextStyleView(Context context, AnimTextSticker animTextSticker,VideoProject videoProject) {
        super(context);
        this.animTextSticker = animTextSticker;
        this.videoProject=videoProject;
        iniView();
        animTextSticker.setShowBorder(true);
    }

    private void addHeadView() {

        // Captured before delSameContent runs, because the panel is assigned to selectView below
        // and would otherwise never count as the first one.
        boolean isInit = selectView == null;
        if (delSameContent(headView)) {
            if (headView == null) {
                headView = new ColorItemHeadView(getContext());
            }
            // The listener field is read at the moment the panel is shown, so a panel shown before
            // setListener keeps a null listener until it is shown again.
            headView.setBaseTextEditListener(listener);
            content.removeAllViews();
            selectView = headView;
            if (isInit) {
                setShowAnimToView(selectView);
            }
            content.addView(headView);
        }
        // Unlike the other panels, the colour panel is rebound to the sticker on every call,
        // including a repeat tap on the panel already shown, and only after it is added to the
        // frame.
        headView.setTextSticker(animTextSticker);
    }

    private void addFontView() {
        boolean isInit = selectView == null;
        if (delSameContent(fontView)) {
            if (fontView == null) {
                fontView = new BaseTextFontView(getContext());
            }
            fontView.setTextSticker(animTextSticker);
            fontView.setBaseTextEditListener(listener);
            content.removeAllViews();
            selectView = fontView;
            if (isInit) {
                setShowAnimToView(selectView);
            }
            content.addView(fontView);
        }
    }

    private void addShadowView() {
        boolean isInit = selectView == null;
        if (delSameContent(shadowView)) {
            if (shadowView == null) {
                shadowView = new ColorItemShadowView(getContext());
            }
            shadowView.setTextSticker(animTextSticker);
            shadowView.setBaseTextEditListener(listener);
            content.removeAllViews();
            selectView = shadowView;
            if (isInit) {
                setShowAnimToView(selectView);
            }
            content.addView(shadowView);
        }
    }

    private void addBgView() {
        boolean isInit = selectView == null;
        if (delSameContent(bgView)) {
            if (bgView == null) {
                bgView = new ColorItemBgView(getContext());
            }
            bgView.setTextSticker(animTextSticker);
            bgView.setBaseTextEditListener(listener);
            content.removeAllViews();
            selectView = bgView;
            if (isInit) {
                setShowAnimToView(selectView);
            }
            content.addView(bgView);
        }
    }

    private void addSpacingView() {
        boolean isInit = selectView == null;
        if (delSameContent(spacingView)) {
            if (spacingView == null) {
                spacingView = new ColorItemSpacingView(getContext());
            }
            spacingView.setTextSticker(animTextSticker);
            spacingView.setBaseTextEditListener(listener);
            content.removeAllViews();
            selectView = spacingView;
            if (isInit) {
                setShowAnimToView(selectView);
            }
            content.addView(spacingView);
        }
    }

    private void addAnimView(){
        boolean isInit = selectView == null;
        if (delSameContent(animView)) {
            if (animView == null) {
                animView = new BaseTextAnimView(getContext());
                // The video project is handed over only when the panel is first built; later calls
                // reuse that panel with the project it already holds.
                animView.setVideoProject(videoProject);
            }
            animView.setTextSticker(animTextSticker);
            animView.setBaseTextEditListener(listener);
            content.removeAllViews();
            selectView = animView;
            if (isInit) {
                setShowAnimToView(selectView);
            }
            content.addView(animView);
        }
    }

    /**
     * 如果内容相同 返回 false
     * 如果不同 删除界面上所有view 并返回true
     */
    private boolean delSameContent(View view) {
        // Example: with the font panel shown, tapping shadow empties the frame and returns true,
        // while tapping font again returns false and the caller changes nothing. With nothing
        // selected it returns true without touching the frame.
        if (selectView != null) {
            if (selectView == view) {
                return false;
            }
            content.removeAllViews();
        }
        return true;
    }

    private void setShowAnimToView(View view) {
        if (view == null) return;
        // The entry animation is skipped whenever VlogUApplication.isHighPhone is false;
        // clearAnimation drops any animation still attached from an earlier showing.
        if (!VlogUApplication.isHighPhone) return;
        Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.show_anim);
        view.clearAnimation();
        view.setAnimation(animation);
    }

    private void setHideAnimToView(View view) {
        if (view == null) return;
        if (!VlogUApplication.isHighPhone) return;
        Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.hide_anim);
        view.clearAnimation();
        view.setAnimation(animation);
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_anim_text_stype, this, true);

        // Setting even a null click listener makes the root clickable, so taps on the editor are
        // consumed instead of reaching views underneath.
        findViewById(R.id.layout).setOnClickListener(null);
        animTextBottomView = findViewById(R.id.anim_text_bottom_view);
        content = findViewById(R.id.text_style_fl);

        // One listener serves every bottom button and dispatches on the clicked view's id. Back
        // only notifies the listener, and ids not matched here are ignored.
        animTextBottomView.setOnClickListener(view ->{
            if (view.getId() == R.id.bottom_back) {
                if (listener != null) listener.onBack();
            } else if (view.getId() == R.id.btn_text_color) {
                addHeadView();
            } else if (view.getId() == R.id.btn_text_shadow) {
                addShadowView();
            } else if (view.getId() == R.id.btn_text_label) {
                addBgView();
            } else if (view.getId() == R.id.btn_text_spacing) {
                addSpacingView();
            }  else if (view.getId() == R.id.btn_text_font) {
                addFontView();
            } else if(view.getId()==R.id.btn_text_anim){
                addAnimView();
            }
        });

    }

    public AnimTextSticker getAnimTextSticker(){
        return animTextSticker;
    }

    /**
     * Clearing the selection makes the next panel shown count as the first, so it animates again.
     * Only the colour and animation panels get their own release().
     */
    public void release(){
        if (animTextSticker != null) {
            animTextSticker.setShowBorder(false);
        }
        if (selectView != null) {
            selectView = null;
        }
        if (headView != null) {
            headView.release();
        }
        if (animView != null) {
            animView.release();
        }
    }

    /**
     * The listener must be non-null, since it is told to update the text style at once. Panels
     * already shown keep whatever listener they were given earlier.
     */
    public void setListener(AnimTextStyleListener listener) {
        this.listener = listener;
        listener.onUpdateTextStyle();
    }

    /**
     * Shows the colour panel; called while nothing is selected, it counts as the first panel and
     * so gets the entry animation.
     */
    public void firstSelect(){
        addHeadView();
    }

    /**
     * Callbacks the host implements. This class calls only onBack and onUpdateTextStyle itself,
     * and it also hands the listener to every panel through setBaseTextEditListener.
     */
    public interface AnimTextStyleListener {

        void onBack();

        void onClickNum(String txt);

        void onClickKey();

        void onStartPreviewAnim(AnimTextSticker animTextSticker, boolean isConfirm,AnimTextRes res);

        void onClickAnimt(String txt);

        void onUpdateTextStyle();
    }
}
