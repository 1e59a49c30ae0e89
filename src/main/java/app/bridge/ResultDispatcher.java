/*
 * Runnable that answers a stored ResultCallback exactly when it is run, so the reply goes out on
 * whichever thread executes it. The int kind chosen at construction decides the reply.
 */
package app.bridge;

import app.results.ResultCallback;

public final class ResultDispatcher implements Runnable {
    public final int kind;
    public final ResultCallback result;

    public ResultDispatcher(ResultCallback result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 reports success, any other kind reports the failed update.
        switch (this.kind) {
            case 0:
                this.result.success(null);
                return;
            default:
                this.result.error("APP_UPDATE_FAILED", "Unable to download or verify the app update", null);
                return;
        }
    }
}
