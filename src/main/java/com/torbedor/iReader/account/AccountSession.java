package com.torbedor.iReader.account;

/**
 * A request whose reply is a login reply (SessionHttpListener hands it over): the reply is
 * parsed and the account stored like any sign-in.
 */
public class AccountSession extends AccountLoginBase {

    public boolean parseResponse(String response) {
        return parseLoginResult(response);
    }
}
