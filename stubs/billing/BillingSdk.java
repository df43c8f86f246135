// Stand-in for the outside billing channels that the fee classes (core.fee.Fee*) hand an order to:
// carrier SMS billing (sms2-sms5/HuaFuBao), China Mobile MM, Unicom Wo, UnionPay, WeChat Pay,
// QQ Wallet and Payeco. Their SDKs and client apps are not available here; every order answers unpaid.
package billing;

import org.json.JSONObject;

public final class BillingSdk {
    private BillingSdk() {
    }

    /**
     * @return whether the channel took the payment: always false (unpaid)
     */
    public static boolean pay(String channel, JSONObject order) {
        return false;
    }
}
