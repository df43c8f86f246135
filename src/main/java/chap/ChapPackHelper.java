package chap;

import java.util.HashSet;
import java.util.Set;

/**
 * Chapter packs asked for while reading; forgotten when the reader closes.
 */
public class ChapPackHelper {

    private static final Set<String> sPending = new HashSet<String>();

    public static synchronized void reset() {
        sPending.clear();
    }
}
