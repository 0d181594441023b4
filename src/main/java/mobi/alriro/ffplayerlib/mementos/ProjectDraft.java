/*
 * Saves a VideoProject to one file and rebuilds it from that file. save asks each video, audio and
 * filter part, each sticker and the background for a memento. It gathers them with the project
 * settings into a ProjectMemento, serializes that to a temporary file and renames it over the
 * draft. restoreProject reads the file once, recreates each part with its class and source,
 * restores it, relinks transitions between neighbouring video parts, prepares the project and
 * binds it to this draft. delete unregisters the draft and removes its file.
 */
package mobi.alriro.ffplayerlib.mementos;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.SeekableVideoSource;
import mobi.alriro.ffplayerlib.core.Transition;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.AudioEffectPart;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.RecorderAudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

/** A project saved in a file: its parts' mementos, written and read back with Java serialization. */
public class ProjectDraft {
    /**
     * The draft's file; its modification time serves as the save time.
     */
    private final File file;
    /**
     * The last memento saved or read; load only reads the file while this is null.
     */
    private ProjectMemento memento;

    /**
     * The constructor does not touch the file; save creates it.
     */
    ProjectDraft(File file) {
        this.file = file;
    }

    /** When the draft was last saved, in epoch milliseconds. */
    public long getSaveTime() {
        // 0 if no draft has been written yet.
        return file.lastModified();
    }

    /** Writes the project's current state over this draft. */
    synchronized void save(VideoProject project) throws IOException {
        // A fresh memento each time, so parts removed from the project drop out of the draft.
        ProjectMemento mem = new ProjectMemento();
        for (VideoPart part : project.getVideoParts()) {
            mem.videoParts.add(part.createMemento());
        }
        // audioKinds gets one entry for each audio part, at the same index, so restore can pick
        // the class.
        for (int i = 0; i < project.getAudioPartCount(); i++) {
            AudioPart part = project.getAudioPart(i);
            mem.audioParts.add(part.createMemento());
            // Checked in this order; any other AudioPart is stored as AUDIO.
            mem.audioKinds.add(part instanceof AudioEffectPart ? ProjectMemento.AUDIO_EFFECT
                    : part instanceof RecorderAudioPart ? ProjectMemento.RECORDING : ProjectMemento.AUDIO);
        }
        for (FilterPart part : project.getFilterParts()) {
            mem.filterParts.add(part.createMemento());
        }
        for (VideoSticker sticker : project.getVideoStickers()) {
            mem.stickers.add(sticker.createMemento());
        }
        BackgroundRes background = project.getBackgroundRes();
        // A background whose memento is not a BackgroundMemento is not saved, so the draft
        // restores with no background.
        ObjectMemento backgroundMemento = background == null ? null : background.createMemento();
        if (backgroundMemento instanceof BackgroundMemento) {
            mem.background = (BackgroundMemento) backgroundMemento;
        }
        mem.aspectRatio = project.getVideoAspectRatio();
        mem.rotate = project.getRotate();
        mem.backgroundMirror = project.isBackgroundMirror();
        mem.volume = project.getVolume();
        mem.saveTime = System.currentTimeMillis();
        // The result is not checked; if the folder is missing, opening the temporary file throws.
        file.getParentFile().mkdirs();
        // Writing to a side file and renaming it leaves the old draft intact if writing fails
        // partway.
        File temp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
            out.writeObject(mem);
        }
        // renameTo reports failure with false rather than an exception, so it is turned into an
        // IOException.
        if (!temp.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
        // The cache is replaced only after the file is in place, so a failed save keeps the last
        // good memento.
        memento = mem;
    }

