/*
 * Schedules profile installation off the frame callback, after a randomized delay.
 */
package androidx.profileinstaller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.util.Random;

public final class ProfileInstallerFrameCallback implements Choreographer.FrameCallback {
    @Override
    public final void doFrame(long frameTimeNanos) {
        Handler handler = Handler.createAsync(Looper.getMainLooper());
        // Math.max(1000, 1) is 1000, so nextInt yields 0 to 999, and the delay falls between 5000
        // and 5999 ms.
        int nextInt = new Random().nextInt(Math.max(1000, 1));
        handler.postDelayed(new ProfileInstallerTask(context, 0), nextInt + 5000);
    }

    public ProfileInstallerFrameCallback(ProfileInstallerInitializer initializer, Context context) {
        this.context = context;
    }

    public final Context context;
}
