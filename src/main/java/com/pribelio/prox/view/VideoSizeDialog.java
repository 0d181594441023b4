/*
 * Shows a dialog where the user picks one of five output aspect ratios and keeps the choice as a
 * string. onCreate inflates the layout and fills parallel lists of labels, icons, click targets
 * and selected and unselected icon resources, all in the same option order. onClick finds the
 * tapped option by its index, stores its ratio in select and restyles every option. Cancel just
 * dismisses, the confirm button gets its handler through setOnConfirmClikListener, and getSelect
 * returns the current choice.
 */
package com.pribelio.prox.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class VideoSizeDialog extends Dialog implements View.OnClickListener{
    private Context context;
    /**
     * These five lists share one index per option, and onClick relies on index i meaning the same
     * option in each of them.
     */
    private List<TextView> tvList;
    private List<ImageView> imgList;
    private List<LinearLayout> btnList;
    private List<Integer> selectRes;
    private List<Integer> uncheckedRes;
    private Button btnCancel,btnConfrim;
    private boolean isOneUnavailable;
    /**
     * The chosen ratio as text: "0" for the original size, otherwise width divided by height as a
     * float string.
     */
    private String select="0";

    public VideoSizeDialog(Context context, int themeResId,boolean isOneUnavailable) {
        super(context, themeResId);
        this.context=context;
        this.isOneUnavailable=isOneUnavailable;
        tvList=new ArrayList<>();
        imgList=new ArrayList<>();
        btnList=new ArrayList<>();
    }

    private void initLayout() {
        // Inflated with no parent, then added with an explicit 350 dp width and wrap-content
        // height.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_video_size, null);
        view.setPadding(ScreenInfoUtil.dip2px(context,20), 0, ScreenInfoUtil.dip2px(context,20), 0);
        addContentView(view, new ViewGroup.LayoutParams(ScreenInfoUtil.dip2px(context, 350), ViewGroup.LayoutParams.WRAP_CONTENT));

        ((TextView)findViewById(R.id.tv_dialog_video_size)).setTypeface(VlogUApplication.TextFont);
        ((Button)findViewById(R.id.btn_video_size_confirm)).setTypeface(VlogUApplication.TextFont);
        ((Button)findViewById(R.id.btn_video_size_cancel)).setTypeface(VlogUApplication.TextFont);

        // The option order is original, 1:1, 4:5, 16:9, 9:16, and the image, button and resource
        // lists below follow the same order.
        tvList.add((TextView) findViewById(R.id.tv_video_size_original_size));
        tvList.add((TextView) findViewById(R.id.tv_video_size_1b1));
        tvList.add((TextView) findViewById(R.id.tv_video_size_4b5));
        tvList.add((TextView) findViewById(R.id.tv_video_size_16b9));
        tvList.add((TextView) findViewById(R.id.tv_video_size_9b16));
        for(int i=0;i<tvList.size();i++){
            tvList.get(i).setTypeface(VlogUApplication.ThemeFont);
        }
        for(int i=0;i<tvList.size();i++){
            tvList.get(i).setTypeface(VlogUApplication.DialogFont);
        }
        imgList.add((ImageView) findViewById(R.id.img_video_size_original_size));
        imgList.add((ImageView) findViewById(R.id.img_video_size_1b1));
        imgList.add((ImageView) findViewById(R.id.img_video_size_4b5));
        imgList.add((ImageView) findViewById(R.id.img_video_size_16b9));
        imgList.add((ImageView) findViewById(R.id.img_video_size_9b16));
        btnList.add((LinearLayout) findViewById(R.id.btn_video_size_original_size));
        btnList.add((LinearLayout) findViewById(R.id.btn_video_size_1b1));
        btnList.add((LinearLayout) findViewById(R.id.btn_video_size_4b5));
        btnList.add((LinearLayout) findViewById(R.id.btn_video_size_16b9));
        btnList.add((LinearLayout) findViewById(R.id.btn_video_size_9b16));

        selectRes=new ArrayList<>();
        selectRes.add(R.mipmap.img_size_original);
        selectRes.add(R.mipmap.img_size_ins_select);
        selectRes.add(R.mipmap.img_size_insl);
        selectRes.add(R.mipmap.img_size_youtobe);
        selectRes.add(R.mipmap.img_size_douyin);

        uncheckedRes=new ArrayList<>();
        uncheckedRes.add(R.mipmap.img_size_original_not);
        uncheckedRes.add(R.mipmap.img_size_ins);
        uncheckedRes.add(R.mipmap.img_size_insl_not);
        uncheckedRes.add(R.mipmap.img_size_youtobe_not);
        uncheckedRes.add(R.mipmap.img_size_douyin_not);

        btnCancel= findViewById(R.id.btn_video_size_cancel);
        btnConfrim= (Button) findViewById(R.id.btn_video_size_confirm);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //直接关闭
                dismiss();
            }
        });
        for(int i=0;i<btnList.size();i++){
            btnList.get(i).setOnClickListener(this);
        }

        if(!isOneUnavailable){
            select="0";
        }
        // Running onClick with the first button selects the original size and paints every option,
        // so the dialog opens with that option chosen.
        onClick(btnList.get(0));
    }

    public String getSelect() {
        return select;
    }

    @Override
    public void onClick(View view) {
        for(int i=0;i<btnList.size();i++){
            // Matches the tapped view by identity against the five click targets; a view matching
            // none of them leaves select unchanged but paints every option as unselected.
            if(view==btnList.get(i)){
                // The stored strings are String.valueOf of float values: "0", "1.0", "0.8",
                // "1.7777778" and "0.5625".
                if(i==0){
                    //不裁剪
                    select="0";
                }else if(i==1){
                    //1:1
                    select=String.valueOf(1f);
                }else if(i==2){
                    //4:5
                    select=String.valueOf(0.8f);
                }else if(i==3){
                    //16:9
                    select=String.valueOf(16f/9);
                }else if(i==4){
                    //9:16
                    select=String.valueOf(9f/16);
                }
                // The tapped option gets the selected colour and icon, and every other option gets
                // grey and its unselected icon.
                tvList.get(i).setTextColor(context.getResources().getColor(R.color.video_size_tv_select));
                imgList.get(i).setImageResource(selectRes.get(i));
            }else{
                tvList.get(i).setTextColor(0xff999999);
                imgList.get(i).setImageResource(uncheckedRes.get(i));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up here, so the lists and buttons exist only once the dialog has
        // been created.
        initLayout();
    }

    public void setOnConfirmClikListener(View.OnClickListener clickListener){
        // btnConfrim is assigned in initLayout, so this must be called after onCreate has run, for
        // example after show().
        btnConfrim.setOnClickListener(clickListener);
    }
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // A wrapper is always installed, and it forwards only when a listener was given, so
        // passing null leaves a listener that does nothing.
        super.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onDismiss(d);
            }
        });
    }
}
