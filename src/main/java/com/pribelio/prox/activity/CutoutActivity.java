/*
 * Lets the user crop an image received from a share intent or a "uri" extra into a rectangle, an
 * aspect ratio or a chosen shape, then saves it as a PNG sticker and hands it back to the caller.
 * Two tabs swap the overlay in cutoutContent between the ratio panel and the shape picker, and
 * each panel reconfigures the shared CropImageView. Pressing done asks the view for a crop; its
 * completion listener, set in iniCropImage, runs handleCropResult, which masks the bitmap by crop
 * shape and writes it on a worker thread. The result travels through the static
 * StickerSwap.resList rather than the result intent, and onResume requests the image whenever a
 * URI is known.
 */
package com.pribelio.prox.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.pribelio.prox.R;
import com.pribelio.prox.utils.StickerSwap;
import com.pribelio.prox.widgets.CropLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cutout.shape.lib.path.ShapePath;
import mobi.alriro.cutoutlayout.view.CropImage;
import mobi.alriro.cutoutlayout.view.CropImageView;
import mobi.alriro.cutoutlayout.widget.CutoutShapeLayout;
import mobi.alriro.ffplayerlib.player.PlayerConstants;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class CutoutActivity extends FragmentActivityTemplate {
    /**
     * Result code sent by openActivity, equal to 4097; the result intent carries no extras, so the
     * caller reads StickerSwap.resList.
     */
    public static final int DIY_STICKER_RESULT = 0x1001;

    /**
     * Source image; it stays null when no usable image arrives, and then onResume loads nothing.
     */
    private Uri imageUri;
    private CropImageView mCropImageView;
    private FrameLayout cutoutContent;// 切形状界面内覆盖一层界面内容
    private FrameLayout btnCrop, btnShape;

    /**
     * At most one of shapeLayout and cropLayout is non-null at a time, because each tab's add
     * method deletes the other panel and nulls its field.
     */
    private CutoutShapeLayout shapeLayout;
    private CropLayout cropLayout;

    /**
     * Path of the PNG being written; it is set on the worker thread in handleCropResult before the
     * media scan and the sticker entry use it.
     */
    private String directory;
    /**
     * Built with the activity, so its posts run on the thread that created it, which lets the
     * worker thread show toasts and finish the activity.
     */
    private Handler handler = new Handler();
    /**
     * Holds the sticker from the latest save; it is cleared before each add, so it has one entry
     * when openActivity copies it out.
     */
    private List<ImgStickerRes> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout);
        // For Arabic layouts the back arrow image is mirrored before anything else is set up.
        if (SysConfig.isArabic) {
            setScaleBack();
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // A shared image arrives as a URI in EXTRA_STREAM; a share of any other MIME type leaves
        // imageUri null and the screen opens with no image.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // A share without a stream cannot be cropped, so the user is warned and the
                // activity closes; initView still runs below, because finish does not return from
                // onCreate.
                if (imageUri == null) {
                    Toast.makeText(this, R.string.warning_no_image, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        } else if (intent != null) {
            // Other launches pass the image as a URI string under "uri".
            String _path = intent.getStringExtra("uri");
            if (_path != null) {
                imageUri = Uri.parse(_path);
            }
        }

        initView();
    }

    private void initView() {
        cutoutContent = findViewById(R.id.cutout_content);
        mCropImageView = findViewById(R.id.crop_image_view);

        FrameLayout btnBack = findViewById(R.id.btn_cutoutback);
        FrameLayout btnDone = findViewById(R.id.btn_cutout);
        btnCrop = findViewById(R.id.btn_crop);
        btnShape = (FrameLayout) findViewById(R.id.btn_shape);
        // The crop tab starts selected to match initView showing the crop panel first.
        btnCrop.setSelected(true);
        // Each tab swaps the overlay and then moves the selected state, so one tab is highlighted
        // at a time.
        btnCrop.setOnClickListener(v -> {
            addCrop();
            btnShape.setSelected(false);
            btnCrop.setSelected(true);
        });
        btnShape.setOnClickListener(v -> {
            addCutoutShape();
            btnShape.setSelected(true);
            btnCrop.setSelected(false);
        });

        btnBack.setOnClickListener(v -> {
            finish();
        });
        btnDone.setOnClickListener(v -> {
            // Done only asks for the crop fitted in 60% of the screen width square, for example
            // 1080 px gives 648 x 648. Saving happens only in handleCropResult, driven by the
            // crop-complete listener.
            int wight = (int) (ScreenInfoUtil.getScreenWidth(CutoutActivity.this) * 0.6f);
            mCropImageView.setCropSize(wight, wight);
        });

        // The ratio panel is shown by default, iniCropImage registers the crop-complete listener
        // that the done button relies on, and the image itself is loaded in onResume.
        addCrop();
        iniCropImage();
    }

    /**
     * Shows the aspect-ratio panel: it reuses cropLayout when present, removes the shape picker,
     * which also resets the crop to a rectangle, and clears cutoutContent before re-adding, so
     * repeated taps leave one copy.
     */
    private void addCrop() {
        if(cropLayout == null){
            cropLayout = new CropLayout(this);
        }
        delCutoutShape();
        cutoutContent.removeAllViews();
        cutoutContent.addView(cropLayout);
        // Panel buttons are told apart by view id and set the ratio on the shared crop view; a
        // ratio is width to height, so 16, 9 is landscape and 9, 16 is portrait.
        cropLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.btn_video_size_original_size:
                        // Original size takes the ratio from the loaded image's own rect, for
                        // example 4000 x 3000 gives 4:3; before an image is loaded the rect is
                        // null and nothing changes.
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
     * Removes the ratio panel and resets the crop to a rectangle; nulling cropLayout makes the
     * next addCrop build a fresh panel.
     */
    private void delCrop() {
        if (cropLayout != null) {
            cutoutContent.removeView(cropLayout);
            mCropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        }
        cropLayout=null;
    }

    /**
     * Shows the shape picker once: while shapeLayout exists further taps change nothing, and the
     * first tap drops the ratio panel before adding the picker.
     */
    private void addCutoutShape() {
        if (shapeLayout == null) {
            delCrop();
            shapeLayout = new CutoutShapeLayout(this);
            cutoutContent.removeAllViews();
            cutoutContent.addView(shapeLayout);
            shapeLayout.setOnShapeSelectedListener((view, position, res) -> {
                // Shape entries are image resources; the outline is loaded from the entry's image
                // file name, fixed ratio is switched off and the path is applied to the crop view.
                WBImageRes wbImageRes = (WBImageRes) res;
                String imageFileName = wbImageRes.getImageFileName();
                ShapePath shapePath = new ShapePath(CutoutActivity.this, imageFileName);
                shapePath.load();
                mCropImageView.setFixedAspectRatio(false);
                mCropImageView.setShapePath(shapePath);
            });
        }
    }

    /**
     * Removes the shape picker and returns the crop shape to a rectangle; nulling shapeLayout lets
     * addCutoutShape build the picker again.
     */
    private void delCutoutShape() {
        if (shapeLayout != null) {
            cutoutContent.removeView(shapeLayout);
            mCropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        }
        shapeLayout=null;
    }

    /**
     * Hands the saved sticker back through the static StickerSwap.resList as a copy, so later
     * clears of list do not touch it, then closes with DIY_STICKER_RESULT.
     */
    public void openActivity() {
        Intent intent = new Intent();
        StickerSwap.resList = new ArrayList<>(list);
        setResult(DIY_STICKER_RESULT, intent);
        finish();
    }

    public void iniCropImage() {
        // The image-load listener ignores its result, including any error.
        mCropImageView.setOnSetImageUriCompleteListener((view, uri, error) -> { });

        mCropImageView.setOnCropImageCompleteListener((view, reslt) -> handleCropResult(reslt));
    }

    /**
     * Runs when the crop view finishes a crop: it picks the masked bitmap on the calling thread,
     * then saves it and builds the sticker on a new thread.
     */
    private void handleCropResult(CropImageView.CropResult result) {
        if (result.getError() == null) {
            Bitmap croped = null;

            // Only a result with no ready crop bitmap is masked here, from getBitmap by the
            // current crop shape; when getCropBitmap is set, croped stays null and the method
            // returns without saving.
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
            // File writing runs off the UI thread; finalCroped is the effectively final copy the
            // lambda needs.
            new Thread(() -> {
                String materialCache = PlayerConstants.appFolderName;
                // Stickers go in a diySticker folder under the app folder on external storage,
                // created on first use.
                String diyPath = Environment.getExternalStorageDirectory().getPath() + "/" + materialCache + "/diySticker";
                File file = new File(diyPath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // One timestamp names the file and becomes the sticker's add time, so both agree;
                // the name is diy_ plus the millisecond count plus .png.
                long addTime = System.currentTimeMillis();
                String fileName = "diy_" + addTime + ".png";
                directory = diyPath + "/" + fileName;
                boolean saved = putBitmapToPath(directory, finalCroped);
                // The bitmap is recycled after the write, whether or not it succeeded, and nothing
                // below reads it again.
                finalCroped.recycle();
                // A sticker whose file was not written is not handed back; the screen stays open.
                if (!saved) {
                    handler.post(() -> Toast.makeText(this, "Image save failed", Toast.LENGTH_LONG).show());
                    return;
                }

                // Asks the media scanner to index the new file.
                Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intentBc.setData(Uri.fromFile(new File(directory)));
                getApplicationContext().sendBroadcast(intentBc);

                // The sticker points at the saved PNG for both image and icon, both marked as
                // CACHE locations; its show width is half the screen width, for example 540 px on
                // a 1080 px screen.
                ImgStickerRes res = new ImgStickerRes();
                res.setContext(getApplicationContext());
                res.setName(fileName);
                res.setImageType(WBRes.LocationType.CACHE);
                res.setIconType(WBRes.LocationType.CACHE);
                res.setImageFileName(directory);
                res.setIconFileName(directory);
                res.setGroupName("diySticker");
                res.setShowWidth(Math.round(ScreenInfoUtil.getScreenWidth(getApplicationContext()) * 0.5f));
                res.setAddTime(addTime);

                // Keeps only the newest sticker in list.
                list.clear();
                list.add(res);

                // openActivity calls setResult and finish, so it is posted to the handler's thread
                // instead of running on the worker.
                handler.post(() -> openActivity());
            }).start();

        } else {
            Toast.makeText(this, "Image crop failed: " + result.getError().getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * PNG is lossless, so the quality value 90 has no effect. Write errors are printed and give
     * false.
     */
    private boolean putBitmapToPath(String path, Bitmap bitmap) {
        // The write holds the bitmap's lock, which blocks only other code synchronizing on the
        // same bitmap; the finally block closes the stream even when compress throws.
        try {
            Bitmap putBitmap = bitmap;
            synchronized (bitmap) {
                FileOutputStream out = new FileOutputStream(path);
                try {
                    // The boolean from compress, not only the absence of an exception, decides the
                    // return value.
                    boolean written = putBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                    return written;
                } finally {
                    out.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The image is requested again each time the activity resumes.
        if (imageUri != null) mCropImageView.setImageUriAsync(imageUri);
    }

    /**
     * Draws the back arrow flipped horizontally: scale -1 maps x to -x and the translate by the
     * width shifts it back, so for a 48 px wide bitmap x 0 lands at 48 and x 48 lands at 0.
     */
    private void setScaleBack() {
        ImageView cutoutBack = findViewById(R.id.cutout_back);
        Bitmap bg = BitmapFactory.decodeResource(getResources(), R.mipmap.img_back);
        Bitmap des = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), bg.getConfig());
        Canvas canvas = new Canvas(des);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix mMatrix = new Matrix();
        mMatrix.setScale(-1, 1);
        mMatrix.postTranslate(bg.getWidth(), 0);
        canvas.drawBitmap(bg, mMatrix, paint);
        cutoutBack.setImageBitmap(des);
    }
}
