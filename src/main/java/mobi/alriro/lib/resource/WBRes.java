package mobi.alriro.lib.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import lib.bitmap.asset.util.ImageAssetLoader;
import mobi.alriro.lib.resource.buy.BuyMaterial;

/**
 * A resource shown in a menu: a name, an icon found by its location type, a "new" badge and,
 * for paid items, the BuyMaterial shared by everything sold under the same buy name.
 */
public class WBRes {
    /** Where a file name points: RES a resource, ASSERT an asset path, CACHE a file path. */
    public enum LocationType {
        RES, ASSERT, CACHE
    }

    protected Context context;
    protected String name;
    protected String iconFileName;
    protected LocationType iconType;
    private boolean isNewValue;
    private BuyMaterial buyMaterial;
    private String buyName;
    private int colorIcon;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Resources getResources() {
        return context == null ? null : context.getResources();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public LocationType getIconType() {
        return iconType;
    }

    public void setIconType(LocationType iconType) {
        this.iconType = iconType;
    }

    /** A fresh bitmap each call (callers recycle it), or null when there is no icon. */
    public Bitmap getIconBitmap() {
        return loadBitmap(iconType, iconFileName);
    }

    protected Bitmap loadBitmap(LocationType type, String fileName) {
        if (fileName == null) {
            return null;
        }
        if (type == LocationType.CACHE) {
            return BitmapFactory.decodeFile(fileName);
        }
        return ImageAssetLoader.loadAssetBitmap(getResources(), fileName);
    }

    public boolean getIsNewValue() {
        return isNewValue;
    }

    public void setIsNewValue(boolean isNewValue) {
        this.isNewValue = isNewValue;
    }

    public BuyMaterial getBuyMaterial() {
        return buyMaterial;
    }

    public void setBuyMaterial(BuyMaterial buyMaterial) {
        this.buyMaterial = buyMaterial;
    }

    public void setBuyName(String buyName) {
        this.buyName = buyName;
    }

    public void setColorIcon(int colorIcon) {
        this.colorIcon = colorIcon;
    }
}
