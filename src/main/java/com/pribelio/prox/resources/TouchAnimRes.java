/*
 * A WBRes that carries an animation class and loads its icon from assets. When
 * VlogUApplication.isMediumPhone is set, it passes 2 to ImageAssetLoader as an extra argument.
 */
package com.pribelio.prox.resources;

import android.graphics.Bitmap;

import com.pribelio.prox.application.VlogUApplication;

import lib.bitmap.asset.util.ImageAssetLoader;

import mobi.alriro.lib.resource.WBRes;

public class TouchAnimRes extends WBRes {
    private Class animClass;

    @Override
    public Bitmap getIconBitmap() {
        if(VlogUApplication.isMediumPhone) {
            return ImageAssetLoader.load(getResources(), iconFileName, 2);
        }else {
            return ImageAssetLoader.load(getResources(), iconFileName);
        }
    }

    public Class getaClass() {
        return animClass;
    }

    public void setaClass(Class animClass) {
        this.animClass = animClass;
    }
}
