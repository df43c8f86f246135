/*
 * Deferred error delivery: LoginCallbackAdapter posts it to the model's main-thread handler, and
 * run maps the code through LoginModel.getErrorMessage before calling the login listener with the
 * bind type as extra.
 */
package com.torbedor.iReader.account.Login.model;

class ErrorNotifyRunnable implements Runnable {

    final LoginCallbackAdapter adapter;
    final int code;
    final String message;
    final String extra;
    
    ErrorNotifyRunnable(LoginCallbackAdapter adapter, int code, String message, String extra){
        this.adapter = adapter;
        this.code = code;
        this.message = message;
        this.extra = extra;
    }

    @Override
    public void run() {
        // The listener is read when run executes, not when the runnable is posted, so it must be
        // set by then.
        String msg = adapter.model.getErrorMessage(code, message);

        adapter.model.loginListener.onLoginError(code, msg ,extra);
    }
}
