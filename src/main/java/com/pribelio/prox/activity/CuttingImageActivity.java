/*
 * Crops an image passed as a URI string under cutting_photo_key to a chosen aspect ratio and
 * returns the saved PNG path to the caller. onCreate wires the back and confirm buttons, registers
 * the crop-complete listener and adds the ratio panel; onResume then loads the image. Confirm asks
 * the crop view for a crop, handleCropResult masks it and writes it on a worker thread, and
 * openActivity, posted back through handler, returns the path under the same key together with the
 * caller's selectPos. A failed write clears directory, which turns the result code into
 * RESULT_CANCELED.
 */
package com.pribelio.prox.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.pribelio.prox.R;
import com.pribelio.prox.widgets.CropLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.cutoutlayout.view.CropImage;
import mobi.alriro.cutoutlayout.view.CropImageView;
import mobi.alriro.ffplayerlib.player.PlayerConstants;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class CuttingImageActivity extends FragmentActivityTemplate {
    private Uri uri;
    /**
     * Image to crop; it stays null when the key is absent, and then onResume loads nothing.
     */
    private Uri imageUri;
    private CropImageView mCropImageView;
    private FrameLayout cutoutContent;// 切形状界面内覆盖一层界面内容

    private CropLayout cropLayout;

    /**
     * Path of the written PNG, set on the worker thread and read by openActivity; it is null after
     * a write that throws.
     */
    private String directory;
    private  List<ImgStickerRes> list = new ArrayList<>();
    /**
     * Built with the activity, so its posts run on the thread that created it.
     */
    private Handler handler = new Handler();
    private View imgBack;
    private View imgConfirm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutting_image);
        mCropImageView =findViewById(R.id.crop_image_view);
        cutoutContent = findViewById(R.id.cutout_content);
        imgBack = findViewById(R.id.img_back);
        imgConfirm = findViewById(R.id.img_confirm);
        Intent intent = getIntent();
        if (intent != null) {
            // The caller passes the image as a URI string under the same key that carries the
            // saved path back.
            String _path = intent.getStringExtra("cutting_photo_key");
            if (_path != null) {
                imageUri = Uri.parse(_path);
            }
        }
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks for the crop fitted in a square of 60% of the screen width, for example
                // 1080 px gives 648. Saving happens in handleCropResult.
                int wight = (int) (ScreenInfoUtil.getScreenWidth(CuttingImageActivity.this) * 0.6f);
                mCropImageView.setCropSize(wight, wight);
            }
        });
        // Confirm results arrive through this listener, registered before any crop can be
        // requested.
        mCropImageView.setOnCropImageCompleteListener((view, result) -> handleCropResult(result));
        addCrop();
    }
    /**
     * Adds the ratio panel without clearing cutoutContent first; onCreate is its only caller.
     */
    private void addCrop() {
        if (cropLayout == null) {
            cropLayout = new CropLayout(this);
        }
        cutoutContent.addView(cropLayout);
        // Ratio buttons are told apart by view id; each ratio is width to height, so 4, 5 gives a
        // portrait frame.
        cropLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.btn_video_size_original_size:
                        // Original size takes the ratio from the loaded image, such as 3000 x 4000
                        // giving 3:4; with no image yet the rect is null and the ratio is left
                        // alone.
                        if (mCropImageView != null && mCropImageView.getWholeImageRect() != null) {
                            int cW = mCropImageView.getWholeImageRect().width();
                            int cH = mCropImageView.getWholeImageRect().height();

                            mCropImageView.setAspectRatio(cW, cH);
                        }

                        break;
                    case R.id.btn_video_size_customize:
                        mCropImageView.showCustomRatio();
                        break;
                    case R.id.btn_video_size_1b1:
                        if (mCropImageView != null)
                            mCropImageView.setAspectRatio(1, 1);

                        break;
                    case R.id.btn_video_size_4b5:
                        if (mCropImageView != null)
                            mCropImageView.setAspectRatio(4, 5);

                        break;
                    case R.id.btn_video_size_16b9:
                        if (mCropImageView != null)
                            mCropImageView.setAspectRatio(16, 9);
                        break;
                    case R.id.btn_video_size_9b16:
                        if (mCropImageView != null)
                            mCropImageView.setAspectRatio(9, 16);
                        break;
                    default:
                        break;
                }
            }
        });

    }
    /**
     * Masks the crop by the current crop shape, then saves it off the UI thread; an error shows a
     * toast and the screen stays open.
     */
    private void handleCropResult(CropImageView.CropResult result) {
        if (result.getError() == null) {
            Bitmap croped = null;

            // If getCropBitmap is non-null, croped stays null and the method returns with nothing
            // saved.
            if (result.getCropBitmap() == null) {
                switch (mCropImageView.getCropShape()) {
                    case RECTANGLE:
                        croped = result.getBitmap();
                        break;

                    case OVAL:
                        croped = CropImage.cropOval(result.getBitmap());
                        break;

                    case SHAPE:
                        croped = CropImage.cropShape(this, result.getBitmap(), mCropImageView.getShapePath());
                        break;
                }
            }
            if (croped == null) return;
            Bitmap finalCroped = croped;
            new Thread(() -> {
                String materialCache = PlayerConstants.appFolderName;
                // The PNG goes in a diySticker folder under the app folder on external storage,
                // created when missing.
                String diyPath = Environment.getExternalStorageDirectory().getPath() + "/" + materialCache + "/diySticker";
                File file = new File(diyPath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // The name is diy_ plus the current millisecond count plus .png, so crops made at
                // different milliseconds get different files.
                String fileName = "diy_" + System.currentTimeMillis() + ".png";
                directory = diyPath + "/" + fileName;
                // A write that throws sets directory to null inside putBitmapToPath, and
                // openActivity turns that into a cancel.
                putBitmapToPath(directory, finalCroped);
                // Recycled after the write, whether or not it succeeded.
                finalCroped.recycle();
                // The result is set and the activity finished on the handler's thread, not on this
                // worker.
                handler.post(() -> openActivity());
            }).start();

        } else {
            Toast.makeText(this, "Image crop failed: " + result.getError().getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * PNG ignores the quality value 90. A failure is printed and leaves no path to return.
     */
    private void putBitmapToPath(String path, Bitmap bitmap) {
        try {
            Bitmap putBitmap = bitmap;
            // The write holds the bitmap's lock, and the finally block closes the stream even when
            // compress throws; only an exception clears directory, since the boolean from compress
            // is not read.
            synchronized (bitmap) {
                FileOutputStream out = new FileOutputStream(path);
                try {
                    putBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                } finally {
                    out.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            directory = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The image is requested again each time the activity resumes.
        if (imageUri != null) mCropImageView.setImageUriAsync(imageUri);
    }
    /**
     * Returns the saved path under cutting_photo_key and echoes the caller's selectPos, default 0;
     * the result code is 4097, the same value as CutoutActivity.DIY_STICKER_RESULT, or
     * RESULT_CANCELED when directory is null.
     */
    public void openActivity() {
        Intent intent = new Intent();
        intent.putExtra("cutting_photo_key",directory);
        intent.putExtra("selectPos", getIntent().getIntExtra("selectPos", 0));
        setResult(directory == null ? RESULT_CANCELED : 4097, intent);
        finish();
    }
}
