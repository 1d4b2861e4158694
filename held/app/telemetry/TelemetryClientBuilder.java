/*
 * Builds the Play services client for telemetry logging. When the API machinery asks for a client,
 * buildClient passes the context, looper, settings and both connection callbacks straight to zau,
 * with the options cast to TelemetryLoggingOptions.
 */
package app.telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.common.internal.service.zau;

public final class TelemetryClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object apiOptions, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        // If apiOptions is not a TelemetryLoggingOptions, the cast throws ClassCastException; a
        // null passes the cast unchanged.
        return new zau(context, looper, clientSettings, (TelemetryLoggingOptions) apiOptions, connectionCallbacks, onConnectionFailedListener);
    }
}
