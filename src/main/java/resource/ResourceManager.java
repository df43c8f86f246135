package resource;

import com.torbedor.iReader.app.PATH;

import java.io.File;

/**
 * Public resources shared by all books: fonts, skins and the resource packs of serialized epub
 * books. init, run once on the start-up thread, makes sure their directories exist before any
 * download or the engine writes into them.
 */
public class ResourceManager {

    private static final ResourceManager sInstance = new ResourceManager();

    private boolean mInited;

    private ResourceManager() {
    }

    public static ResourceManager getInstance() {
        return sInstance;
    }

    public synchronized void init() {
        if (mInited) {
            return;
        }
        String[] dirs = new String[]{PATH.getFontDir(), PATH.getSkinDir(), PATH.getSerializedEpubRootDir()};
        for (String dir : dirs) {
            if (dir != null) {
                new File(dir).mkdirs();
            }
        }
        mInited = true;
    }
}
