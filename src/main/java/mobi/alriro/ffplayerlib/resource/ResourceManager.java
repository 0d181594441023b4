package mobi.alriro.ffplayerlib.resource;

/** Releases what the library keeps between screens; it keeps no bitmaps of its own here. */
public class ResourceManager {
    private static ResourceManager instance;

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public void releaseAll() {
    }
}
