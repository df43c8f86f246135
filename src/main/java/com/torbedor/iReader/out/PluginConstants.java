/*
 * Shared public constants: an enabled flag, the SDK name and type strings, and string key names
 * for rs, companyUser, companyId, token and tokenVersion.
 */
package com.torbedor.iReader.out;

public class PluginConstants {

    public static final boolean SDK_ENABLED = true;

    /** SDK 名称 */
    public static final String SDK_NAME = "iReaderPro-SDK";

    /** key: rs */
    public static final String RS_KEY = "rs";

    /** key: companyUser */
    public static final String KEY_COMPANY_USER = "companyUser";

    /** key: companyId */
    public static final String KEY_COMPANY_ID = "companyId";

    /** key: token */
    public static final String KEY_TOKEN = "token";

    /** key: tokenVersion */
    public static final String KEY_TOKEN_VERSION = "tokenVersion";

    public static final String SDK_TYPE = "sdk";
}
