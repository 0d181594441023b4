/*
 * Lays out a row of MusicTimeControllerView parts in one RelativeLayout and keeps them in step as
 * their thumbs are dragged. addMusicPart appends a part whose left thumb starts at the previous
 * part's right thumb, then reports the new right edge to the AddChangeListener. On a touch-down,
 * the part under the finger becomes currentPosition. The drag callbacks then use it to bound that
 * part against its neighbours and to relabel the duration from leftScale, rightScale and
 * lengthInTime. delete removes a part by index and reports the remaining right edge, or clear when
 * none are left.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class VideoTimeControllerTabStrip extends FrameLayout implements MusicTimeControllerView.OnDragTouchListener {

    /**
     * Parent of every part; a part's child index is the position used by the touch, drag and
     * delete code.
     */
    private RelativeLayout controllerContainer;
    /**
     * Height available to content, i.e. the measured height minus top and bottom padding, set in
     * onMeasure.
     */
    private float mHeight;

    /**
     * Both sizes start in dp and are converted to pixels in the constructor.
     */
    private int tabPadding = 5;
    /**
     * Mirrors controllerContainer.getChildCount(). It is refreshed after each add and delete
     * because dispatchTouchEvent and dragRight loop or compare against it.
     */
    private int tabCount = 0;
    private int addSize = 18;
    /**
     * Index of the touched part, or -1 for none. getChildAt(-1) returns null, so drags after a
     * delete skip the neighbour handling until a new touch-down.
     */
    private int currentPosition = -1;

    /**
     * Part most recently created by addTab; computingTime writes its label here.
     */
    MusicTimeControllerView musicTimeControllerView;
    /**
     * Last percents from dragLeft and dragRight; computingTime uses their difference.
     */
    private double leftScale;
    private float totalWidth;
    private double rightScale;

    public VideoTimeControllerTabStrip(Context context) {
        this(context, null);
    }

    private AddChangeListener changeListener;

    private String DATE_TO_STRING_DETAIAL_PATTERN = "mm:ss";

    public VideoTimeControllerTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTimeControllerTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The container wraps its content in width and fills this view's height.
        controllerContainer = new RelativeLayout(context);
        controllerContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(controllerContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        tabPadding = ScreenInfoUtil.dip2px(context, tabPadding);
        addSize = ScreenInfoUtil.dip2px(context, addSize);

        // UTC keeps the local offset out when a millisecond count is formatted as a Date, e.g.
        // 90000 ms gives "01:30".
        simpleDateFormat = new SimpleDateFormat(DATE_TO_STRING_DETAIAL_PATTERN);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private SimpleDateFormat simpleDateFormat;

    /**
     * Creates a part, chains it after the last existing one and registers this strip as its drag
     * listener.
     */
    private void addTab(int width) {
        musicTimeControllerView = new MusicTimeControllerView(getContext());
        musicTimeControllerView.setMusicName("adfsdasfd");
        musicTimeControllerView.setMusicWidth(width);
        musicTimeControllerView.setOnDragTouchListener(this);
        // From the second part on, the new part's left thumb starts where the previous part's
        // right thumb is, so parts are laid end to end.
        if (tabCount > 0) {
            MusicTimeControllerView tempMusicTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(tabCount - 1);
            if (tempMusicTimeControllerView != null)
                musicTimeControllerView.setmLeftThumbX(tempMusicTimeControllerView.getmRightThumbX());
        }
        musicTimeControllerView.setBarWidth(width);
        controllerContainer.addView(musicTimeControllerView, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // The count is read back from the container, so it stays equal to the number of children.
        tabCount = controllerContainer.getChildCount();

        if (changeListener != null)
            changeListener.right(musicTimeControllerView.getmRightThumbX());
    }

    public void addMusicPart(int width) {
        addTab(width);
        updateView();
    }

    /**
     * Selected span times total length to the nearest second, e.g. leftScale 0.25, rightScale 0.75
     * and lengthInTime 60000 ms give 30000 ms, shown as "00:30". The label goes on the part addTab
     * stored last, so addTab must have run first.
     */
    public void computingTime() {
        long currentTime = Math.round((rightScale - leftScale) * lengthInTime / 1000) * 1000;
        musicTimeControllerView.setMusicName(simpleDateFormat.format(currentTime));
    }

    /**
     * currentPosition must be an existing child index; later parts shift down one index after
     * removal.
     */
    public void delete(int currentPosition) {
        if (controllerContainer == null) return;
        controllerContainer.removeViewAt(currentPosition);
        // The stored touch index is dropped because indices have shifted.
        this.currentPosition = -1;
        updateView();
        tabCount = controllerContainer.getChildCount();
        if (changeListener != null) {
            // With no parts left, clear is called and right(0) follows, because getChildAt(-1)
            // yields null.
            if (tabCount == 0) changeListener.clear();
            MusicTimeControllerView nn = (MusicTimeControllerView) controllerContainer.getChildAt(controllerContainer.getChildCount() - 1);
            changeListener.right(nn == null ? 0 : nn.getmRightThumbX());
        }
    }

    public interface AddChangeListener {
        void right(float width);

        void clear();

        void touch(int position);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN picks a part. Every event, including this one, still goes to super so
        // the parts receive their own touches.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (tabCount != 0) {
                for (int i = 0; i < tabCount; i++) {
                    MusicTimeControllerView musicTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(i);
                    // Later matches overwrite earlier ones, so where parts overlap the highest
                    // index wins. If nothing matches, the previous currentPosition stays.
                    if (musicTimeControllerView.getLocationRect(event)) currentPosition = i;
                }

                MusicTimeControllerView musicTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition);
                if (musicTimeControllerView != null) {
                    if (musicTimeControllerView.isSelected()) {
                        for (int i = 0; i < tabCount; i++) {
                            MusicTimeControllerView timeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(i);

                        }
                    }
                    if (changeListener != null) {
                        // Reports the touched index only when that part is selected; otherwise it
                        // reports -1.
                        changeListener.touch(musicTimeControllerView.isSelected() ? currentPosition : -1);
                    }
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onPlay() {
    }

    @Override
    public void onTouch(int currentPosition) {

    }

    @Override
    public void dragLeft(float percent, int leftMargin, boolean isNext) {

        // The value is stored even when no part is current, so the next label uses it.
        leftScale = percent;

        MusicTimeControllerView musicTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition);
        if (musicTimeControllerView != null) {
            // A part after the first cannot move its left thumb past the previous part's right
            // thumb. The first part's limit is 0.
            if (currentPosition != 0) {
                int nextPos = currentPosition - 1;
                MusicTimeControllerView nextTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(nextPos);
                musicTimeControllerView.setmLeftPadding(nextTimeControllerView.getmRightThumbX());
            } else {
                musicTimeControllerView.setmLeftPadding(0);
            }
        }

        computingTime();
    }

    @Override
    public void dragRight(float percent, int leftMargin, boolean isNext) {
        rightScale = percent;
        MusicTimeControllerView musicTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(currentPosition);
        if (musicTimeControllerView != null) {
            if (currentPosition != tabCount - 1) {
                // limit the right thumb by the following part and push that part's left thumb along
                int nextPos = currentPosition + 1;
                MusicTimeControllerView nextTimeControllerView = (MusicTimeControllerView) controllerContainer.getChildAt(nextPos);
                // Limits this part's right side to the next part's right thumb minus three thumb
                // widths.
                musicTimeControllerView.setmRightPadding(nextTimeControllerView.getmRightThumbX() - nextTimeControllerView.getmThumbWidth() * 3);
                // If this right thumb has reached the next part's left thumb, that left thumb is
                // moved along to it.
                if (musicTimeControllerView.getmRightThumbX() >= nextTimeControllerView.getmLeftThumbX()) {
                    nextTimeControllerView.setmLeftThumbX(musicTimeControllerView.getmRightThumbX());
                }
            } else {
                // The last part has no neighbour to limit it, so it reports its right edge to the
                // listener.
                musicTimeControllerView.setmRightPadding(0);
                if (changeListener != null) changeListener.right(musicTimeControllerView.getmRightThumbX());
            }
        }
        computingTime();
    }

    public void updateView() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Total media length in milliseconds; until it is set, computingTime yields 0, shown as
     * "00:00".
     */
    private long lengthInTime;

    public void setLengthInTime(long duration) {
        this.lengthInTime = duration;
    }

    /**
     * Stored and returned only; nothing in this class reads it.
     */
    public void setTotalWidth(float width) {
        this.totalWidth = width;
    }

    public void setAddChangeListener(AddChangeListener listener) {
        this.changeListener = listener;
    }

    public double getLeftScale() {
        return leftScale;
    }

    public double getRightScale() {
        return rightScale;
    }

    public float getTotalWidth() {
        return totalWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
    }

}
