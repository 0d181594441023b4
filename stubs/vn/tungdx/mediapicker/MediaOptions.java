package vn.tungdx.mediapicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the media-picker library's options (not served): which media may be picked, and what is already picked. */
public class MediaOptions implements Parcelable {
    private final boolean canSelectPhoto;
    private final boolean canSelectVideo;
    private final List<MediaItem> mediaListSelected;

    /** selected may be null (nothing picked yet). */
    public MediaOptions(boolean canSelectPhoto, boolean canSelectVideo, List<MediaItem> selected) {
        this.canSelectPhoto = canSelectPhoto;
        this.canSelectVideo = canSelectVideo;
        this.mediaListSelected = selected == null ? new ArrayList<>() : new ArrayList<>(selected);
    }

    public boolean canSelectPhotoAndVideo() {
        return canSelectPhoto && canSelectVideo;
    }

    public boolean canSelectPhoto() {
        return canSelectPhoto;
    }

    public List<MediaItem> getMediaListSelected() {
        return mediaListSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(canSelectPhoto ? 1 : 0);
        dest.writeInt(canSelectVideo ? 1 : 0);
        dest.writeTypedList(mediaListSelected);
    }

    public static final Creator<MediaOptions> CREATOR = new Creator<MediaOptions>() {
        @Override
        public MediaOptions createFromParcel(Parcel in) {
            return new MediaOptions(in.readInt() == 1, in.readInt() == 1, in.createTypedArrayList(MediaItem.CREATOR));
        }

        @Override
        public MediaOptions[] newArray(int size) {
            return new MediaOptions[size];
        }
    };
}
