package app.bridge;

/**
 * Passes the stored progress, unchanged, under the key "progress" to the updater's channel.
 */
public final class ProgressReporter implements Runnable {
    public final AppUpdater updater;
    public final double progress;

    public ProgressReporter(AppUpdater updater, double progress) {
        this.updater = updater;
        this.progress = progress;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.updater.channel.invokeMethod("progress", this.progress, null);
    }
}
