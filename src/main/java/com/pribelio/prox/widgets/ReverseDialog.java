/*
 * Runs a reverse encode of one video part behind a progress dialog. prepare must be called first:
 * it hands over the project and part and marks the project as reversing. The confirm button then
 * picks a hardware or software recorder and starts it, and the recorder's callbacks drive the
 * progress ring, swap the buttons and finally report the output path to the listener. Every output
 * path is added to a process-wide list that delReverseVideo later prunes against a project, and
 * cancelling during encoding resets the project's reverse status and stops the recorder.
 */
package com.pribelio.prox.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.prox.R;
import com.pribelio.prox.application.VlogUApplication;
import com.pribelio.prox.view.RoundProgress;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.core.RecordListener;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoRecorder;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.tools.HardwareReverseRecorder;
import mobi.alriro.ffplayerlib.tools.SoftwareReverseRecorder;
import mobi.alriro.ffplayerlib.tools.VideoReverse;

public class ReverseDialog extends Dialog {
    private DecimalFormat df = new DecimalFormat("#0.0");
    private ReverseDialogListener dialogListener;
    /**
     * Static, so it collects every reverse output path started in the process for delReverseVideo,
     * which empties it.
     */
    private static List<String> VideoPathList=new ArrayList<>();

    private  TextView dialogContent;
    private  TextView cancal, cancal2;
    private  TextView start;
    /**
     * Kept so the callbacks can read string resources.
     */
    private Context context;
    private  LinearLayout cancelLayout;
    private  TextView progressTxt;
    private  RoundProgress roundProgress;

    private VideoProject videoProject;
    private VideoPart videoPart;

    /**
     * Non-null from startReverse until the encode stops; the in-progress cancel button uses it to
     * stop the encode.
     */
    private  VideoRecorder recorder;

    public ReverseDialog(Context context, int themeResId) {
        super(context,themeResId);
        this.context=context;
    }

    /**
     * Deletes the copies that no part of the project plays from; those it plays stay for its draft.
     * Null entries and files that no longer exist are skipped.
     */
    public static void delReverseVideo(VideoProject project){
        // Collects every path the project's parts still play from, so those files are kept.
        List<String> used = new ArrayList<>();
        for (VideoPart part : project.getVideoParts()) {
            used.add(part.getVideoSource().getPath());
        }
        if (VideoPathList!=null) {
            for (String s : VideoPathList) {
                if (s==null || used.contains(s)) {
                    continue;
                }
                File file=new File(s);
                if (file.exists()) {
                    file.delete();
                }
            }
            // The list is emptied of kept paths too, so later calls never delete those files.
            VideoPathList.clear();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reverse);
        roundProgress = findViewById(R.id.progress);
        dialogContent = findViewById(R.id.dialog_custom_content);
        cancal = findViewById(R.id.dialog_custom_cancel);
        start = findViewById(R.id.dialog_custom_confirm);
        cancal2 = (TextView) findViewById(R.id.cancel);
        cancelLayout= findViewById(R.id.cancel_layout);
        progressTxt= findViewById(R.id.progress_text);
        cancal.setTypeface(VlogUApplication.TextFont);
        start.setTypeface(VlogUApplication.TextFont);
        cancal2.setTypeface(VlogUApplication.TextFont);
        progressTxt.setTypeface(VlogUApplication.TextFont);
        dialogContent.setTypeface(VlogUApplication.ThemeFont);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startReverse();

            }
        });
        cancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Cancelling during encoding closes the dialog, resets the reverse status to NONE and
        // stops any running recorder.
        cancal2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                videoProject.setReverseStatus(VideoReverse.ReverseStatus.NONE);
                if (recorder != null) {
                    recorder.stopRecord();
                }
            }
        });
        // Fires on every dismissal, including the one in stop(), so cancel() also follows a
        // successful finish().
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialogListener != null) {
                    dialogListener.cancel();
                }
            }
        });

        dialogContent.setText(context.getResources().getString(R.string.is_transcoding));
        // Back can close the dialog until encoding starts, but a touch outside cannot.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    public void prepare(VideoProject videoProject, VideoPart videoPart,ReverseDialogListener listener) {
        this.videoProject=videoProject;
        this.videoPart=videoPart;
        // The project is marked as reversing here, before the user confirms; the in-progress
        // cancel button and stop() set it back to NONE.
        videoProject.setReverseStatus(VideoReverse.ReverseStatus.REVERSE);
        videoProject.setReverseType(VideoReverse.ReverseType.REVERSE);
        dialogListener=listener;
    }

    private void startReverse() {
        // API 18 and later use the hardware recorder; earlier versions use the software one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            recorder = new HardwareReverseRecorder(videoProject, videoPart, null);
        } else {
            recorder = new SoftwareReverseRecorder(videoProject,videoPart, null);
        }
        // Makes sure this folder exists before encoding starts.
        File file = new File("/sdcard/VlogU");
        if (!file.exists()) {
            file.mkdirs();
        }
        recorder.startRecord(new RecordListener() {
            @Override
            public void codingProgress(int progress) {
                roundProgress.setProgress(progress);
                // Progress is treated as parts per thousand: 375 gives 0.375 × 100 = 37.5, rounded
                // up at two decimals and shown as 37.50%, while the ring receives the raw value.
                BigDecimal b1 = new BigDecimal(progress/1000.0f*100);
                float pro = b1.setScale(2,BigDecimal.ROUND_UP).floatValue();

                progressTxt.setText(String.format(Locale.US, "%.2f", pro)+"%");
                // The text color switches once any progress above zero is reported.
                if (progress>0) {
                    progressTxt.setTextColor(0xFF3290FF);
                } else {
                    progressTxt.setTextColor(0xFFD5D5D5);
                }

            }

            @Override
            public void start() {
                // Once encoding starts, back cannot close the dialog. The output path is recorded
                // for later cleanup, and the confirm row gives way to the single cancel button.
                setCancelable(false);
                dialogContent.setText(context.getResources().getString(R.string.transcoding));
                String path= videoProject.getReverseVideoPath();

                VideoPathList.add(path);
                cancelLayout.setVisibility(View.GONE);
                cancal2.setVisibility(View.VISIBLE);
            }

            @Override
            public void stop() {
                setCancelable(true);
                if (dialogListener != null) {
                    // The listener receives the reversed file path before the dialog closes and
                    // the status resets.
                    dialogListener.finish(videoProject.getReverseVideoPath());
                }
                ReverseDialog.this.dismiss();
                videoProject.setReverseStatus(VideoReverse.ReverseStatus.NONE);
                recorder = null;
            }

            @Override
            public void onError() {
                 // On error the listener is not told; only closing by a touch outside is enabled
                 // again.
                 setCanceledOnTouchOutside(true);

            }
        });

    }

    /**
     * finish gets the reversed file path; cancel runs on every dismissal.
     */
    public interface ReverseDialogListener {

        void finish(String videoPath);

        void cancel();

    }

}
