/*
 * Describes one piece of audio for pickers and playback: display name and author, where it is
 * stored, its total length, and the start and end of the chosen window; clone gives a separate
 * copy.
 */
package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.lib.resource.WBRes;

/** A piece of music or a sound effect, and the window of it that was chosen. */
public class MusicRes extends WBRes implements Cloneable {
    private String musicName;
    private String musicAuthor;
    private String musicAssetsPath;
    private String musicNativePath;
    /** In milliseconds. */
    private int musicTotalTime;
    /**
     * Bounds of the chosen window; the setters accept any values, so keeping start before end and
     * both within the total time rests with callers.
     */
    private long startTime;
    private long endTime;

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicAuthor() {
        return musicAuthor;
    }

    public void setMusicAuthor(String musicAuthor) {
        this.musicAuthor = musicAuthor;
    }

    public String getMusicAssetsPath() {
        return musicAssetsPath;
    }

    public void setMusicAssetsPath(String musicAssetsPath) {
        this.musicAssetsPath = musicAssetsPath;
    }

    public String getMusicNativePath() {
        return musicNativePath;
    }

    public void setMusicNativePath(String musicNativePath) {
        this.musicNativePath = musicNativePath;
    }

    public int getMusicTotalTime() {
        return musicTotalTime;
    }

    public void setMusicTotalTime(int musicTotalTime) {
        this.musicTotalTime = musicTotalTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * The fields declared here are strings and primitives, so setting them on the copy leaves the
     * original unchanged.
     */
    @Override
    public MusicRes clone() throws CloneNotSupportedException {
        return (MusicRes) super.clone();
    }
}
