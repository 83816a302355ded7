package app.service.task;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.at.prironor.service.TrackingService;

import app.map.ui.ServiceUnbindRunnable;
import app.map.ui.TrackingServiceBoundCallback;
import app.map.ui.TrackingServiceCallback;
import app.map.ui.MapPresenter;

public class TrackingServiceConnection implements ServiceConnection {
    public final TrackingService.Listener listener;

    public TrackingServiceConnection(TrackingService.Listener connectionCallback) {
        this.listener = connectionCallback;
    }

    public void onServiceDisconnected(ComponentName componentName) {
    }

    /**
     * The binder must be a LocalBinder and the listener a TrackingServiceBoundCallback, which
     * handles the bound service itself, or a TrackingServiceCallback, or a ClassCastException is
     * thrown. The latter's work runs on a new thread, so this callback returns at once.
     */
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        TrackingService service = ((TrackingService.LocalBinder) iBinder).getService();
        if (this.listener instanceof TrackingServiceBoundCallback) {
            ((TrackingServiceBoundCallback) this.listener).onServiceBound(service, this);
            return;
        }
        MapPresenter controller = ((TrackingServiceCallback) this.listener).host;
        new Thread(new ServiceUnbindRunnable(service, controller, this)).start();
    }
}
