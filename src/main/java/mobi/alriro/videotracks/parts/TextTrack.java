/*
 * Draws a text clip on the timeline: the inherited bar in its own colors, then an icon and a
 * single line of the clip's text, both clipped to the bar. When the part is an AnimTextSticker,
 * the text is re-read on every draw with carriage returns and line feeds removed so that it fits
 * on one line.
 */
package mobi.alriro.videotracks.parts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.TimedPart;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.videotracks.R;
import mobi.alriro.videotracks.VideoTracksConfig;

public class TextTrack extends PartTrack {
    protected Context context=VideoTracksConfig.appContext;
    private Paint textPaint;
    private String text;
    private Drawable iconDrawable;
    private Rect iconRect;
    private int iconWidth,iconHeight;
    private RectF clipRect;

    public TextTrack(){
        paint.setColor(Color.parseColor("#FFA8A8"));
        thumbLinePaint.setColor(Color.parseColor("#FFA8A8"));
        smallPaint.setColor(Color.parseColor("#CCFFA8A8"));
        textPaint=new Paint();
        textPaint.setTypeface(VideoTracksConfig.typeface);
        textPaint.setColor(Color.parseColor("#4A4A4A"));
        textPaint.setTextSize(ScreenInfoUtil.dip2px(context,12));
        clipRect=new RectF();
        iconRect = new Rect();
        iconDrawable= context.getResources().getDrawable(R.mipmap.img_text_edittop);
        iconWidth=ScreenInfoUtil.dip2px(context,10);
        iconHeight=ScreenInfoUtil.dip2px(context,12);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Nothing beyond the inherited line is drawn while the track is minimized.
        if(!isSmall) {

            if(part instanceof AnimTextSticker){
                text="";
                text+=((AnimTextSticker)part).getCharSequence();
                text=text.replaceAll("[\r\n]","");
            }
            // The saved count lets restoreToCount undo the clip, which stops 3dp short of the
            // right edge.
            int count=canvas.save();
            clipRect.set(location.left,location.top,location.right- ScreenInfoUtil.dip2px(context,3),location.bottom);
            canvas.clipRect(clipRect);
            float magin=0;
            // When the track is selected, the icon and text shift by iconLeftMagin so they stay
            // inside the visible window.
            if(isSelect){
                magin=this.iconLeftMagin;
            }
            float left=location.left+ ScreenInfoUtil.dip2px(context,8)+magin;
            float top=location.top+(location.height()-iconHeight)/2;
            iconRect.set((int) (left), (int) (top),(int) (left)+iconWidth,(int) (top)+iconHeight);
            iconDrawable.setBounds(iconRect);
            iconDrawable.draw(canvas);
            // text keeps its value from an earlier draw; if it was never set, it is null and only
            // the icon is drawn.
            if(text!=null){
                Rect rect=new Rect();
                textPaint.getTextBounds(text,0,text.length(),rect);
                // The text starts 22dp from the left edge, clear of the icon at 8dp plus its 10dp
                // width. Subtracting rect.top turns the text bounds into a baseline that centers
                // the glyphs vertically, then nudges them down 2dp.
                float textLeft=this.location.left-rect.left+ScreenInfoUtil.dip2px(context,22)+magin;
                float textTop=this.location.top+(location.height()-rect.height())/2-rect.top+ ScreenInfoUtil.dip2px(context,2);
                canvas.drawText(text,textLeft,textTop,textPaint);
            }
            canvas.restoreToCount(count);

        }
    }
    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        iconDrawable.setAlpha(alpha);
    }

    @Override
    public void setPart(TimedPart part) {
        super.setPart(part);
    }
}
