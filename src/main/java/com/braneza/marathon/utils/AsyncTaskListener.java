/*
 * Callbacks for a background task's start, Integer progress, Long result and cancellation.
 */
package com.braneza.marathon.utils;

public interface AsyncTaskListener<Params, Progress, Result> {
    public void onPreExecute();
    public void onProgressUpdate(Integer... values);
    public void onPostExecute(Long result);
    public void onCancelled();
}
