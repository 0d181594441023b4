package mobi.alriro.cutoutlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * Stand-in for the maker's cut-out library (not served): a scrolling row of the shape outlines
 * found in the assets folder cutout/shape (.png or .webp; none if the folder is missing). Each is
 * a WBImageRes whose icon and image are that asset; a tap picks it and tells the listener.
 */
public class CutoutShapeLayout extends FrameLayout {
    private static final String SHAPE_FOLDER = "cutout/shape";

    public interface OnShapeSelectedListener {
        void onShapeSelected(View view, int position, WBRes res);
    }

    private final LinearLayout row;
    private OnShapeSelectedListener listener;

    public CutoutShapeLayout(Context context) {
        this(context, null);
    }

    public CutoutShapeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        scroll.addView(row);
        addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        int size = ScreenInfoUtil.dip2px(context, 48);
        int margin = ScreenInfoUtil.dip2px(context, 8);
        for (String file : shapeFiles(context)) {
            WBImageRes res = new WBImageRes();
            res.setContext(context);
            res.setName(file.substring(0, file.lastIndexOf('.')));
            res.setIconType(WBRes.LocationType.ASSERT);
            res.setIconFileName(SHAPE_FOLDER + "/" + file);
            res.setImageType(WBRes.LocationType.ASSERT);
            res.setImageFileName(SHAPE_FOLDER + "/" + file);
            ImageView icon = new ImageView(context);
            icon.setImageBitmap(res.getIconBitmap());
            icon.setAlpha(0.6f);
            int position = row.getChildCount();
            icon.setOnClickListener(v -> select(v, position, res));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            row.addView(icon, lp);
        }
    }

    public void setOnShapeSelectedListener(OnShapeSelectedListener listener) {
        this.listener = listener;
    }

    /** The picked shape is shown opaque, the others faded. */
    private void select(View view, int position, WBRes res) {
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setAlpha(i == position ? 1f : 0.6f);
        }
        if (listener != null) {
            listener.onShapeSelected(view, position, res);
        }
    }

    private static List<String> shapeFiles(Context context) {
        List<String> files = new ArrayList<>();
        try {
            String[] names = context.getAssets().list(SHAPE_FOLDER);
            for (String name : names == null ? new String[0] : names) {
                if (name.endsWith(".png") || name.endsWith(".webp")) {
                    files.add(name);
                }
            }
        } catch (IOException e) {
            return files;
        }
        Collections.sort(files);
        return files;
    }
}
