/*
 * Dialog footer callback for search-related events: type 11 hands the text to the helper, and
 * every other type posts an app message chosen by whether the text is "alipay.apk".
 */
package com.torbedor.iReader.app;

import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/*package*/
class SearchListener implements IDefaultFooterListener {
    final HandlerMessageHelper helper;

    SearchListener(HandlerMessageHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onEvent(int type, Object data) {
        // A null payload is ignored; a non-String payload fails at the cast with
        // ClassCastException.
        if (data == null) return;
        String words = (String) data;
        if (type == 11) {
            HandlerMessageHelper.access$1000(this.helper, words);
        } else {
            if (words.equals("alipay.apk")) {
                APP.sendEmptyMessage(615);
            } else {
                APP.sendEmptyMessage(603);
            }
        }
    }
}
