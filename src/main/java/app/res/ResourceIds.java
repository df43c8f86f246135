/*
 * Holds one layout resource id in a nested class; neither class can be instantiated.
 */
package app.res;

public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class LayoutIds {

        public static final int layoutId = 0x7f0f0070;

        private LayoutIds() {
        }

    }
}
