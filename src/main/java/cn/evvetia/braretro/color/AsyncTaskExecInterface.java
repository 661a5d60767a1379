/*
 * Defines a single call that starts an AsyncTask with typed parameters.
 */
package cn.evvetia.braretro.color;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
    <T> void execute(AsyncTask<T, ?, ?> asyncTask, T... tArr);
}
