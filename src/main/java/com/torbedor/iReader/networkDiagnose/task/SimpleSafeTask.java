package com.torbedor.iReader.networkDiagnose.task;

import android.os.AsyncTask;

/**
 * An AsyncTask whose steps may throw: an exception in the first two steps ends up, with a null
 * result, in onPostExecuteSafely; one thrown there is only printed.
 */
public abstract class SimpleSafeTask<Result> extends AsyncTask<Void, Void, Result> {

    private Exception mException;

    protected void onPreExecuteSafely() throws Exception {
    }

    protected abstract Result doInBackgroundSafely() throws Exception;

    protected void onPostExecuteSafely(Result result, Exception e) throws Exception {
    }

    @Override
    protected final void onPreExecute() {
        try {
            onPreExecuteSafely();
        } catch (Exception e) {
            mException = e;
        }
    }

    @Override
    protected final Result doInBackground(Void... params) {
        if (mException != null) {
            return null;
        }
        try {
            return doInBackgroundSafely();
        } catch (Exception e) {
            mException = e;
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Result result) {
        try {
            onPostExecuteSafely(result, mException);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
