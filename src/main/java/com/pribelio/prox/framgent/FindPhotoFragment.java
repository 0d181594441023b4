/*
 * Shows a grid of device images from MediaStore, filtered to a single folder when one is given,
 * and reports a tapped item to a TransferListener as a MediaItemInfo. onStart asks the
 * LoaderManager for a cursor, and onCreateLoader builds it from the bundle that requestMedia fills
 * in. onLoadFinished passes the cursor to bindData, which creates or refreshes the
 * GalleryMediaAdapter and wires its cut and preview callbacks. Each instance takes its own loader
 * id from a static counter. Grid scroll state is kept in mSavedInstanceState between view
 * teardown, state saving and the next load.
 */
package com.pribelio.prox.framgent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.StaleDataException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pribelio.prox.R;
import com.pribelio.prox.activity.CuttingImageActivity;
import com.pribelio.prox.utils.IconBitmapPool;
import com.pribelio.prox.utils.SuppressExceptionCursorLoader;
import com.pribelio.prox.widgets.adapters.GalleryMediaAdapter;
import com.pribelio.prox.widgets.adapters.GallerySeletedAdapter;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

public class FindPhotoFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    private static final String LOADER_EXTRA_URI = "loader_extra_uri";
    private static final String LOADER_EXTRA_PROJECT = "loader_extra_project";
    private static final String LOADER_EXTRA_WHERE = "loader_extra_loader_where";
    private static final String KEY_MEDIA_TYPE = "media_type";
    private static final String KEY_MEDIA_SELECTED_LIST = "media_selected_list";
    private static final String KEY_GRID_STATE = "grid_state";
    private static final String BUNDLE_SELECT_FOLDER = "bundle_select_folder";
    /**
     * Static counter shared by every instance; each onCreate increments it, so fragments in the
     * same activity get different loader ids and never share one loader.
     */
    private static int NewNumber;
    /**
     * True until the first onStart, so the first request uses initLoader and every later start
     * uses restartLoader.
     */
    private boolean isCreate = true;
    private int loaderID = 0;
    private Handler handler = new Handler();

    private GridView mGridView;
    private GalleryMediaAdapter mMediaAdapter;
    private MediaOptions mMediaOptions;
    private int mMediaType;
    private List<MediaItem> mMediaSelectedList;
    /**
     * Holds grid scroll state saved in onDestroyView or onSaveInstanceState, or the whole restored
     * bundle after recreation; bindData reads KEY_GRID_STATE from it, and onSaveInstanceState
     * copies all of it into outState.
     */
    private Bundle mSavedInstanceState = new Bundle();
    private Context mContext;
    private int mPhotoSize;
    private int mPhotoSpacing;
    private int mNumColumns;
    private String selectFolder;
    /**
     * Set by a factory method, or by onAttach from the host activity when still null.
     */
    private TransferListener listener;

    public interface TransferListener {

        void onVideoAndImageSelect(MediaItemInfo mediaItemInfo);


    }

    public FindPhotoFragment() {
    }

    /**
     * Puts no folder into the arguments, so selectFolder is null and all images are listed;
     * mNumColumns stays 0.
     */
    public static FindPhotoFragment newInstance(MediaOptions mediaOptions, TransferListener listener) {

        Bundle args = new Bundle();
        args.putParcelable("extra_media_options", mediaOptions);
        FindPhotoFragment fragment = new FindPhotoFragment();
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The folder name "Photos" means no folder filter: selectFolder stays null and every image is
     * listed. mNumColumns and listener live only in fields, not in the arguments, so an instance
     * recreated by the system has 0 columns, and onAttach takes the host activity as listener.
     */
    public static FindPhotoFragment newInstance(MediaOptions options, String s, int mNumColumns, TransferListener listener) {
        Bundle args = new Bundle();
        args.putParcelable("extra_media_options", options);
        if (!"Photos".equals(s)) {
            args.putString(BUNDLE_SELECT_FOLDER, s);
        }
        FindPhotoFragment fragment = new FindPhotoFragment();
        fragment.listener = listener;
        fragment.setArguments(args);
        fragment.mNumColumns = mNumColumns;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A listener supplied by a factory method takes precedence over the activity.
        if (listener == null && activity instanceof TransferListener) {
            listener = (TransferListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loaderID = ++NewNumber;  //为了多个fragment
        if (savedInstanceState != null) {
            // Restore last state
            mMediaOptions = savedInstanceState.getParcelable("extra_media_options");
            mMediaType = savedInstanceState.getInt(KEY_MEDIA_TYPE);
            mMediaSelectedList = savedInstanceState.getParcelableArrayList(KEY_MEDIA_SELECTED_LIST);
            // Keeping the whole restored bundle lets bindData find the grid state saved before
            // recreation.
            mSavedInstanceState = savedInstanceState;
        } else {
            // Read arguments from bundle
            mMediaOptions = getArguments().getParcelable("extra_media_options");
            if (mMediaOptions != null) {
                // Type 1 is photos and type 2 is videos, matching the URI and MIME choices in
                // onItemClick and onPreview.
                if (mMediaOptions.canSelectPhotoAndVideo() || mMediaOptions.canSelectPhoto()) {
                    mMediaType = 1;

                } else {
                    mMediaType = 2;
                }
                mMediaSelectedList = mMediaOptions.getMediaListSelected(); // Set current selected items
            }
            // Get media type from selected items
            if (mMediaSelectedList != null && mMediaSelectedList.size() > 0) {
                mMediaType = mMediaSelectedList.get(0).getType();
            }
            // Always start with images
            mMediaType = 1;
        }
        // Read from the arguments on both paths, because arguments survive recreation while the
        // restored-state branch does not store the folder.
        selectFolder = getArguments().getString(BUNDLE_SELECT_FOLDER);
        mPhotoSize = getResources().getDimensionPixelSize(R.dimen.picker_photo_size);
        // With zero spacing, the layout listener's column width is simply the grid width divided
        // by the column count.
        mPhotoSpacing = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_find_photo, container, false);
        initView(root);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Used by onCreateLoader and the adapter; both run after this point, since loading starts
        // in onStart.
        mContext = getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mGridView != null) {
            try {
                // A StaleDataException here is caught, so a stale cursor cannot stop view
                // teardown; the grid reference is dropped either way.
                mSavedInstanceState.putParcelable(KEY_GRID_STATE, mGridView.onSaveInstanceState());
            } catch (StaleDataException e) {
                e.printStackTrace();
            }
            // Nulling the grid lets onSaveInstanceState and the layout listener know that no view
            // exists.
            mGridView = null;
        }
    }

    @Override
    public void onDestroy() {
        // Destroys only this instance's loader, found by its per-instance id.
        getLoaderManager().destroyLoader(loaderID);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save all data for restore
        if (mGridView != null) {
            mSavedInstanceState.putParcelable(KEY_GRID_STATE, mGridView.onSaveInstanceState());
        }
        mSavedInstanceState.putParcelable("extra_media_options", mMediaOptions);
        mSavedInstanceState.putInt(KEY_MEDIA_TYPE, mMediaType);
        // The cast needs mMediaSelectedList to be null or an ArrayList.
        mSavedInstanceState.putParcelableArrayList(KEY_MEDIA_SELECTED_LIST, (ArrayList<? extends Parcelable>) mMediaSelectedList);
        outState.putAll(mSavedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The args bundle comes from requestMedia; the two-argument overload stores no where
        // clause, so loaderWhere is null and no filter applies.
        Uri loaderUri = Uri.parse(args.getString(LOADER_EXTRA_URI));
        String[] loaderProject = args.getStringArray(LOADER_EXTRA_PROJECT);
        String loaderWhere = args.getString(LOADER_EXTRA_WHERE);
        // There are no selection arguments because the where clause is inlined; rows come newest
        // first by DATE_ADDED.
        return new SuppressExceptionCursorLoader(
                mContext,
                loaderUri,
                loaderProject,
                loaderWhere,
                null,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        bindData(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mMediaAdapter != null) {
            // Detaches the cursor the loader is about to close, so the adapter stops reading it.
            mMediaAdapter.swapCursor(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter items are cursors positioned on the tapped row, which getId and the MediaUtils
        // URI helpers read.
        Object o = parent.getAdapter().getItem(position);
        if (o instanceof Cursor) {
            Cursor c = (Cursor) o;
            Uri uri = null;
            if (mMediaType == 1) {
                uri = vn.tungdx.mediapicker.utils.MediaUtils.getPhotoUri(c);
            } else {
                uri = vn.tungdx.mediapicker.utils.MediaUtils.getVideoUri(c);
            }
            String path = getPath(uri);
            MediaItemInfo mediaItemInfo = new MediaItemInfo(getId(c), path);
            if (listener != null) {
                listener.onVideoAndImageSelect(mediaItemInfo);
                // Refresh runs only when a listener got the item, so the grid can redraw selection
                // state.
                mMediaAdapter.notifyDataSetChanged();
            }
        }
    }

    public int getId(Cursor cursor) {
        // The column name is _id for video and image rows alike, so this also works for the photo
        // cursor.
        return cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
    }

    /**
     * Looks up the file path by querying the content URI for its _data column and reading the
     * first row; the cursor is closed in finally whether or not the read succeeds.
     */
    private String getPath(Uri uri) {
        String[] projection = {"_data"};
        Cursor cursor = null;
        try {
            cursor = getContext().getContentResolver().query(uri, projection, null, null,
                    null);
            int column_index = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void initView(View root) {
        mGridView = root.findViewById(R.id.grid);
        mGridView.setOnItemClickListener(this);
        // Sets the column count and item height once the grid has a width; it runs on every layout
        // but acts only while the adapter reports 0 columns.
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                                      @Override
                                                                      public void onGlobalLayout() {
                                                                          if (mGridView != null && mMediaAdapter != null && mMediaAdapter.getNumColumns() == 0) {
                                                                              // Example: width 1080 and photo size 240 give 1080 /
                                                                              // 240 = 4 by integer division, so the floor has no
                                                                              // further effect. A width below the photo size gives
                                                                              // 0 columns, and the next layout tries again.
                                                                              final int numColumns = (int) Math.floor(mGridView.getWidth() / (mPhotoSize + mPhotoSpacing));
                                                                              if (numColumns > 0) {
                                                                                  // With 4 columns on 1080 px and zero spacing, each
                                                                                  // item is 270 px tall, the same as its width.
                                                                                  final int columnWidth = (mGridView.getWidth() / numColumns) - mPhotoSpacing;
                                                                                  mMediaAdapter.setNumColumns(numColumns);
                                                                                  mMediaAdapter.setItemHeight(columnWidth);
                                                                              }
                                                                          }
                                                                      }
                                                                  }
        );
    }

    /**
     * restartLoader drops the old loader and queries again with this bundle; initLoader reuses an
     * existing loader with the same id and ignores the new bundle.
     */
    private void requestMedia(Uri uri, String[] project, String where, boolean restartLoader) {
        Bundle bundle = new Bundle();
        bundle.putStringArray(LOADER_EXTRA_PROJECT, project);
        bundle.putString(LOADER_EXTRA_URI, uri.toString());
        bundle.putString(LOADER_EXTRA_WHERE, where);
        if (restartLoader) {
            getLoaderManager().restartLoader(loaderID, bundle, this);
        } else {
            getLoaderManager().initLoader(loaderID, bundle, this);
        }
    }

    /**
     * This overload stores no where clause, so every row of the URI is loaded.
     */
    private void requestMedia(Uri uri, String[] project, boolean restartLoader) {
        Bundle bundle = new Bundle();
        bundle.putStringArray(LOADER_EXTRA_PROJECT, project);
        bundle.putString(LOADER_EXTRA_URI, uri.toString());
        if (restartLoader) {
            getLoaderManager().restartLoader(loaderID, bundle, this);
        } else {
            getLoaderManager().initLoader(loaderID, bundle, this);
        }
    }


    /**
     * Loads every external video with no folder filter.
     */
    private void requestVideos(boolean restartLoader) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] project = vn.tungdx.mediapicker.utils.MediaUtils.PROJECT_VIDEO;
        requestMedia(uri, project, restartLoader);
    }

    private void requestPhotos(boolean restartLoader) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] project = {"_id", "_data"};
        String path = "";
        if (selectFolder != null) {
            // Escape quotes so the folder path stays a plain SQL literal
            String folder = selectFolder.replace("'", "''");
            // Example: folder /sdcard/DCIM matches /sdcard/DCIM/a.jpg, but the NOT LIKE pattern
            // excludes /sdcard/DCIM/Camera/b.jpg, so only direct children of the folder are
            // listed.
            path = "_data LIKE '" + folder + "/%'" + " AND _data NOT LIKE '" + folder + "/%/%'" +
                    " AND mime_type LIKE 'image/%'";
            requestMedia(uri, project, path, restartLoader);
        } else {
            // With no folder, every external image is listed, filtered by MIME type only.
            String whereCamera = "mime_type LIKE 'image/%'";
            requestMedia(uri, project, whereCamera, restartLoader);
        }
    }

    private void bindData(Cursor data) {
        if (data != null) {
            // A closed or empty cursor hides the grid and leaves the adapter as it was.
            if (data.isClosed() || data.getCount() <= 0) {
                switchToError();
                return;
            }
        } else {
            switchToError();
            return;
        }
        switchToData();
        // The first cursor creates the adapter with mNumColumns; later loads swap the cursor and
        // update the media type.
        if (mMediaAdapter == null) {
            mMediaAdapter = new GalleryMediaAdapter(mContext, data, 0,
                    mMediaType, mNumColumns, mMediaOptions);
        } else {
            mMediaAdapter.setMediaType(mMediaType);
            mMediaAdapter.swapCursor(data);
        }
        // A recreated view has a fresh grid with no adapter, so the existing adapter is attached
        // again.
        if (mGridView.getAdapter() == null) {
            mGridView.setAdapter(mMediaAdapter);
        }
        if (mMediaSelectedList != null) {
            mMediaAdapter.setMediaSelectedList(mMediaSelectedList);
        }

        // Restore GridView scrolled position
        Parcelable gridState = mSavedInstanceState.getParcelable(KEY_GRID_STATE);
        if (gridState != null) {
            mGridView.onRestoreInstanceState(gridState);
        }
        mMediaAdapter.setSelectedClickListener(new GalleryMediaAdapter.OnSelectedClickListener() {

            @Override
            public void onClickCutListener(int pos) {
                Object obj = mMediaAdapter.getItem(pos);
                int id = getId((Cursor) obj);
                int selectPos = 0;
                // Looks up the tapped id in the static GallerySeletedAdapter.videoManageSelect
                // list; selectPos stays 0 when the id is not found.
                for (int i = 0; i < GallerySeletedAdapter.videoManageSelect.size(); i++) {
                    if (GallerySeletedAdapter.videoManageSelect.get(i).getId() == id) {
                        selectPos = i;
                        break;
                    }
                }
                if (obj instanceof Cursor) {
                    Uri uri = null;
                    if (mMediaType == 1) {
                        uri = vn.tungdx.mediapicker.utils.MediaUtils.getPhotoUri((Cursor) obj);
                    } else {
                        uri = vn.tungdx.mediapicker.utils.MediaUtils.getVideoUri((Cursor) obj);
                    }
                    Intent intent = new Intent(getActivity(), com.pribelio.prox.activity.CuttingImageActivity.class);
                    intent.putExtra("cutting_photo_key", uri.toString());
                    intent.putExtra("selectPos", selectPos);
                    // Request code 4097; onActivityResult does nothing beyond calling super.
                    startActivityForResult(intent, 4097);
                }
            }

            @Override
            public void onPreview(int pos) {
                Object obj = mMediaAdapter.getItem(pos);
                if (obj instanceof Cursor) {
                    try {
                        Uri uri = null;
                        if (mMediaType == 1) {
                            uri = vn.tungdx.mediapicker.utils.MediaUtils.getPhotoUri((Cursor) obj);
                        } else {
                            uri = vn.tungdx.mediapicker.utils.MediaUtils.getVideoUri((Cursor) obj);
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Grants read access so the viewer app can open the content URI. Any
                        // exception, such as no activity handling the intent, is printed instead
                        // of crashing.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uri, mMediaType == 1 ? "image/*" : "video/*");
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void selectedClick(Uri uri) {

            }
        });
        mMediaAdapter.notifyDataSetChanged();
    }

    private void switchToData() {
        mGridView.setVisibility(View.VISIBLE);
    }

    private void switchToError() {
        mGridView.setVisibility(View.GONE);
    }


    @Override
    public void onStart() {
        // The first start calls initLoader and later starts call restartLoader, so returning to
        // the fragment queries again; photos are requested whatever mMediaType holds.
        requestPhotos(!isCreate);
        isCreate = false;
        super.onStart();
    }

    @Override
    public void onStop() {
        // Adapter resources are released on stop only while IconBitmapPool is not caching.
        if (!IconBitmapPool.getSingleton().isCache()) {
            release();
        }
        super.onStop();
    }

    public void release() {
        if (mMediaAdapter != null) {
            mMediaAdapter.release();
        }
    }

    /**
     * Switch between Images and Videos
     */
    public void switchMediaSelector() {
        // Toggles only when the options allow both types; it flips between 1 and 2 and restarts
        // the loader with the matching query.
        if (!mMediaOptions.canSelectPhotoAndVideo()) return;
        if (mMediaType == 1) {
            mMediaType = 2;
        } else {
            mMediaType = 1;
        }
        switch (mMediaType) {
            case 1:
                requestPhotos(true);
                break;
            case 2:
                requestVideos(true);
                break;
        }
    }

    public List<MediaItem> getMediaSelectedList() {
        return mMediaSelectedList;
    }

    public int getMediaType() {
        return mMediaType;
    }

    /**
     * @return true if has any selected items
     */
    public boolean hasMediaSelected() {
        return mMediaSelectedList != null && mMediaSelectedList.size() > 0;
    }

    /**
     * Notify to Adapter when selected items changed
     */
    public void notifyMediaAdapterData() {
        if (mMediaAdapter != null) {
            mMediaAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void notifySelectDataSetChanged() {
        if (mMediaAdapter != null) {
            mMediaAdapter.notifyDataSetChanged();
        }
    }
}
