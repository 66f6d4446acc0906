/**
 * Stand-in for Ignition's IgnitedAsyncTask (com.github.ignition:ignition-core), not the real
 * library. Written from its callers: an AsyncTask bound to a context with connect(); run() works in
 * the background, and onProgress, onCompleted or onError are called on the main thread
 * with the connected context. A progress report from run() through publishProgress reaches
 * onProgress on the main thread.
 */
package com.github.ignition.core.tasks;

import android.content.Context;
import android.os.AsyncTask;

public abstract class IgnitedAsyncTask<ContextT extends Context, ParameterT, ProgressT, ReturnT>
        extends AsyncTask<ParameterT, ProgressT, ReturnT> {

    private ContextT context;
    private Exception error;

    public void connect(ContextT context) {
        this.context = context;
    }

    public ContextT getContext() {
        return context;
    }

    public boolean isRunning() {
        return getStatus() == Status.RUNNING;
    }

    @Override
    protected final ReturnT doInBackground(ParameterT... params) {
        try {
            return run(params);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(ProgressT... values) {
        if (context != null) {
            onProgress(context, values);
        }
    }

    @Override
    protected final void onPostExecute(ReturnT result) {
        if (context == null) {
            return;
        }
        if (error != null) {
            onError(context, error);
        } else {
            onCompleted(context, result);
        }
    }

    protected abstract ReturnT run(ParameterT... params) throws Exception;

    protected void onProgress(ContextT context, ProgressT... progress) {
    }

    protected void onCompleted(ContextT context, ReturnT result) {
    }

    protected void onError(ContextT context, Exception error) {
    }
}
