/*
 * Footer listener for the install dialog, which receives the asset file name as objValue. Event id
 * 11 installs that file through the owner. Any other id reports a failed payment to the page: 615
 * for alipay.apk and 603 otherwise. A null name is ignored.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/*package*/ class InstallDialogListener implements IDefaultFooterListener {

    private final OnlineHelper owner;

    InstallDialogListener(OnlineHelper owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onEvent(int msgID, Object objValue) {
        if (objValue == null)
        {
            return;
        }
        String apkName = (String)objValue;
        if (msgID == 11)
        {
            owner.installApk(apkName);
        }
        else
        {
            if (apkName.equals("alipay.apk"))
            {
                APP.sendEmptyMessage(615);
            }
            else
            {
                APP.sendEmptyMessage(603);
            }
        }

    }
}
