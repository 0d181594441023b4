/*
 * Shows a hint about long-pressing a sticker, made of an image and a text built from two joined
 * strings. The image is loaded from assets with a sample factor chosen by device tier: 4 on
 * low-end phones, 2 on medium ones, and the full image otherwise. setTextHint switches both text
 * and image to the text variant. release passes the image view to the loader's recycle call.
 */
package com.pribelio.prox.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;

import lib.bitmap.asset.util.ImageAssetLoader;

public class StickerLongTouchWarnView extends FrameLayout {

    private TextView tvHint1, tvHint2;
    private ImageView image;

    public StickerLongTouchWarnView(@NonNull Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_sticker_long_touch_warn, this, true);

        image = findViewById(R.id.image);
        tvHint1 = findViewById(R.id.text_view_1);
        tvHint2 = (TextView) findViewById(R.id.text_view_2);

        // The low-phone flag is checked first, so a device marked both low and medium gets factor
        // 4.
        Bitmap bitmap = VlogUApplication.isLowPhone ? ImageAssetLoader.loadSampledAssetBitmap(getResources(), "home/long_touch.webp", 4) : VlogUApplication.isMediumPhone ? ImageAssetLoader.loadSampledAssetBitmap(
                getResources(), "home/long_touch.webp", 2) : ImageAssetLoader.loadAssetBitmap(getResources(), "home/long_touch.webp");
        // The two string resources are joined with no separator, so any spacing has to be inside
        // the strings themselves.
        tvHint1.setText(getResources().getString(R.string.sticker_first_hint_1) + getResources().getString(R.string.sticker_first_hint_2));
        image.setImageBitmap(bitmap);
    }

    public void release() {
        ImageAssetLoader.recycleImageView(image);
    }

    /**
     * Switches the hint to its text variant, reloading the image with the same device-tier rule as
     * the constructor.
     */
    public void setTextHint() {
        tvHint1.setText(getResources().getString(R.string.text_first_hint_1) + getResources().getString(R.string.text_first_hint_2));
        Bitmap bitmap = VlogUApplication.isLowPhone ? ImageAssetLoader.loadSampledAssetBitmap(getResources(), "home/long_touch_text.webp", 4) : VlogUApplication.isMediumPhone ? ImageAssetLoader.loadSampledAssetBitmap(
                getResources(), "home/long_touch_text.webp", 2) : ImageAssetLoader.loadAssetBitmap(getResources(), "home/long_touch_text.webp");
        image.setImageBitmap(bitmap);
    }
}
