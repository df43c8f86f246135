/*
 * Splits a raw result string on semicolons and keeps the braced value of each of three keys. An
 * empty input leaves all three null, and any key that is not found stays null.
 */
package com.torbedor.iReader.online.ui;

import android.text.TextUtils;

/**
 * 支付宝SDK的支付结果：resultStatus={..};memo={..};result={..}
 */
class AlipayResult {
    private String resultStatus;
    private String memo;
    private String result;

    AlipayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String item : rawResult.split(";")) {
            if (item.startsWith("resultStatus")) {
                resultStatus = getValue(item, "resultStatus");
            } else if (item.startsWith("memo")) {
                memo = getValue(item, "memo");
            } else if (item.startsWith("result")) {
                result = getValue(item, "result");
            }
        }
    }

    private static String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        // Uses the last closing brace. For resultStatus={9000}, the value starts right after the
        // 14-character prefix and ends at that brace, giving 9000. A part without braces yields
        // empty text.
        int end = content.lastIndexOf("}");
        if (start < 0 || end < start + prefix.length()) {
            return "";
        }
        return content.substring(start + prefix.length(), end);
    }

    String getResultStatus() {
        return resultStatus;
    }

    String getMemo() {
        return memo;
    }

    String getResult() {
        return result;
    }
}
