/*
 * Builds, once per process, a fixed palette of twelve colour backgrounds from hex strings and
 * hands them out by index.
 */
package com.pribelio.prox.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;

/** The plain colours a background can take. */
public class BgImageManagerss {
    private static final String[] COLORS = {"#000000", "#FFFFFF", "#9B9B9B", "#FF5A5F", "#FF9500", "#FFCC00",
            "#4CD964", "#5AC8FA", "#007AFF", "#5856D6", "#FF2D55", "#8B572A"};
    /**
     * Created by the first getInstance call and kept; the context of that first call is the one
     * every entry holds.
     */
    private static BgImageManagerss instance;
    private final List<BgColorImageRes> colorList = new ArrayList<>();

    private BgImageManagerss(Context context) {
        for (String color : COLORS) {
            BgColorImageRes res = new BgColorImageRes();
            res.setContext(context);
            // The hex string doubles as the entry's name.
            res.setName(color);
            res.setColor(Color.parseColor(color));
            res.setBgType(BgResType.COLOR);
            colorList.add(res);
        }
    }

    public static BgImageManagerss getInstance(Context context) {
        if (instance == null) {
            instance = new BgImageManagerss(context);
        }
        return instance;
    }

    public int getColorCount() {
        return colorList.size();
    }

    public WBRes getColorRes(int index) {
        // Index runs from 0 to getColorCount() - 1; outside that the list throws
        // IndexOutOfBoundsException.
        return colorList.get(index);
    }
}
