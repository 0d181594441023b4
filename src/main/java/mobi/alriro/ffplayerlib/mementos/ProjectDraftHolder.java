package mobi.alriro.ffplayerlib.mementos;

import android.util.Log;

import java.util.Map;
import java.util.WeakHashMap;

import mobi.alriro.ffplayerlib.core.VideoProject;

/**
 * Hands a draft to the editor, and saves projects as drafts: each project keeps the draft it
 * came from, or gets a new one the first time it is saved.
 */
public class ProjectDraftHolder {
    private static final Map<VideoProject, ProjectDraft> drafts = new WeakHashMap<>();
    private static ProjectDraft projectDraft;

    /** The draft the editor is to open next. */
    public static void SetProjectDraft(ProjectDraft draft) {
        projectDraft = draft;
    }

    public static ProjectDraft getProjectDraft() {
        return projectDraft;
    }

    static synchronized void bind(VideoProject project, ProjectDraft draft) {
        drafts.put(project, draft);
    }

    /**
     * Saves the project over its latest draft on a worker thread, then runs the callback on that
     * thread, whether or not the save succeeded.
     */
    public static void ReplaceLatestMemento(VideoProject project, Runnable callback) {
        ProjectDraft draft;
        synchronized (ProjectDraftHolder.class) {
            draft = drafts.get(project);
            if (draft == null) {
                draft = ProjectDraftManager.getInstance().newDraft();
                drafts.put(project, draft);
            }
        }
        ProjectDraft target = draft;
        new Thread(() -> {
            try {
                target.save(project);
                ProjectDraftManager.getInstance().add(target);
            } catch (Exception e) {
                Log.e("ProjectDraftHolder", "draft not saved", e);
            }
            if (callback != null) {
                callback.run();
            }
        }).start();
    }
}