    private synchronized ProjectMemento load() throws IOException {
        // Reads at most once per instance; later restores reuse the same memento objects.
        if (memento == null) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                memento = (ProjectMemento) in.readObject();
            } catch (ClassNotFoundException | ClassCastException e) {
                // A file holding another class is reported as an IOException, like a read error.
                throw new IOException("not a draft: " + file, e);
            }
        }
        return memento;
    }

    /** Builds the project the draft holds; the holder then saves it back into this draft. */
    public VideoProject restoreProject(Context context) throws IOException {
        ProjectMemento mem = load();
        VideoProject project = new VideoProject();
        // The last part added, so a head transition links each part to the one before it.
        VideoPart previous = null;
        for (VideoPartMemento m : mem.videoParts) {
            VideoPart part;
            // Image parts get an ImageVideoSource and the others a SeekableVideoSource with the
            // saved path; both take the saved frame range.
            if (m.isImage()) {
                part = new ImageVideoPart(new ImageVideoSource(m.getSourcePath()), m.getStartFrameIndex(), m.getEndFrameIndex());
            } else {
                SeekableVideoSource source = new SeekableVideoSource();
                source.setPath(m.getSourcePath());
                part = new VideoPart(source, m.getStartFrameIndex(), m.getEndFrameIndex());
            }
            part.restoreFromMemento(m);
            // The first part never gets a head transition, even if one was saved.
            if (m.getHeadTransitionType() != null && previous != null) {
                // One Transition object is shared, as this part's head and the previous part's
                // end, the latter given the project's frame rate.
                Transition transition = new Transition(m.getHeadTransitionType());
                transition.setIconFileName(m.getHeadTransitionIcon());
                transition.setIconPath(m.getHeadTransitionSelectedIcon());
                part.setHeadTransition(transition);
                previous.setEndTransition(transition, project.getFrameRate());
            }
            project.addVideoPart(part);
            previous = part;
        }
        // audioParts and audioKinds are read at the same index, in the order save wrote them.
        for (int i = 0; i < mem.audioParts.size(); i++) {
            AudioPartMemento m = mem.audioParts.get(i);
            AudioSource source = new AudioSource();
            source.setPath(m.getAudioPath());
            int kind = mem.audioKinds.get(i);
            // Only recordings take the saved start and end in the constructor; the other kinds get
            // only the source here.
            AudioPart part = kind == ProjectMemento.AUDIO_EFFECT ? new AudioEffectPart(source)
                    : kind == ProjectMemento.RECORDING ? new RecorderAudioPart(source, m.getStartTime(), m.getEndTime())
                    : new AudioPart(source);
            part.restoreFromMemento(m);
            project.addAudioPart(part);
        }
        for (FilterPartMemento m : mem.filterParts) {
            FilterPart part = new FilterPart();
            part.restoreFromMemento(m);
            project.addFilterPart(part);
        }
        // Saved text makes an animated text sticker; otherwise the saved picture bytes are decoded
        // into a bitmap for a touch sticker. Both take the saved showWidth.
        for (VideoStickerMemento m : mem.stickers) {
            // A text is edited as an Editable, as the editor makes it.
            VideoSticker sticker = m.text != null
                    ? new AnimTextSticker(context, new SpannableStringBuilder(m.text), m.showWidth)
                    : new TouchVideoSticker(BitmapFactory.decodeByteArray(m.picture, 0, m.picture.length), m.showWidth);
            sticker.restoreFromMemento(m);
            // Stickers go straight into the project's list, while parts go through add methods.
            project.getVideoStickers().add(sticker);
        }
        if (mem.background != null) {
            // The memento picks the BackgroundRes class; the context is set before restoring from
            // it.
            BackgroundRes background = mem.background.createBackgroundRes();
            background.setContext(context);
            background.restoreFromMemento(mem.background);
            project.setBackgroundRes(background);
        }
        project.setVideoAspectRatio(mem.aspectRatio);
        // Set only when a rotation was saved; otherwise the new project's default stays.
        if (mem.rotate != null) {
            project.setRotate(mem.rotate);
        }
        project.setBackgroundMirror(mem.backgroundMirror);
        project.setVolume(mem.volume);
        // Called once every part and setting is restored.
        project.prepare();
        // Done last, so the project is bound only after it is fully restored and prepared.
        ProjectDraftHolder.bind(project, this);
        return project;
    }

    /** Removes the draft's file. */
    public boolean delete() {
        // The manager forgets the draft even if the file cannot be deleted; the result reports
        // only the file deletion.
        ProjectDraftManager.getInstance().remove(this);
        return file.delete();
    }
}
