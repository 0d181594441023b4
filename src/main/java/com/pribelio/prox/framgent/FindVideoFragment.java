/*
 * Lists the device's videos in a three-column grid and turns the host's confirmed selection into
 * either a new project or a single-video tool launch. initView queries the videos on a background
 * thread, then posts runnable through handler, which builds the adapter on the handler's thread;
 * the adapter's callbacks play, select or cut a video. runLoad is the confirm entry point: with a
 * nonzero mFlag it hands the first video to a tool activity, and with 0 it measures proportions
 * off the main thread and sends the result to loadHandler, which opens VideoSizeDialog. That
 * dialog's confirm writes the selection into preferences under "Tag". mFlag must be read in
 * onCreateView before runLoad runs, and onDestroy nulls both handlers so late background results
 * are dropped.
 */
package com.pribelio.prox.framgent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pribelio.prox.R;
import com.pribelio.prox.utils.VlogUConfig;
import com.pribelio.prox.activity.CuttingVideoActivity;
import com.pribelio.prox.activity.ReversedActivity;
import com.pribelio.prox.activity.SpeedActivity;
import com.pribelio.prox.activity.VideoActivity;
import com.pribelio.prox.activity.VideoToMP3Activity;
import com.pribelio.prox.view.VideoSizeDialog;
import com.pribelio.prox.widgets.adapters.FindVideoAdAdapter;
import com.pribelio.prox.widgets.adapters.GalleryAdapter;
import com.pribelio.prox.widgets.adapters.GallerySeletedAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.SeekableVideoSource;
import mobi.alriro.ffplayerlib.core.VideoItemInfoProvider;
import mobi.alriro.ffplayerlib.resource.ResourceManager;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

public class FindVideoFragment extends BaseFragment {
    private FrameLayout noVideoLayout;
    private TextView noVideoText;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    public static final String ADD_ONE_VIDEO_INFO_KEY = "add_one_video_info_key";
    private VideoSizeDialog videoSizeDialog;
    /**
     * Set by isVideoSizeIdentical from the first selected video, and saved as the output size when
     * the dialog's selection is "0".
     */
    private double originalProportion;
    /**
     * Filled by the load thread and then read by the adapter, onSelet and the item callbacks,
     * which cast every element to VideoItemInfo.
     */
    private List<Object> infoList;
    private VideoItemInfoProvider videoInfoProvider;
    private FindVideoAdAdapter galleryAdapter;
    /**
     * Bound to the looper of the thread that constructs the fragment; the load thread posts
     * runnable through it.
     */
    private Handler handler = new Handler();
    /**
     * Receives each tapped video; set by newInstance, or in onAttach when the host implements it.
     */
    private FindPhotoFragment.TransferListener listener;
    /**
     * Set by runLoad and read later by openTool or by the dialog's confirm, so runLoad must come
     * first.
     */
    private List<MediaItemInfo> outVideoInfoList;
    public static final String GALLERY_VIDEO_INFO_NUMBER_KEY = "gallery_video_info_number_key";
    public static final int START_REVERSED_ACTIVITY = 3;
    public static final int START_SPEED_ACTIVITY = 4;
    public static final int START_MP3_ACTIVITY = 5;
    /**
     * Value of gallery_type_key: 0 starts a new project; START_REVERSED_ACTIVITY,
     * START_SPEED_ACTIVITY and START_MP3_ACTIVITY pick a tool.
     */
    private int mFlag;

