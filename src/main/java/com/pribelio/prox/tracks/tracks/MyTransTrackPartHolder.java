/*
 * Draws the transition marker that sits at the head of a video part. It caches the normal and
 * selected icon bitmaps of that part's head transition. It draws a coloured block when the marker
 * is small and the centred icon otherwise. When the bitmaps are missing or recycled, it draws a
 * fallback drawable and reloads the bitmaps for the next frame.
 */
package com.pribelio.prox.tracks.tracks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.pribelio.prox.R;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.VideoTracksConfig;
import mobi.alriro.videotracks.parts.TransitionTrackPart;

public class MyTransTrackPartHolder extends TransitionTrackPart {

    /**
     * Starts as 1 and the constructor converts it to the pixel size of 1 dp. It is the inset used
     * for the unselected fallback drawable.
     */
    protected int dip2 = 1;

    protected Bitmap selectIcon;
    protected Drawable noTrans;

    public MyTransTrackPartHolder() {
        iconSize = ScreenInfoUtil.dip2px(context, 18f);
        noTrans = context.getResources().getDrawable(R.mipmap.img_top_transitions);
        dip2 = ScreenInfoUtil.dip2px(context, dip2);
    }
    
    @Override
    protected void updateTransIcon() {
        // The cached transition is compared by reference, so bitmaps reload only when a different
        // object is attached. A null transition clears both bitmaps.
        if (videoPart != null && videoPart.getHeadTransition() != videoTransition){
            videoTransition = videoPart.getHeadTransition();
            if(videoTransition!=null) {
                icon = videoTransition.getIconBitmap(VideoTracksConfig.appContext);
                selectIcon = videoTransition.getSelectedIconBitmap(VideoTracksConfig.appContext);
            }
            else {
                icon = null;
                selectIcon = null;
            }
        }
    }

    @Override
    public boolean selectTrackPart(float x, float y) {
        // Shifts drawPartRect down 5 dp and extends it 5 dp to the left, in place. draw resets the
        // rect from location, but repeated calls between draws move it further.
        int offset = ScreenInfoUtil.dip2px(context, 5f);
        drawPartRect.set(drawPartRect.left,drawPartRect.top+offset,
                drawPartRect.right,drawPartRect.bottom+offset);
        drawPartRect.set(drawPartRect.left-offset,drawPartRect.top,
                drawPartRect.right,drawPartRect.bottom);

        return drawPartRect.contains(x,y);
    }

    @Override
    public void setSelect(boolean select) {

        super.setSelect(select);
    }

    @Override
    public void draw(Canvas canvas){
        // Nothing is drawn unless validTrans is set.
        if(validTrans) {
            drawPartRect.set(location.left, location.top, location.right, location.bottom);
            float rx = ScreenInfoUtil.dip2px(context, 2f);
            int left, top, iconHeight;//图标的位置
            //绘制背景
            if (isSmall){//当前条目太小变成一个小点
                if(videoTransition!=null) {
                    paint.setColor(Color.parseColor("#3290FF"));
                }else {
                    paint.setColor(Color.parseColor("#757575"));
                }
                paint.setAlpha(alpha);
                canvas.drawRoundRect(drawPartRect, rx, rx, paint);
            }else {
                paint.setColor(Color.parseColor("#757575"));
            }
            //绘制转场图标
            if (!isSmall) {
                // Both bitmaps must be usable. The icon is scaled to iconSize wide with its aspect
                // kept and centred; for example, a 36×24 icon with iconSize 18 is drawn 18×12. The
                // source rect comes from icon even when selectIcon is drawn.
                if (icon != null&&!icon.isRecycled()&&selectIcon!=null&&!selectIcon.isRecycled()) {
                    iconHeight = Math.round((float) (icon.getHeight() * iconSize) / icon.getWidth());
                    left = Math.round(drawPartRect.left + (drawPartRect.width() - iconSize) / 2f);
                    top = Math.round(drawPartRect.top + (drawPartRect.height() - iconHeight) / 2f);
                    canvas.drawBitmap((isSelect?selectIcon:icon), new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                            new Rect(left, top, left+iconSize, top+iconHeight), null);
                }else {
                    videoTransition = videoPart.getHeadTransition();
                    icon = videoTransition != null ? videoTransition.getIconBitmap(VideoTracksConfig.appContext) : null;
                    selectIcon = videoTransition != null ? videoTransition.getSelectedIconBitmap(VideoTracksConfig.appContext) : null;
                    if(isSelect){
                        // When selected, an inset of one eighth of the width is used on all four
                        // sides. For example, width 40 gives 5 px.
                        float x = drawPartRect.width()/8;
                        noTrans.setBounds((int)(drawPartRect.left+x),(int)(drawPartRect.top+x),(int)(drawPartRect.right-x),(int)(drawPartRect.bottom-x));
                    }else {
                        noTrans.setBounds((int) drawPartRect.left+dip2,(int)drawPartRect.top+dip2,(int)drawPartRect.right-dip2,(int)drawPartRect.bottom-dip2);
                    }
                    noTrans.draw(canvas);
                }
            }
        }
    }
}
