/*
 * Runnable that acts on one location manager when run: kind 0 passes it to the static
 * HyBidLocationManager.a, and any other kind calls stopLocationUpdates on it.
 */
package app.location;

import net.pubnative.lite.sdk.location.HyBidLocationManager;

public final class LocationStopRunnable implements Runnable {
    public final int kind;
    public final HyBidLocationManager manager;

    public LocationStopRunnable(HyBidLocationManager hyBidLocationManager, int i) {
        this.kind = i;
        this.manager = hyBidLocationManager;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                HyBidLocationManager.a(this.manager);
                return;
            // Every kind except 0 takes this branch.
            default:
                this.manager.stopLocationUpdates();
                return;
        }
    }
}
