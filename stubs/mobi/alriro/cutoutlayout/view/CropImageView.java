package mobi.alriro.cutoutlayout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.io.IOException;

import app.lib.bitmap.loader.UriBitmapLoader;
import cutout.shape.lib.path.ShapePath;

/**
 * Stand-in for the maker's crop view (not served): shows the image fitted in the view, with a
 * crop area that is moved by dragging inside it and resized by dragging an edge or a corner,
 * free or at a fixed aspect ratio. The area is drawn as a rectangle, an oval or a shape outline;
 * outside it the image is dimmed. setCropSize cuts the area's rectangle out of the image.
 */
public class CropImageView extends FrameLayout {
    public enum CropShape {
        RECTANGLE, OVAL, SHAPE
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** The cropped bitmap, or the error that stopped the crop. */
    public static class CropResult {
        private final Bitmap bitmap;
        private final Exception error;

        CropResult(Bitmap bitmap, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Exception getError() {
            return error;
        }

        /** A bitmap already cut to its shape; this view leaves the shape to the caller, so always null. */
        public Bitmap getCropBitmap() {
            return null;
        }
    }

    private static final int MAX_IMAGE_SIDE = 2048;
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private final Path dimPath = new Path();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint();
    private final float density;
    private Bitmap bitmap;
    private Uri loadingUri;
    private boolean fixedAspectRatio;
    private int aspectX = 1;
    private int aspectY = 1;
    private CropShape cropShape = CropShape.RECTANGLE;
    private ShapePath shapePath;
    private OnSetImageUriCompleteListener setImageListener;
    private OnCropImageCompleteListener cropListener;
    /** -1 no drag, 0 moving the area, otherwise the dragged edges (LEFT | TOP ...). */
    private int dragEdges = -1;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        dimPaint.setColor(0x99000000);
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStrokeWidth(2 * density);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(0x88FFFFFF);
        guidePaint.setStrokeWidth(density);
    }

