package app.service.task;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.at.prironor.service.TrackingService;

public class TrackingServiceConnection implements ServiceConnection {
    public final TrackingService.Listener listener;

    public TrackingServiceConnection(TrackingService.Listener connectionCallback) {
        this.listener = connectionCallback;
    }

    public void onServiceDisconnected(ComponentName componentName) {
    }

    /**
     * The binder must be a LocalBinder, or a ClassCastException is thrown. The listener gets the
     * service and this connection, to unbind when it is done.
     */
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        TrackingService service = ((TrackingService.LocalBinder) iBinder).getService();
        this.listener.onServiceBound(service, this);
    }
}
