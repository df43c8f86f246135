/*
 * Checks how UrlUtil.formatUrl normalises a URL's scheme.
 */
package com.torbedor.iReader.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlUtilTest {

    @Test
    public void feeUrlGetsALowerCaseSchemeOrHttp() {
        assertEquals("https://pay.example/fee?id=1", UrlUtil.formatUrl(" HTTPS://pay.example/fee?id=1 "));
        assertEquals("http://pay.example/fee", UrlUtil.formatUrl("pay.example/fee"));
        // A "://" inside the query is not taken as a scheme, so http is still prefixed.
        assertEquals("http://pay.example/a?u=x://y", UrlUtil.formatUrl("pay.example/a?u=x://y"));
        assertEquals("", UrlUtil.formatUrl(""));
    }
}
