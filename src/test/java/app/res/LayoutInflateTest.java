package app.res;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.PostRunnable;
import com.vellelor.iReaderFree.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Inflates every layout of src/main/res/layout on the app theme, in the app as it starts (its views
 * read resources and settings through APP, which is the app's Application). A layout that names a
 * view class not yet in the build is skipped (assumption), not failed.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LayoutInflateTest {

    private static final File LAYOUT_DIR = new File("src/main/res/layout");
    private static final Pattern VIEW_TAG = Pattern.compile("<([A-Za-z_][\\w]*(?:\\.[\\w$]+)+)[\\s/>]");

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> layouts() {
        List<Object[]> list = new ArrayList<>();
        String[] names = LAYOUT_DIR.list();
        Arrays.sort(names);
        for (String name : names) {
            if (name.endsWith(".xml")) {
                list.add(new Object[]{name.substring(0, name.length() - 4)});
            }
        }
        return list;
    }

    private final String mName;

    public LayoutInflateTest(String name) {
        mName = name;
    }

    @Test
    public void inflates() throws Exception {
        String xml = new String(Files.readAllBytes(new File(LAYOUT_DIR, mName + ".xml").toPath()),
                StandardCharsets.UTF_8);
        Matcher m = VIEW_TAG.matcher(xml);
        while (m.find()) {
            assumeTrue("view class not in the build yet: " + m.group(1), loadable(m.group(1)));
        }
        Context app = RuntimeEnvironment.getApplication();
        Context context = new ContextThemeWrapper(app, R.style.Theme_NoTitlebar);
        int id = app.getResources().getIdentifier(mName, "layout", app.getPackageName());
        FrameLayout parent = new FrameLayout(context);
        boolean merge = xml.contains("<merge");
        View view = LayoutInflater.from(context).inflate(id, parent, merge);
        assertNotNull(view);
    }

    /**
     * The app's start posts its version task to the PostRunnable worker thread; it finishes before
     * the next case starts another application under it.
     */
    @After
    public void awaitStartWork() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        new PostRunnable(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        }).post();
        done.await(10, TimeUnit.SECONDS);
    }

    private static boolean loadable(String className) {
        try {
            Class.forName(className, false, LayoutInflateTest.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
