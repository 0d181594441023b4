/*
 * Keeps one process-wide list of saved drafts, filled from storage by searchNativeDrafts and kept
 * newest first by save time after each fill or add. newDraft only names a new file from the clock;
 * add takes a draft into the list once it has been saved. Every list method is synchronized on the
 * single instance, and folder() needs PlayerConstants.context set before any call.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerConstants;

/** The saved drafts, newest first, in the app's files folder under drafts/. */
public class ProjectDraftManager {
    private static final String SUFFIX = ".draft";
    private static ProjectDraftManager instance;
    private final List<ProjectDraft> drafts = new ArrayList<>();

    public static synchronized ProjectDraftManager getInstance() {
        if (instance == null) {
            instance = new ProjectDraftManager();
        }
        return instance;
    }

    private static File folder() {
        return new File(PlayerConstants.context.getFilesDir(), "drafts");
    }

    /** Reads the list of drafts from storage. */
    public synchronized void searchNativeDrafts() {
        drafts.clear();
        // listFiles gives null when the folder is missing or unreadable, which leaves the list
        // empty.
        File[] files = folder().listFiles((dir, name) -> name.endsWith(SUFFIX));
        if (files != null) {
            for (File file : files) {
                drafts.add(new ProjectDraft(file));
            }
        }
        sort();
    }

    private void sort() {
        // Comparing b before a sorts descending: save times 300, 100, 200 come out as 300, 200,
        // 100.
        Collections.sort(drafts, (a, b) -> Long.compare(b.getSaveTime(), a.getSaveTime()));
    }

    public synchronized int getCount() {
        return drafts.size();
    }

    public synchronized ProjectDraft getDraft(int index) {
        return drafts.get(index);
    }

    synchronized ProjectDraft newDraft() {
        long name = System.currentTimeMillis();
        // Bumps the millisecond name past files already on disk: if 1000.draft exists, the new
        // draft gets 1001.draft.
        while (new File(folder(), name + SUFFIX).exists()) {
            name++;
        }
        return new ProjectDraft(new File(folder(), name + SUFFIX));
    }

    synchronized void add(ProjectDraft draft) {
        // A draft already in the list is not added twice, so saving it again only re-sorts it by
        // its new save time.
        if (!drafts.contains(draft)) {
            drafts.add(draft);
        }
        sort();
    }

    synchronized void remove(ProjectDraft draft) {
        drafts.remove(draft);
    }
}
