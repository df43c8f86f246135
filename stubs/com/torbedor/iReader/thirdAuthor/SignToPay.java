/*
 * Stand-in for the payment SDK's contract (sign-to-pay) flow, which is not part of this source.
 * No payment service is installed: a request to sign is refused and nothing is paid.
 */
package com.torbedor.iReader.thirdAuthor;

import org.json.JSONObject;

public class SignToPay {

    /** Returns false: no contract is signed. */
    public static boolean start(JSONObject params) {
        return false;
    }
}
