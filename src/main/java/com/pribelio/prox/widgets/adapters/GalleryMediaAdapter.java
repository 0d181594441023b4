/*
 * Binds the rows of a media-store cursor, photos or videos, to grid cells of a set height. Each
 * bind tags the thumbnail with the item's uri, clears it and asks IconBitmapPool for the bitmap.
 * show drops a result whose uri no longer matches the tag, since cells are reused while loads are
 * pending. A cell counts as picked when GallerySeletedAdapter has its id or the options' list has
 * its uri, and the number shown is GallerySeletedAdapter's index plus one. Every thumbnail view
 * made is remembered so release can empty them. Clicks reach the listener with the cursor
 * position.
 */
package com.pribelio.prox.widgets.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.prox.R;
import com.pribelio.prox.utils.IconBitmapPool;

import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.utils.MediaUtils;

/** The photo (or video) grid over a media-store cursor: square thumbnails, the selection number, and crop and preview buttons. */
public class GalleryMediaAdapter extends CursorAdapter {
    private int mediaType;
    private int numColumns;
    private int itemHeight;
    /**
     * The uris picked through the options; it starts empty so isPicked works when no options are
     * given.
     */
    private List<MediaItem> mediaSelectedList = new ArrayList<>();
    private OnSelectedClickListener listener;
    /**
     * Every thumbnail newView has created; release goes over all of them.
     */
    private final List<ImageView> thumbs = new ArrayList<>();

    public interface OnSelectedClickListener {
        void onClickCutListener(int pos);

        void onPreview(int pos);

        void selectedClick(Uri uri);
    }

    /** mediaType is MediaItem.PHOTO or VIDEO; the options name the items already picked. */
    public GalleryMediaAdapter(Context context, Cursor c, int flags, int mediaType, int numColumns, MediaOptions options) {
        super(context, c, flags);
        this.mediaType = mediaType;
        this.numColumns = numColumns;
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.picker_photo_size);
        if (options != null) {
            mediaSelectedList = options.getMediaListSelected();
        }
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getNumColumns() {
        return numColumns;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    public void setItemHeight(int itemHeight) {
        // Rebinds only when the height changes; bindView then applies it to the existing cells.
        if (this.itemHeight != itemHeight) {
            this.itemHeight = itemHeight;
            notifyDataSetChanged();
        }
    }

    public void setMediaSelectedList(List<MediaItem> mediaSelectedList) {
        this.mediaSelectedList = mediaSelectedList;
        notifyDataSetChanged();
    }

    public void setSelectedClickListener(OnSelectedClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery_media, parent, false);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        thumbs.add(view.findViewById(R.id.img_thumb));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Captured now because the click listeners report it later, when the cursor may have
        // moved.
        int pos = cursor.getPosition();
        int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
        Uri uri = mediaType == MediaItem.PHOTO ? MediaUtils.getPhotoUri(cursor) : MediaUtils.getVideoUri(cursor);
        // Reused cells may predate a setItemHeight call, so the height is set on every bind.
        view.getLayoutParams().height = itemHeight;
        ImageView thumb = view.findViewById(R.id.img_thumb);
        thumb.setTag(uri);
        // Cleared so a reused cell does not show the old item's picture while the new one loads.
        thumb.setImageBitmap(null);
        IconBitmapPool.getSingleton().getBitmap(context, uri, bitmap -> show(thumb, uri, bitmap));
        int index = GallerySeletedAdapter.indexOf(id, mediaType == MediaItem.VIDEO);
        boolean selected = index >= 0 || isPicked(uri);
        TextView number = view.findViewById(R.id.txt_number);
        // A uri picked only through the options shows the number badge with no text.
        number.setText(index >= 0 ? String.valueOf(index + 1) : "");
        number.setVisibility(selected ? View.VISIBLE : View.GONE);
        View crop = view.findViewById(R.id.btn_cut);
        // Crop shows only for photos that GallerySeletedAdapter holds.
        crop.setVisibility(index >= 0 && mediaType == MediaItem.PHOTO ? View.VISIBLE : View.GONE);
        crop.setOnClickListener(v -> listener.onClickCutListener(pos));
        view.findViewById(R.id.btn_play).setOnClickListener(v -> listener.onPreview(pos));
    }

    private static void show(ImageView thumb, Uri uri, Bitmap bitmap) {
        if (uri.equals(thumb.getTag())) {
            thumb.setImageBitmap(bitmap);
        }
    }

    private boolean isPicked(Uri uri) {
        for (MediaItem item : mediaSelectedList) {
            if (uri.equals(item.getUri())) {
                return true;
            }
        }
        return false;
    }

    /** Empties the cells; without the pool's cache their bitmaps are nobody else's, so they are recycled. */
    public void release() {
        // With the pool's cache on, the pool still holds these bitmaps, so they are only detached
        // here.
        boolean owned = !IconBitmapPool.getSingleton().isCache();
        for (ImageView thumb : thumbs) {
            Drawable drawable = thumb.getDrawable();
            thumb.setImageBitmap(null);
            if (owned && drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                ((BitmapDrawable) drawable).getBitmap().recycle();
            }
        }
    }
}
