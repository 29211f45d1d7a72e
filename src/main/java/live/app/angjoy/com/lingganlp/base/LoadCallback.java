/*
 * Callback set for a loading process: start, finish, end, error, empty data and retry.
 */
package live.app.angjoy.com.lingganlp.base;

/** Progress of the update download. */
public interface LoadCallback {
    void onLoadStart();

    void onLoadFinished();

    void onLoadEnd();

    void onDataError();

    void onDataEmpty();

    void onRetry();
}
