/*
 * Records a failed open with a null result and the error text prefixed by "onError="; the result
 * is not stored.
 */
package com.torbedor.iReader.read.ui;

class ErrorLogTask implements Runnable
{
    final OpenBookCallback task;
    final String message;

    ErrorLogTask(OpenBookCallback task, String message)
    {
        this.task = task;
        this.message = message;
    }

    @Override
    public void run()
    {
        // Caps the message at 500 chars. An 800-char message logs as "onError=" plus its first 500
        // chars, 508 chars in total.
        String errMsg = "onError=" + (message.length() > 500 ? message.substring(0, 500) : message);
        task.fragment.recordOpenResult(null, errMsg);
    }
}
