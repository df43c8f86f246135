package resource;

/**
 * Kinds of a book's resource, as the internal book list gives them (resType).
 */
public final class ResourceType {

    /** A serialized EPUB: its public resource must be present to open the book. */
    public static final int SERIALIZED_EPUB = 4;

    private ResourceType() {
    }

    /** Whether a book of this resource type opens without its public resource. */
    public static boolean isOptional(int resourceType) {
        return resourceType != SERIALIZED_EPUB;
    }
}
