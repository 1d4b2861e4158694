/*
 * Runs one of four context-based jobs selected by kind. Kind 0, posted from the frame callback,
 * moves the work to a background thread by submitting kind 1. Kind 1 calls ProfileInstaller.b.
 * Kinds 2 and above call SoundUtils.a or FileUtils.a.
 */
package androidx.profileinstaller;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.pubnative.lite.sdk.utils.SoundUtils;
import net.pubnative.lite.sdk.vpaid.utils.FileUtils;

public final class ProfileInstallerTask implements Runnable {
    @Override
    public final void run() {
        Context taskContext = this.context;
            int taskKind = this.kind;
            switch (taskKind) {
                case 0:
                    // With zero core threads and an unbounded queue, the executor still starts one
                    // worker for this task, so kind 1 runs on that thread.
                    new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new ProfileInstallerTask(taskContext, 1));
                    return;
                case 1:
                    androidx.arch.core.executor.IndexedExecutor executor = new androidx.arch.core.executor.IndexedExecutor(2);
                    ProfileInstaller.DiagnosticsCallback callback = ProfileInstaller.a;
                    // The installer gets a new IndexedExecutor and the shared callback
                    // ProfileInstaller.a, with false as its last argument.
                    ProfileInstaller.b(taskContext, executor, callback, false);
                    return;
                case 2:
                    SoundUtils.a(taskContext);
                    return;
                // Every kind above 2, and any negative kind, reaches this case.
                default:
                    FileUtils.a(taskContext);
                    return;
        }
    }

    public ProfileInstallerTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    public final Context context;
    public final int kind;
}