    /** Decodes the image on a worker thread; the view shows it and tells the listener on the main thread. */
    public void setImageUriAsync(Uri uri) {
        loadingUri = uri;
        new Thread(() -> {
            Bitmap loaded = UriBitmapLoader.loadBitmap(getContext(), uri, MAX_IMAGE_SIDE);
            mainHandler.post(() -> {
                if (uri != loadingUri) {
                    return;
                }
                if (loaded != null) {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    bitmap = loaded;
                    layoutImage();
                }
                if (setImageListener != null) {
                    setImageListener.onSetImageUriComplete(this, uri,
                            loaded == null ? new IOException("Cannot decode " + uri) : null);
                }
            });
        }).start();
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        setImageListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    /** The loaded image's bounds in its own pixels, or null before an image is loaded. */
    public Rect getWholeImageRect() {
        return bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /** Fixes the ratio to x:y and resets the area to the largest such rect on the image. */
    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
        fixedAspectRatio = true;
        resetCrop();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        if (fixed) {
            resetCrop();
        }
    }

    /** Free ratio: the area's width and height change independently. */
    public void showCustomRatio() {
        setFixedAspectRatio(false);
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    public void setCropShape(CropShape shape) {
        cropShape = shape;
        invalidate();
    }

    public ShapePath getShapePath() {
        return shapePath;
    }

    /** Crops to the given outline from now on (SHAPE); null goes back to RECTANGLE. */
    public void setShapePath(ShapePath path) {
        shapePath = path;
        setCropShape(path == null ? CropShape.RECTANGLE : CropShape.SHAPE);
    }

    /** Cuts the area's rectangle out of the image, scaled to fit in width × height at its ratio, and hands it to the crop listener. */
    public void setCropSize(int width, int height) {
        CropResult result;
        if (bitmap == null) {
            result = new CropResult(null, new IllegalStateException("No image loaded"));
        } else {
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF area = new RectF(src);
            if (!imageRect.isEmpty()) {
                area.set(cropRect);
                float s = bitmap.getWidth() / imageRect.width();
                src.set(Math.round((cropRect.left - imageRect.left) * s), Math.round((cropRect.top - imageRect.top) * s),
                        Math.round((cropRect.right - imageRect.left) * s), Math.round((cropRect.bottom - imageRect.top) * s));
                src.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
            float fit = Math.min(width / area.width(), height / area.height());
            width = Math.round(area.width() * fit);
            height = Math.round(area.height() * fit);
            Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new Canvas(out).drawBitmap(bitmap, src, new Rect(0, 0, width, height), bitmapPaint);
            result = new CropResult(out, null);
        }
        if (cropListener != null) {
            cropListener.onCropImageComplete(this, result);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** Fits the image in the view, leaving a margin for the handles, and resets the area. */
    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float margin = 16 * density;
        float scale = Math.min((getWidth() - 2 * margin) / bitmap.getWidth(), (getHeight() - 2 * margin) / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        resetCrop();
    }

    private void resetCrop() {
        if (fixedAspectRatio && !imageRect.isEmpty()) {
            float ratio = (float) aspectX / aspectY;
            float w = Math.min(imageRect.width(), imageRect.height() * ratio);
            float h = w / ratio;
            cropRect.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2,
                    imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
        } else {
            cropRect.set(imageRect);
        }
        invalidate();
    }

    private Path outline() {
        Path path = null;
        if (cropShape == CropShape.SHAPE && shapePath != null) {
            path = shapePath.getPath(cropRect);
        }
        if (path == null) {
            path = new Path();
            if (cropShape == CropShape.OVAL) {
                path.addOval(cropRect, Path.Direction.CW);
            } else {
                path.addRect(cropRect, Path.Direction.CW);
            }
        }
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        Path outline = outline();
        dimPath.reset();
        dimPath.addRect(imageRect, Path.Direction.CW);
        dimPath.addPath(outline);
        canvas.drawPath(dimPath, dimPaint);
        if (cropShape != CropShape.RECTANGLE) {
            canvas.drawRect(cropRect, guidePaint);
        }
        canvas.drawPath(outline, borderPaint);
        float handle = 4 * density;
        for (float x : new float[]{cropRect.left, cropRect.right}) {
            for (float y : new float[]{cropRect.top, cropRect.bottom}) {
                canvas.drawCircle(x, y, handle, borderPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || imageRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragEdges = edgesAt(x, y);
                if (dragEdges < 0) {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragEdges == 0) {
                    moveBy(x - lastX, y - lastY);
                } else if (dragEdges > 0) {
                    resizeTo(x, y);
                }
                invalidate();
                break;
            default:
                dragEdges = -1;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** The edges near (x, y), 0 inside the area away from the edges, -1 outside. */
    private int edgesAt(float x, float y) {
        float slop = 24 * density;
        RectF r = cropRect;
        if (x < r.left - slop || x > r.right + slop || y < r.top - slop || y > r.bottom + slop) {
            return -1;
        }
        int edges = 0;
        if (Math.abs(x - r.left) < slop) {
            edges |= LEFT;
        } else if (Math.abs(x - r.right) < slop) {
            edges |= RIGHT;
        }
        if (Math.abs(y - r.top) < slop) {
            edges |= TOP;
        } else if (Math.abs(y - r.bottom) < slop) {
            edges |= BOTTOM;
        }
        return edges == 0 && !r.contains(x, y) ? -1 : edges;
    }

    private void moveBy(float dx, float dy) {
        dx = Math.max(imageRect.left - cropRect.left, Math.min(dx, imageRect.right - cropRect.right));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(dy, imageRect.bottom - cropRect.bottom));
        cropRect.offset(dx, dy);
    }

    /**
     * Moves the dragged edges to the finger; the opposite edges stay, and an axis with no dragged
     * edge stays centred. The area keeps within the image, at least 40 dp a side where it fits.
     */
    private void resizeTo(float x, float y) {
        RectF r = cropRect;
        boolean left = (dragEdges & LEFT) != 0, right = (dragEdges & RIGHT) != 0;
        boolean top = (dragEdges & TOP) != 0, bottom = (dragEdges & BOTTOM) != 0;
        float cx = r.centerX();
        float cy = r.centerY();
        float maxW = left ? r.right - imageRect.left : right ? imageRect.right - r.left
                : 2 * Math.min(cx - imageRect.left, imageRect.right - cx);
        float maxH = top ? r.bottom - imageRect.top : bottom ? imageRect.bottom - r.top
                : 2 * Math.min(cy - imageRect.top, imageRect.bottom - cy);
        float w = left ? r.right - x : right ? x - r.left : r.width();
        float h = top ? r.bottom - y : bottom ? y - r.top : r.height();
        float min = 40 * density;
        if (fixedAspectRatio) {
            float ratio = (float) aspectX / aspectY;
            if ((left || right) && (top || bottom)) {
                w = Math.max(w, h * ratio);
            } else if (top || bottom) {
                w = h * ratio;
            }
            w = Math.min(Math.max(w, Math.max(min, min * ratio)), Math.min(maxW, maxH * ratio));
            h = w / ratio;
        } else {
            w = Math.min(Math.max(w, min), maxW);
            h = Math.min(Math.max(h, min), maxH);
        }
        float l = left ? r.right - w : right ? r.left : cx - w / 2;
        float t = top ? r.bottom - h : bottom ? r.top : cy - h / 2;
        r.set(l, t, l + w, t + h);
    }
}
