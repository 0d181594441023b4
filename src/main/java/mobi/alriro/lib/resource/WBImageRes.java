package mobi.alriro.lib.resource;

import android.graphics.Bitmap;

/** A resource with an image of its own besides the icon. */
public class WBImageRes extends WBRes {
    protected String imageFileName;
    protected LocationType imageType;

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public LocationType getImageType() {
        return imageType;
    }

    public void setImageType(LocationType imageType) {
        this.imageType = imageType;
    }

    /** The icon, or the image where no icon file is named. */
    @Override
    public Bitmap getIconBitmap() {
        return iconFileName == null ? getLocalImageBitmap() : super.getIconBitmap();
    }

    /** The image loaded as its type says, a fresh bitmap each call. */
    public Bitmap getLocalImageBitmap() {
        return loadBitmap(imageType, imageFileName);
    }
}
