package note.sync;

import com.torbedor.iReader.cloud3.CloudUtil;

/**
 * The name the note sync code gives the backup's keys and orders: they are CloudUtil's.
 */
public class BookIdeaKeys extends CloudUtil {
    private BookIdeaKeys() {
    }
}
