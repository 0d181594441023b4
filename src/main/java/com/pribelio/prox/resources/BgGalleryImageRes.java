/*
 * A background picked from the device gallery and identified by a URI string. The image is loaded
 * at a size tied to the phone's performance tier. Its memento keeps the name and uri and clears
 * the image file name and type.
 */
package com.pribelio.prox.resources;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.pribelio.prox.application.VlogUApplication;
import com.pribelio.prox.mementos.BgGalleryMemento;

import lib.bitmap.asset.util.ImageAssetLoader;
import app.lib.bitmap.loader.UriBitmapLoader;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.lib.resource.WBRes;

public class BgGalleryImageRes extends BackgroundRes {

    private String uri;

    /**
     * Medium is tested before low, so a phone flagged as both gets 640; otherwise low phones get
     * 540 and all others 720.
     */
    public static int getImageQuality(){
        if(VlogUApplication.isMediumPhone){
            return 640;
        }
        if(VlogUApplication.isLowPhone){
            return 540;
        }
        return 720;
    }

    @Override
    public Bitmap getIconBitmap() {
        if (getIconType() == WBRes.LocationType.ASSERT) {
            // Low-end phones load the icon downsampled
            if(VlogUApplication.isLowPhone)
                return ImageAssetLoader.loadAssetBitmap(getResources(), getIconFileName(),2);
            return ImageAssetLoader.loadAssetBitmap(getResources(), getIconFileName());
        }

        return super.getIconBitmap();
    }

    @Override
    public Bitmap getLocalImageBitmap() {
        // A null or empty uri falls back to the parent's image loading.
        if (!TextUtils.isEmpty(uri)) {
            return UriBitmapLoader.loadBitmap(context, Uri.parse(uri), getImageQuality());
        }
        return super.getLocalImageBitmap();
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }

    @Override
    public ObjectMemento createMemento() {
        BgGalleryMemento memento = new BgGalleryMemento();
        memento.setName(getName());
        // Image file name and type are cleared, so a restored entry with a uri loads its picture
        // from the uri alone.
        memento.setImageFileName("");
        memento.setImageType(null);
        memento.setUri(uri);
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        // Other memento types are ignored and leave the fields as they were.
        if (objectMemento instanceof BgGalleryMemento) {
            BgGalleryMemento mento = (BgGalleryMemento) objectMemento;
            setName(mento.getName());
            setImageFileName(mento.getImageFileName());
            setImageType(mento.getImageType());
            uri = mento.getUri();
        }
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