    /**
     * 加载完成后创建并设置适配器
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (infoList == null) {
                return;
            }
            // An empty result still gets an adapter, just an empty one, with the no-video layout
            // shown over it.
            if (infoList.size() == 0) {
                noVideoLayout.setVisibility(View.VISIBLE);
            }
            galleryAdapter = new FindVideoAdAdapter(getContext(), infoList, layoutManager
            );
            galleryAdapter.setHasStableIds(true);
            recyclerView.setAdapter(galleryAdapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The adapter is told every scroll state, and runs its pending runnable once
                    // the list comes to rest.
                    galleryAdapter.setScrollState(newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        galleryAdapter.executeRunnable();
                    }
                }
            });
            galleryAdapter.setListener(new GalleryAdapter.GalleryAdapterListener() {
                @Override
                public void onPlayVideo(VideoItemInfo videoInfo) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A video with no path is ignored, and nothing opens.
                    if (videoInfo.getPath() != null) {
                        File file = new File(videoInfo.getPath());
                        try {
                            Uri photoURI = FileProvider.getUriForFile(getActivity(), "com.pribelio.prox.fileprovider", file);
                            // Below API 23 the content URI from FileProvider is replaced by a
                            // plain file URI.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                photoURI = Uri.fromFile(file);
                            }
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(photoURI, "video/*");
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onSelet(int position) {
                    //选中
                    VideoItemInfo info = (VideoItemInfo) infoList.get(position);
                    // Without a listener the tap neither selects the video nor refreshes its cell.
                    if (listener != null) {
                        listener.onVideoAndImageSelect(info);
                        galleryAdapter.notifyItemChanged(position);
                    }
                }

                @Override
                public void onVideoCut(final int position, VideoItemInfo videoItemInfo) {
                    Intent intent = new Intent(getContext(), CuttingVideoActivity.class);
                    // The video travels as Gson JSON; the activity's own onActivityResult gets
                    // REQUEST_CODE_CUTTING_VIDEO, not this fragment.
                    intent.putExtra("cutting_video_key", new Gson().toJson(videoItemInfo));
                    getActivity().startActivityForResult(intent, VlogUConfig.REQUEST_CODE_CUTTING_VIDEO);
                }

            });
        }
    };
    Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the Boolean the runLoad thread put there; it is unboxed, so that thread
            // must never send null.
            openVideoSize((Boolean) msg.obj);
        }
    };

    /**
     * 初始化视图
     */
    private void initView() {
        if (recyclerView == null) {
            return;
        }
        // Three columns, matching the itemNum of 3 given to RecyclerItemDecoration below.
        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // 2 dp gaps between cells and a 350 dp margin under the last row.
        recyclerView.addItemDecoration(new RecyclerItemDecoration(ScreenInfoUtil.dpToPx(getContext(), 2)
                , 3, ScreenInfoUtil.dpToPx(getContext(), 350)));
        videoInfoProvider = new VideoItemInfoProvider(getContext());
        new Thread() {
            @Override
            public void run() {
                infoList = new ArrayList<>();
                // A null or empty query result leaves infoList empty rather than null.
                List<VideoItemInfo> list = videoInfoProvider.queryVideos();
                if (list != null && list.size() > 0) {
                    infoList.addAll(list);
                }
                // A local copy is checked and used, so a handler nulled by onDestroy in between
                // cannot be dereferenced here.
                Handler h = handler;
                if (h != null) {
                    h.post(runnable);
                }
            }
        }.start();
    }


    /**
     * 判断视频尺寸是否相同
     */
    private boolean isVideoSizeIdentical(List<MediaItemInfo> list) {
        // Runs on the runLoad thread, so the fragment may be detached at any point; both context
        // checks then report the sizes as different.
        if (getContext() == null) {
            return false;
        }
        double defaultProportion = 0;
        boolean first = true;
        // Each video is compared with the one before it, not with the first. For proportions 1.777
        // then 1.75 the gap is 0.027 and the loop goes on; for 1.777 then 1.333 it is 0.444 and
        // the result is false. An empty list returns true and leaves originalProportion unchanged.
        for (int j = 0; j < list.size(); j++) {
            MediaItemInfo info = list.get(j);
            SeekableVideoSource source = new SeekableVideoSource();
            if (getContext() == null) {
                return false;
            }
            // High resolution is chosen when the screen is at least 1080 px wide.
            boolean isHight = ScreenInfoUtil.getScreenWidth(getContext()) >= 1080;
            source.setHighResolution(isHight);
            source.setPath(info.getPath());
            if (first) {
                originalProportion = source.getOriginalProportion();
                first = false;
            }
            // j >= 1 skips the first video, because defaultProportion holds 0 until one proportion
            // has been read.
            if ( j >= 1&&Math.abs(defaultProportion - source.getProportion()) >= 0.05) {
                return false;
            }
            defaultProportion = source.getProportion();
        }
        return true;
    }

