package app.bridge;

/**
 * Passes the stored progress, unchanged, under the key "progress" to the updater's listener.
 */
public final class ProgressReporter implements Runnable {
    public final AppUpdater updater;
    public final double progress;

    public ProgressReporter(AppUpdater appUpdater, double d) {
        this.updater = appUpdater;
        this.progress = d;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.updater.listener.invokeMethod("progress", this.progress, null);
    }
}
