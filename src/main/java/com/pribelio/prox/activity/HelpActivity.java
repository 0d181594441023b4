/*
 * Builds a scrollable help screen from a fixed tree of tutorial themes, each holding numbered
 * steps whose content is captioned text or screenshot images. onCreate calls build(), which
 * declares every HelpTheme with its HelpThemeItems and HelpContent objects, then inflates each
 * theme and appends it to the content container in list order. Views are made in a fixed order: a
 * theme's build() builds each item, and each item calls getView() on its contents. Every ImageView
 * made for a screenshot is recorded in the shared imageViews list so that onDestroy can pass it to
 * ImageAssetLoader.recycle.
 */
package com.pribelio.prox.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;

import java.util.ArrayList;
import java.util.List;

import lib.bitmap.asset.util.ImageAssetLoader;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * Help screen activity; all views are built once, eagerly, during onCreate.
 */
public class HelpActivity extends FragmentActivityTemplate {
    /**
     * Vertical container that receives one inflated view per theme; ImageHelpContent also takes
     * the Resources for its asset loads from it.
     */
    private LinearLayout content;
    /**
     * Every ImageView created by ImageHelpContent.getView, collected so onDestroy can hand each
     * one to ImageAssetLoader.recycle.
     */
    private List<ImageView> imageViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // content must be found before build() runs, because both theme insertion and image
        // loading use it.
        content = findViewById(R.id.help_content);
        findViewById(R.id.help_back).setOnClickListener(v -> finish());
        // The list must exist before build(), since building image content appends to it;
        // initialising it afterwards would throw a NullPointerException on the first screenshot.
        imageViews = new ArrayList<>();
        // Loads every screenshot bitmap here, before the screen is shown, so the cost of all image
        // decoding falls inside onCreate.
        build();
        // Stores the value 1 under the names "HELP_RED_DOT_1" and "HELP_RED_DOT_KEY_1" each time
        // this screen is created.
        mobi.alriro.lib.sysutillib.PreferencesUtil.saveInt(this, "HELP_RED_DOT_1", "HELP_RED_DOT_KEY_1", 1);
    }

    @Override
    protected void onDestroy() {
        // Runs after the superclass teardown; the loop covers every ImageView that build()
        // created, in creation order.
        super.onDestroy();
        for(ImageView imageView: imageViews){
            ImageAssetLoader.recycle(imageView);
        }
    }

    /**
     * Declares the whole help tree in code and turns it into views; the order themes are added
     * here is the order they appear on screen.
     */
    private void build(){
        // Each theme is a chain of addHelpThemeItem calls and each item a chain of addHelpContent
        // calls, so items and contents keep the order written. An item built with 0 shows no step
        // label, and a TextHelpContent given mipmap IDs puts those icons into its text's
        // placeholders, first ID into the first placeholder.
        List<HelpTheme> themes=new ArrayList<>();
        // Only this first theme passes true, giving it the extra 24 dp top margin applied in
        // HelpTheme.build.
        themes.add(new HelpTheme(R.string.trim_video,true)
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.move_to_time_and_click,R.mipmap.img_trim_4))
                        .addHelpContent(new ImageHelpContent("help/img_trim_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.trim_success))
                        .addHelpContent(new ImageHelpContent("help/img_trim_2.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_3)
                        .addHelpContent(new TextHelpContent(R.string.select_video_and_delete))
                        .addHelpContent(new ImageHelpContent("help/img_trim_3.webp"))));

        //合并视频
        themes.add(new HelpTheme(R.string.merge_videos)
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.gallery_select_video))
                        .addHelpContent(new ImageHelpContent("help/img_merge_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.importing_in_editing))
                        .addHelpContent(new ImageHelpContent("help/img_merge_2.webp")))
                .addHelpThemeItem(new HelpThemeItem(0)
                        .addHelpContent(new TextHelpContent(R.string.click_add,R.mipmap.img_merge_4))
                        .addHelpContent(new ImageHelpContent("help/img_merge_3.webp"))));
        //缩放视频时间轴
        themes.add(new HelpTheme(R.string.zoom_video_timeline)
                .addHelpThemeItem(new HelpThemeItem(R.string.zoom_in)
                        .addHelpContent(new TextHelpContent(R.string.opening_two_fingers))
                        .addHelpContent(new ImageHelpContent("help/img_zoom_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.zoom_out)
                        .addHelpContent(new TextHelpContent(R.string.move_two_fingers))
                        .addHelpContent(new ImageHelpContent("help/img_zoom_2.webp")))
                .addHelpThemeItem(new HelpThemeItem(0)
                        .addHelpContent(new TextHelpContent(R.string.zoom_video_timeline_hint))
                        .addHelpContent(new ImageHelpContent("help/img_zoom_3.webp"))));
        //移动视频位置
        themes.add(new HelpTheme(R.string.move_video)
                .addHelpThemeItem(new HelpThemeItem(0)
                        .addHelpContent(new TextHelpContent(R.string.long_press_video))
                        .addHelpContent(new ImageHelpContent("help/img_move_1.webp"))));
        //添加转场
        themes.add(new HelpTheme(R.string.add_transition)
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.click_transition_icon,R.mipmap.img_transition_3))
                        .addHelpContent(new ImageHelpContent("help/img_transition_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.select_transition))
                        .addHelpContent(new ImageHelpContent("help/img_transition_2.webp"))));
        //加入音乐
        themes.add(new HelpTheme(R.string.add_music_to_video)
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.click_on,R.mipmap.img_music_5))
                        .addHelpContent(new ImageHelpContent("help/img_music_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.choose_one_recording))
                        .addHelpContent(new ImageHelpContent("help/img_music_2.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_3)
                        .addHelpContent(new TextHelpContent(R.string.change_the_both_ends,R.mipmap.img_music_3_3,R.mipmap.img_music_3_4))
                        .addHelpContent(new ImageHelpContent("help/img_music_3.webp"))
                        .addHelpContent(new ImageHelpContent("help/img_music_3_2.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_4)
                        .addHelpContent(new TextHelpContent(R.string.add_all_or_part_of_it))
                        .addHelpContent(new ImageHelpContent("help/img_music_4.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_5)
                        .addHelpContent(new TextHelpContent(R.string.long_press_move))
                        .addHelpContent(new ImageHelpContent("help/img_music_5.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_6)
                        .addHelpContent(new TextHelpContent(R.string.click_operation_audio))
                        .addHelpContent(new ImageHelpContent("help/img_music_6.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_7)
                        .addHelpContent(new TextHelpContent(R.string.click_add_audio))
                        .addHelpContent(new ImageHelpContent("help/img_music_7.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_8)
                        .addHelpContent(new TextHelpContent(R.string.click_change_vloume))
                        .addHelpContent(new ImageHelpContent("help/img_music_8.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_9)
                        .addHelpContent(new TextHelpContent(R.string.click_on_effects_add))
                        .addHelpContent(new ImageHelpContent("help/img_music_9.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_10)
                        .addHelpContent(new TextHelpContent(R.string.click_on_effects))
                        .addHelpContent(new ImageHelpContent("help/img_music_10.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_11)
                        .addHelpContent(new TextHelpContent(R.string.click_on_effect_to_copy_move))
                        .addHelpContent(new ImageHelpContent("help/img_music_11.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_12)
                        .addHelpContent(new TextHelpContent(R.string.long_press_to_move))
                        .addHelpContent(new ImageHelpContent("help/img_music_12.webp"))));
        //加贴纸
        themes.add(new HelpTheme(R.string.add_stickers)
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.click_on_stickers,R.mipmap.img_stickers_5))
                        .addHelpContent(new ImageHelpContent("help/img_stickers_1.webp"))
                        .addHelpContent(new ImageHelpContent("help/img_stickers_2.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.add_and_adjust_time))
                        .addHelpContent(new ImageHelpContent("help/img_stickers_3.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_3)
                        .addHelpContent(new TextHelpContent(R.string.cilck_previous_or_text,R.mipmap.img_stickers_7,R.mipmap.img_stickers_8))
                        .addHelpContent(new ImageHelpContent("help/img_stickers_4.webp"))));
        //加文字
        themes.add(new HelpTheme(R.string.add_text)
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.check_text_box))
                        .addHelpContent(new ImageHelpContent("help/img_text_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.change_color_border_shadow_text))
                        .addHelpContent(new ImageHelpContent("help/img_text_2.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_3)
                        .addHelpContent(new TextHelpContent(R.string.change_font_text))
                        .addHelpContent(new ImageHelpContent("help/img_text_3.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_4)
                        .addHelpContent(new TextHelpContent(R.string.change_animation_text))
                        .addHelpContent(new ImageHelpContent("help/img_text_4.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_5)
                        .addHelpContent(new TextHelpContent(R.string.change_spacing_text))
                        .addHelpContent(new ImageHelpContent("help/img_text_5.webp"))));
        //加特效
        themes.add(new HelpTheme(R.string.add_effects)
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.click_on_effects,R.mipmap.img_effects_4))
                        .addHelpContent(new ImageHelpContent("help/img_effects_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.select_effect_and_long_press))
                        .addHelpContent(new ImageHelpContent("help/img_effects_2.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_3)
                        .addHelpContent(new TextHelpContent(R.string.click_change_time))
                        .addHelpContent(new ImageHelpContent("help/img_effects_3.webp"))));
        //加速
        themes.add(new HelpTheme(R.string.adjust_video_speed)
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.click_on_video_clip))
                        .addHelpContent(new ImageHelpContent("help/img_speed_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.click_speed,R.mipmap.img_speed_4))
                        .addHelpContent(new ImageHelpContent("help/img_speed_2.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_3)
                        .addHelpContent(new TextHelpContent(R.string.change_the_speed))
                        .addHelpContent(new ImageHelpContent("help/img_speed_3.webp"))));
        //修改图片动画
        themes.add(new HelpTheme(R.string.edit_photos)
                .addHelpThemeItem(new HelpThemeItem(R.string.step_1)
                        .addHelpContent(new TextHelpContent(R.string.click_one_photo))
                        .addHelpContent(new ImageHelpContent("help/img_editphoto_1.webp")))
                .addHelpThemeItem(new HelpThemeItem(R.string.step_2)
                        .addHelpContent(new TextHelpContent(R.string.click_change_animation_duration))
                        .addHelpContent(new ImageHelpContent("help/img_editphoto_2.webp"))
                        .addHelpContent(new ImageHelpContent("help/img_editphoto_3.webp"))
        ));

        // build() has to run before getResult(), which otherwise returns null and would make
        // addView fail.
        for (HelpTheme helpTheme:themes){
            helpTheme.build();
            content.addView(helpTheme.getResult());
        }
    }

    /**
     * 帮助
     */
    private class HelpTheme {
        /**
         * String resource for the theme heading.
         */
        private int titleStrID;
        /**
         * Steps in the order they were added; build() renders them in that order.
         */
        private List<HelpThemeItem> themeItems;
        /**
         * Inflated theme view; stays null until build() has run.
         */
        private View result;
        private Context context;
        /**
         * When true, the title block gets a 24 dp top margin; false by default with the
         * one-argument constructor.
         */
        private boolean isTop;

        /**
         * Leaves isTop false, so the title keeps the margin from the layout.
         */
        public HelpTheme(int titleStrID) {
            this.titleStrID = titleStrID;
            themeItems = new ArrayList<>();
            context=HelpActivity.this;
        }

        public HelpTheme(int titleStrID, boolean isTop) {
            this.titleStrID = titleStrID;
            themeItems = new ArrayList<>();
            context=HelpActivity.this;
            this.isTop = isTop;
        }

        /**
         * Returns this so that steps can be chained while the tree is declared.
         */
        public HelpTheme addHelpThemeItem(HelpThemeItem helpThemeItem){
            themeItems.add(helpThemeItem);
            return this;
        }

        /**
         * Inflates the theme layout, sets its title, then builds and appends each step; calling it
         * again would inflate a new view and rebuild every step, making new image views too.
         */
        public void build(){
            LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the view is attached later by content.addView in
            // HelpActivity.build.
            View resultView= inflater.inflate(R.layout.layout_help_theme,null,false);
            TextView textView= resultView.findViewById(R.id.txt_help_theme);
            // Title uses the application-wide TimeFont, while steps and text content use
            // ThemeFont.
            textView.setTypeface(VlogUApplication.TimeFont);
            textView.setText(titleStrID);
            if(isTop){
                // The cast below requires title_layout's parent in the layout to be a
                // LinearLayout, otherwise it throws ClassCastException.
                View titleLayout= resultView.findViewById(R.id.title_layout);
                ((LinearLayout.LayoutParams)titleLayout.getLayoutParams()).topMargin=ScreenInfoUtil.dip2px(context,24);
            }
            LinearLayout linearLayout= resultView.findViewById(R.id.linear_Layout);
            // Each step is built just before it is appended, since getResult() is null until then.
            for (HelpThemeItem helpThemeItem:themeItems){
                helpThemeItem.build();
                linearLayout.addView(helpThemeItem.getResult());
            }
            result=resultView;
        }

        public View getResult() {
            return result;
        }
    }

    /**
     * 帮助主题栏中每一步操作
     */
    private class HelpThemeItem {
        /**
         * String resource for the step label; 0 means the step has no label.
         */
        private int stepStrID;

        /**
         * Inflated step view, null until build() has run.
         */
        private View result;

        private Context context;

        /**
         * Contents in insertion order, typically a caption followed by one or more screenshots.
         */
        private List<HelpContent> helpContents;

        public HelpThemeItem(int stepStrID) {
            this.stepStrID = stepStrID;
            context=HelpActivity.this;
            helpContents=new ArrayList<>();
        }

        public HelpThemeItem addHelpContent(HelpContent helpContent){
            helpContents.add(helpContent);
            return this;
        }

        /**
         * Inflates the step layout, shows or hides the label, and appends a new view from each
         * content object.
         */
        public void build(){
            LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View resultView= inflater.inflate(R.layout.item_help_theme,null,false);

            TextView textView= resultView.findViewById(R.id.txt_help_step);
            // 0 is never a valid Android resource ID, so it serves as the no-label flag; GONE also
            // removes the label's space from layout.
            if(stepStrID!=0){
                textView.setVisibility(View.VISIBLE);
                textView.setText(stepStrID);
                textView.setTypeface(VlogUApplication.ThemeFont);
            }else {
                textView.setVisibility(View.GONE);
            }
            LinearLayout linearLayout= resultView.findViewById(R.id.linear_Layout);

            // getView() creates a new view on every call, so the same content object can only ever
            // appear once through this loop.
            for (HelpContent helpContent:helpContents){
                linearLayout.addView(helpContent.getView());
            }
            result=resultView;
        }

        public View getResult() {
            return result;
        }
    }

    /**
     * Base for one piece of step content; each getView call returns a new view ready to be added
     * to a LinearLayout.
     */
    private abstract class HelpContent{
        public abstract View getView();
    }

    /**
     * 显示文字的控件(可以带有图片)
     */
    private class TextHelpContent extends HelpContent{
        /**
         * Placeholder text inside the string resource that is covered by an icon; String.split
         * treats it as a regex, which here holds no special characters.
         */
        private String replaceStr="!replace!";
        private int strID;
        /**
         * Drawable resources for the placeholders, matched by position: the i-th ID covers the
         * i-th placeholder. Null with the single-argument constructor.
         */
        private int[] replaceImageID;
        private Context context;
        public TextHelpContent(int strID) {
            this.strID = strID;
            context=HelpActivity.this;
        }

        /**
         * With no icons passed, the varargs array is empty rather than null, so the placeholder
         * pass runs but sets no spans.
         */
        public TextHelpContent(int strID,int...replaceImageID) {
            this.strID = strID;
            this.replaceImageID=replaceImageID;
            context=HelpActivity.this;
        }

        @Override
        public View getView() {
            // Gray 14 sp caption, 10 dp below the previous view and 30 dp short of the end edge.
            TextView textView=new TextView(context);
            textView.setTypeface(VlogUApplication.ThemeFont);
            textView.setTextSize(14);
            textView.setTextColor(Color.parseColor("#9B9B9B"));
            textView.setText(strID);
            // Spans are set over the raw resource text, so the placeholder characters stay in the
            // string and are drawn as the icon instead.
            String str=context.getResources().getString(strID);
            //替换图片
            SpannableString spanStr=new SpannableString(str);
            if(replaceImageID!=null){
                int len=replaceImageID.length;
                ImageSpan[] imageSpans=new ImageSpan[len];
                // Every icon is 12 dp wide; its height follows the image's aspect ratio.
                int drawableW=ScreenInfoUtil.dip2px(context,12);
                for (int i=0;i<len;i++){
                    Drawable drawable=getResources().getDrawable(replaceImageID[i]);
                    //获得图片的大小
                    BitmapFactory.Options options=new BitmapFactory.Options();
                    // Decodes the resource only to read outWidth and outHeight for the aspect
                    // ratio.
                    BitmapFactory.decodeResource(getResources(),replaceImageID[i],options);
                    float h=options.outHeight;
                    float w=options.outWidth;
                    // Example: a 48x32 image with drawableW 36 px (12 dp at a density of 3) gives
                    // height round(36*32/48) = 24 px.
                    drawable.setBounds(0, 0, drawableW, Math.round(drawableW * h / w));
                    imageSpans[i]=new ImageSpan(drawable);
                }
                // Splitting on the marker yields the text before each placeholder; trailing empty
                // segments are dropped by split, so a string ending in a placeholder still yields
                // a segment before it.
                String[] strs=str.split(replaceStr);
                if(strs!=null){
                    // Icons beyond the number of segments are skipped by the bounds check, leaving
                    // those placeholders as plain text.
                    for (int i=0;i<len;i++){
                        if(i<strs.length && strs[i]!=null){
                            // The placeholder starts where its preceding segment ends. Example:
                            // "Tap !replace! then !replace! ok" splits into "Tap ", " then ", "
                            // ok"; i=0 gives start 0+4=4, span [4,13); i=1 finds " then " at 13,
                            // start 19, span [19,28). A leading placeholder gives an empty
                            // segment, indexOf returns 0, and the span starts at 0.
                            int start=str.indexOf(strs[i])+strs[i].length();
                            // The span covers exactly the marker's nine characters, so the icon
                            // replaces the marker text on screen.
                            spanStr.setSpan(imageSpans[i],start,start+replaceStr.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
            // Replaces the plain text set above with the spanned version.
            textView.setText(spanStr);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin=ScreenInfoUtil.dip2px(context,10);
            params.setMarginEnd(ScreenInfoUtil.dip2px(context,30));
            textView.setLayoutParams(params);
            return textView;
        }
    }

    /**
     * 显示图片的控件
     */
    private class ImageHelpContent extends HelpContent{
        /**
         * Asset path of the screenshot, relative to the assets folder.
         */
        private String imagePath;
        private Context context;
        /**
         * When true, adds a 60 dp bottom margin below the image; false with the single-argument
         * constructor.
         */
        private boolean isEnd;

        public ImageHelpContent(String imagePath) {
            this.imagePath = imagePath;
            context=HelpActivity.this;
        }

        public ImageHelpContent(String imagePath, boolean isEnd) {
            this.imagePath = imagePath;
            context=HelpActivity.this;
            this.isEnd=isEnd;
        }

        /**
         * Loads the screenshot, registers its ImageView for recycling, and sizes it to nearly full
         * screen width while keeping the image's aspect ratio.
         */
        @Override
        public View getView() {
            ImageView imageView=new ImageView(context);
            Bitmap bitmap;
            // Low-end devices pass 2 as an extra argument to the loader; other devices use the
            // two-argument call.
            if(!VlogUApplication.isLowPhone){
                bitmap=ImageAssetLoader.loadBitmap(content.getResources(),imagePath);
            }else{
                bitmap=ImageAssetLoader.loadBitmap(content.getResources(),imagePath, 2);
            }

            // The bitmap must be non-null here, because its width and height are read below.
            imageView.setImageBitmap(bitmap);
            // Registering here is what lets onDestroy reach this view; an ImageView made without
            // this line would be left out of that loop.
            imageViews.add(imageView);
            // Width is the screen width less 40 dp. Example: a 1080 px screen at a density of 3
            // gives 1080-120 = 960 px.
            int imageW=ScreenInfoUtil.screenWidth(context)-ScreenInfoUtil.dip2px(context,40);
            // Height keeps the aspect ratio: a 720x1280 bitmap at width 960 gives 1280*960/720 =
            // 1706.67, truncated to 1706 by the int cast below.
            float imageH=(float) (bitmap.getHeight()*imageW)/bitmap.getWidth();
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(imageW, (int) imageH);
            params.topMargin=ScreenInfoUtil.dip2px(context,10);
            // Only content built with the two-argument constructor and true gets the extra space
            // under the image.
            if(isEnd){
                params.bottomMargin=ScreenInfoUtil.dip2px(context,60);
            }
            imageView.setLayoutParams(params);

            return imageView;
        }
    }
}
