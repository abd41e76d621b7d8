package com.zenrivik.cleanupmaster.duplicates;

/**
 * The app's own AsyncTask type. It runs like the framework one: doInBackground on a worker
 * thread, onPostExecute on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