    /**
     * 创建带有回调的实例
     */
    public static FindVideoFragment newInstance(FindPhotoFragment.TransferListener listener) {
        FindVideoFragment fragment = new FindVideoFragment();
        // The listener lives only in the field, not in the arguments, so it is lost when the
        // system recreates the fragment.
        fragment.listener = listener;
        return fragment;
    }

    /** An instance the system recreated has no listener from newInstance: the host activity is it. */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (listener == null && context instanceof FindPhotoFragment.TransferListener) {
            listener = (FindPhotoFragment.TransferListener) context;
        }
    }

    /**
     * 打开视频尺寸对话框
     */
    private void openVideoSize(boolean flag) {
        if (getContext() == null) {
            return;
        }
        // flag is true when every neighbouring pair of selected videos has the same proportion.
        videoSizeDialog = new VideoSizeDialog(getContext(), R.style.dialog, flag);
        // Closes the progress dialog that runLoad opened before measuring.
        dismissProcessDialog(getFragmentManager());
        videoSizeDialog.show();
        videoSizeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        videoSizeDialog.setOnConfirmClikListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty selection a confirm does nothing and the dialog stays open.
                if (outVideoInfoList.size() > 0) {
                    Gson gson = new Gson();
                    if (mFlag == 0) {
                        // The count tells the reader how many indexed keys to read: three videos
                        // give keys gallery_select_video_info_key0 to 2 and a count of 3.
                        PreferencesUtil.put(getContext(), "Tag", GALLERY_VIDEO_INFO_NUMBER_KEY, outVideoInfoList.size());
                        // Selection "0" means keep the original proportion, stored as text such as
                        // "1.7777"; any other selection is stored as it is.
                        if (videoSizeDialog.getSelect().equals("0")) {
                            PreferencesUtil.put(getContext(), "Tag", "PRE_SELECTION_VIDEO_SIZE", String.valueOf(originalProportion));
                        } else {
                            PreferencesUtil.put(getContext(), "Tag", "PRE_SELECTION_VIDEO_SIZE", videoSizeDialog.getSelect());
                        }
                        for (int i = 0; i < outVideoInfoList.size(); i++) {
                            String info = gson.toJson(outVideoInfoList.get(i));
                            PreferencesUtil.put(getContext(), "Tag", "gallery_select_video_info_key" + i, info);
                        }
                        // The editor's "+" asks for clips to add: they go back to it.
                        if (getActivity().getIntent().hasExtra(VlogUConfig.ADD_VIDE_KEY)) {
                            getActivity().setResult(VlogUConfig.RESULT_OK);
                        } else {
                            Intent intent = new Intent(getContext(), VideoActivity.class);
                            intent.putExtra("video_time", 5);
                            startActivity(intent);
                        }
                    }
                    videoSizeDialog.dismiss();
                    // Both branches dismiss the dialog and close the picker.
                    getActivity().finish();
                }
            }
        });
    }

    /** A tool takes the first selected video as it is: only a new project asks for the output size. */
    private void openTool() {
        // Each tool uses only the first selected video.
        PreferencesUtil.put(getContext(), "Tag", ADD_ONE_VIDEO_INFO_KEY, new Gson().toJson(outVideoInfoList.get(0)));
        if (mFlag == START_REVERSED_ACTIVITY) {
            startActivity(new Intent(getContext(), ReversedActivity.class));
        } else if (mFlag == START_SPEED_ACTIVITY) {
            startActivity(new Intent(getContext(), SpeedActivity.class));
        } else if (mFlag == START_MP3_ACTIVITY) {
            startActivity(new Intent(getContext(), VideoToMP3Activity.class));
        }
        getActivity().finish();
    }

    /** The host's confirm: opens the tool, or for a new project measures the selected items, then asks for the output size. */
    public void runLoad(final List<MediaItemInfo> list) {
        outVideoInfoList = list;
        if (mFlag != 0) {
            openTool();
            return;
        }
        // The progress dialog covers the measuring time, and openVideoSize dismisses it.
        showProcessDialog(getFragmentManager());
        new Thread() {
            @Override
            public void run() {
                if (loadHandler != null) {
                    boolean s = isVideoSizeIdentical(list);
                    // Checked again after measuring, which can be slow, because onDestroy may have
                    // nulled loadHandler in the meantime.
                    if (loadHandler != null) {
                        Message message = new Message();
                        message.obj = s;
                        loadHandler.sendMessage(message);
                    }
                }
            }
        }.start();
    }

    /**
     * 刷新该条目对应的位置
     */
    @Override
    public void notifyItemChanged(final MediaItemInfo info) {
        if (galleryAdapter == null) {
            return;
        }
        for (int i = 0; i < galleryAdapter.getObjectList().size(); i++) {
            // Matching is by identity, so only the very object held in the adapter's list is
            // refreshed, and only its first occurrence.
            if (galleryAdapter.getObjectList().get(i) == info) {
                galleryAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void notifySelectDataSetChanged() {
        if (galleryAdapter != null) {
            // Refreshes every grid cell whose id matches an id in the shared static selection
            // list, comparing each cell against each selected entry.
            for (int i = 0; i < galleryAdapter.getObjectList().size(); i++) {
                for (int j = 0; j < GallerySeletedAdapter.videoManageSelect.size(); j++) {
                    if (((VideoItemInfo) galleryAdapter.getObjectList().get(i)).getId() ==
                            GallerySeletedAdapter.videoManageSelect.get(j).getId()) {
                        galleryAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment needs arguments carrying gallery_type_key; 0, START_REVERSED_ACTIVITY,
        // START_SPEED_ACTIVITY and START_MP3_ACTIVITY are the values the confirm handler acts on.
        mFlag = getArguments().getInt("gallery_type_key");
        View view = inflater.inflate(R.layout.fragment_find_video, container, false);
        noVideoLayout = view.findViewById(R.id.no_video_text_layout);
        noVideoText = view.findViewById(R.id.no_video_text);
        recyclerView = view.findViewById(R.id.recycler_view);
        initView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter and drops the pending runnable and message, so neither runs against
        // a destroyed fragment.
        if (galleryAdapter != null) {
            galleryAdapter.release();
        }
        handler.removeCallbacksAndMessages(null);
        loadHandler.removeCallbacksAndMessages(null);
        // The load threads check these for null, so a query that finishes after this point is
        // dropped.
        handler = null;
        loadHandler = null;
        ResourceManager.getInstance().releaseAll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        super.onDestroy();
        // The adapter and shared resources are released here too, so they are freed as soon as the
        // grid's view is torn down.
        if (galleryAdapter != null) {
            galleryAdapter.release();
        }
        ResourceManager.getInstance().releaseAll();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Spaces the grid cells by column so the outer edges get a full gap and inner edges half gaps;
     * only columns 0 to 2 get side offsets.
     */
    public static class RecyclerItemDecoration extends RecyclerView.ItemDecoration {
        private float itemSpace;
        private int itemNum;
        private int lastSpace;

        public RecyclerItemDecoration(int itemSpace, int itemNum, int lastSpace) {
            this.itemSpace = itemSpace;
            this.itemNum = itemNum;
            this.lastSpace = lastSpace;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = Math.round(itemSpace);
            // Column of the item. With itemSpace 6 px, column 0 gets left 6 and right 3, column 1
            // gets 5 on both sides, and column 2 gets left 3 and right 6.
            int i = parent.getChildLayoutPosition(view) % itemNum;
            if (i == 0) {
                outRect.left = Math.round(itemSpace);
                outRect.right = Math.round(itemSpace / 2);

            } else if (i == 1) {
                outRect.left = Math.round(itemSpace / 2 + 2);
                outRect.right = Math.round(itemSpace / 2 + 2);
            } else if (i == 2) {
                outRect.left = Math.round(itemSpace / 2);
                outRect.right = Math.round(itemSpace);
            }
            // Positions 0 to 2 form the first row when there are three columns, so these items get
            // a top gap.
            if (parent.getChildLayoutPosition(view) <= 2) {
                outRect.top = Math.round(itemSpace);
            }
            // The last row's items get the large lastSpace bottom (350 dp from initView) instead
            // of itemSpace, leaving room below the grid; the whole row, so no cell is stretched.
            if (parent.getChildLayoutPosition(view) / itemNum == (parent.getAdapter().getItemCount() - 1) / itemNum) {
                // With 10 items, (10 - 1) / 3 = 3, so only position 9 is in the last row; with 9
                // items, positions 6, 7 and 8 are.
                outRect.bottom = lastSpace;
            }
        }
    }

}
