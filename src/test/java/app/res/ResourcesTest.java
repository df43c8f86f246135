/*
 * Checks app resources under Robolectric. A layout id kept in ResourceIds and in the plugin's R
 * class must equal the app's R value. Format strings must accept the arguments that calling code
 * passes and produce the expected text. Button and list arrays must have the lengths their readers
 * rely on.
 */
package app.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void layoutIdWrittenInCodeKeepsItsValue() {
        assertEquals(ResourceIds.LayoutIds.layoutId, R.layout.pop_read_chap_item);
        // The plugin's R constant is compared with the app's, so both names resolve to one layout.
        assertEquals(R.layout.pop_read_chap_item, com.torbedor.read.iReader.plugin.R.layout.pop_read_chap_item);
    }

    @Test
    public void formatStringsTakeTheArgumentsTheCodePasses() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // date, time, device name, chapter name (BookBrowserFragment.7)
        String sync = String.format(res.getString(R.string.cloud_load_book_sys), "今天", "10:30", "平板", "第三章");
        // Only the device and chapter names and the date-before-time order are checked, so the
        // wording around them can change.
        assertTrue(sync.contains("平板") && sync.contains("第三章") && sync.indexOf("今天") < sync.indexOf("10:30"));
        assertEquals("正在下载 50%", String.format(res.getString(R.string.read_dict_download_progress_run), "50"));
        assertEquals("共12章", String.format(res.getString(R.string.read_chapter_count_desc), 12));
        // Resources.getString with arguments formats as String.format does; here the argument is
        // an int.
        assertEquals("导出(3)", res.getString(R.string.tips_export_note, 3));
    }

    @Test
    public void dialogButtonArraysHoldOneToThreeLabels() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // AlertDialogController: 1 = ok; 2 = ok, cancel; 3 = middle, ok, cancel
        assertEquals(3, res.getTextArray(R.array.cloud_restore).length);
        assertEquals(1, res.getTextArray(R.array.btn_ok).length);
        // The length is pinned at 20, so adding or removing an entry fails this test.
        assertEquals(20, res.getStringArray(R.array.diagnose_net_type).length);
    }
}
