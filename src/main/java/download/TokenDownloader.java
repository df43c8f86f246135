package download;

import com.torbedor.iReader.core.serializedEpub.task.DrmTokenTask;

/**
 * The token the engine asks for through the reader: the two ids it passes are handed on as they
 * come to the serialized-book DRM store (book id, then chapter id), and sb collects its trace.
 */
public final class TokenDownloader {

    private TokenDownloader() {
    }

    public static byte[] download(int bookId, int chapterId, StringBuilder sb) {
        return DrmTokenTask.getDrmToken(bookId, chapterId, sb);
    }
}
