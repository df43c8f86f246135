/*
 * Holds user-facing strings read once from the app resources when the class is first loaded.
 * Because they are static finals, each string keeps the text of the locale that was active at that
 * moment. The class must not be touched before APP can return its resources, since an exception
 * during this initialization makes the whole class unusable.
 */
package com.torbedor.iReader.app;

import com.vellelor.iReaderFree.R;

public class CoreResources {

    /** 书籍添加到书架成功 */
    public static final String STR_ADD_BOOKSHELF_SUCC = APP.getResources().getString(R.string.add_bookshelf_succ);

    /** 备份成功 */
    public static final String STR_BACKUP_SUCCESS = APP.getResources().getString(R.string.backup_success);

    /** 恢复成功 */
    public static final String STR_RESTORE_SUCCESS = APP.getResources().getString(R.string.restore_success);

    /** 备份失败 */
    public static final String STR_BACKUP_ERROR = APP.getResources().getString(R.string.backup_error);

    /** 恢复失败 */
    public static final String STR_RESTORE_ERROR = APP.getResources().getString(R.string.restore_error);

    /** 正在进行备份,请等候… */
    public static final String STR_WAITING_BACKUP = APP.getResources().getString(R.string.waiting_backup);

    /**
     * Text of R.string.backup_data, resolved once at class load like the rest.
     */
    public static final String STR_BACKUP_DATA = APP.getResources().getString(R.string.backup_data);

    /**
     * Text of R.string.online_back_up; it sits beside STR_WAITING_BACKUP and is fetched in the
     * same pass.
     */
    public static final String STR_ONLINE_BACK_UP = APP.getResources().getString(R.string.online_back_up);

    /**
     * Restore counterpart of STR_WAITING_BACKUP, read from R.string.waiting_restore.
     */
    public static final String STR_WAITING_RESTORE = APP.getResources().getString(R.string.waiting_restore);

    /**
     * Restore counterpart of STR_ONLINE_BACK_UP, read from R.string.online_back_restore.
     */
    public static final String STR_ONLINE_BACK_RESTORE = APP.getResources().getString(R.string.online_back_restore);

    /**
     * Subject text from R.string.zhifubao_subject, paired with STR_ZHIFUBAO_BODY below.
     */
    public static final String STR_ZHIFUBAO_SUBJECT = APP.getResources().getString(R.string.zhifubao_subject);

    /**
     * Body text from R.string.zhifubao_body, used together with the subject above.
     */
    public static final String STR_ZHIFUBAO_BODY = APP.getResources().getString(R.string.zhifubao_body);

    // ********************章节下载提示*********************//
    /** 您还有0%的章节正在下载！ */
    public static final String STR_CHAP_DOWNLOADING = APP.getResources().getString(R.string.chap_download_ing);

    /** 联网失败,请重新链接网络 */
    public static final String STR_TIP_NET_ERROR = APP.getResources().getString(R.string.tip_net_error);

    /** 本章购买需要 总":总价"共":多少"章，打&&&折据此次购买可节省花费： */
    public static final String STR_CHAP_DOWN_FEE_INFO = APP.getResources().getString(R.string.chap_download_fee_infor);

    /** 购买失败，请重试或联系客服 */
    public static final String STR_CHAP_DOWN_BUY_FAIL = APP.getResources().getString(R.string.chap_download_buy_fail);

    /** 下载失败 */
    public static final String STR_DOWNLOAD_FAIL = APP.getResources().getString(R.string.download_fail);

    /** 正在开启书籍... */
    public static final String STR_OPENING_TIP = APP.getResources().getString(R.string.opening_tip);

    /** 已提交通信费开通 */
    public static final String STR_PACK_ACCEPT_SUCCESS = APP.getResources().getString(R.string.pack_accept_success);

    /**
     * <p>
     * 您的请求正在处理中...
     * </p>
     */
    public static final String STR_DEALING_TIP = APP.getResources().getString(R.string.dealing_tip);

    /**
     * <p>
     * 短信登录失败
     * </p>
     */
    public static final String STR_SMS_LOGIN_FAIL = APP.getResources().getString(R.string.sms_login_fail);

    /**
     * <p>
     * 短信登录成功
     * </p>
     **/
    public static final String STR_SMS_LOGIN_SUCC = APP.getResources().getString(R.string.sms_login_succ);

    /**
     * Text of R.string.authorize_sucess; the field name keeps the resource's own spelling.
     */
    public static final String STR_AUTHORIZE_SUCESS = APP.getResources().getString(R.string.authorize_sucess);

    /** 正在处理… */
    public static final String STR_PROGRESS_TIP = APP.getResources().getString(R.string.progressing);

    /** 加载中… */
    public static final String STR_LOADING = APP.getResources().getString(R.string.loading);
}
