package com.torbedor.iReader.bookshelf.search;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Full pinyin of shelf names: Chinese in pinyin, Latin letters and digits in lower case, no signs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchLocalBookUtilTest {

    @Test
    public void pinyinOfNames() {
        assertEquals("zhongguo", SearchLocalBookUtil.getPinYin("中国"));
        assertEquals("xiyouji2", SearchLocalBookUtil.getPinYin("西游记 2"));
        assertEquals("abc1", SearchLocalBookUtil.getPinYin("A b-c 1"));
        assertEquals("", SearchLocalBookUtil.getPinYin(null));
    }
}
