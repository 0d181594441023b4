package mobi.alriro.lib.filter.gpu.transitions;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

/**
 * Blends the outgoing frame into the incoming one as its time runs from 0 to its duration. The
 * type numbers follow the editor's transition kinds: 1 fade, 2 and 3 through black and white,
 * 4 to 7 wipes up, down, left and right, 8 to 11 slides, 12 cross zoom, 13 rotate and scale,
 * 14 mosaic, 15 directional warp, 16 colour distance; anything else cuts.
 */
public class GPUImageTransitionFilter extends GPUImageFilter {
    private final int type;
    private final long duration;
    private long time;
    private int saveState;

    public GPUImageTransitionFilter(int type, long duration) {
        this.type = type;
        this.duration = duration;
    }

    /** Milliseconds into the transition. */
    public void setTime(long time) {
        this.time = time;
    }

    /** 1 while the transition runs, 0 after. */
    public void setSaveState(int saveState) {
        this.saveState = saveState;
    }

    /** How far the transition is, 0 to 1. */
    public float getProgress() {
        return duration <= 0 ? 1 : Math.max(0, Math.min(1, (float) time / duration));
    }

    /** The frame at the current time, at the size of the incoming frame. */
    public Bitmap blend(Bitmap from, Bitmap to) {
        if (from == null || to == null) {
            return to;
        }
        int w = to.getWidth();
        int h = to.getHeight();
        float p = getProgress();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Rect all = new Rect(0, 0, w, h);
        switch (type) {
            case 1: case 16:
                canvas.drawBitmap(from, null, all, paint);
                paint.setAlpha(Math.round(255 * p));
                canvas.drawBitmap(to, null, all, paint);
                break;
            case 2: case 3:
                // Out to the colour in the first half, in from it in the second.
                canvas.drawColor(type == 2 ? Color.BLACK : Color.WHITE);
                paint.setAlpha(Math.round(255 * Math.abs(1 - 2 * p)));
                canvas.drawBitmap(p < 0.5f ? from : to, null, all, paint);
                break;
            case 4: case 5: case 6: case 7: {
                canvas.drawBitmap(from, null, all, paint);
                int dx = Math.round(w * p);
                int dy = Math.round(h * p);
                Rect r = type == 4 ? new Rect(0, h - dy, w, h) : type == 5 ? new Rect(0, 0, w, dy)
                        : type == 6 ? new Rect(w - dx, 0, w, h) : new Rect(0, 0, dx, h);
                canvas.save();
                canvas.clipRect(r);
                canvas.drawBitmap(to, null, all, paint);
                canvas.restore();
                break;
            }
            case 8: case 9: case 10: case 11: {
                // The incoming frame pushes the outgoing one out towards the named side.
                int sx = type == 10 ? -1 : type == 11 ? 1 : 0;
                int sy = type == 8 ? -1 : type == 9 ? 1 : 0;
                canvas.translate(sx * w * p, sy * h * p);
                canvas.drawBitmap(from, null, all, paint);
                canvas.translate(-sx * w, -sy * h);
                canvas.drawBitmap(to, null, all, paint);
                break;
            }
            case 12: case 13: case 15:
                canvas.drawBitmap(to, null, all, paint);
                canvas.save();
                if (type == 12) {
                    canvas.scale(1 + p, 1 + p, w / 2f, h / 2f);
                } else if (type == 13) {
                    canvas.rotate(360 * p, w / 2f, h / 2f);
                    canvas.scale(1 - p, 1 - p, w / 2f, h / 2f);
                } else {
                    canvas.translate(w * p, -h * p);
                }
                paint.setAlpha(Math.round(255 * (1 - p)));
                canvas.drawBitmap(from, null, all, paint);
                canvas.restore();
                break;
            case 14: {
                // Blocks grow to a tenth of the width at the middle, where the frames swap.
                int block = Math.max(1, Math.round(w / 10f * (1 - Math.abs(1 - 2 * p))));
                Bitmap small = Bitmap.createScaledBitmap(p < 0.5f ? from : to, Math.max(1, w / block), Math.max(1, h / block), false);
                canvas.drawBitmap(small, null, all, new Paint());
                break;
            }
            default:
                canvas.drawBitmap(to, null, all, paint);
        }
        return out;
    }
}
