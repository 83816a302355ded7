package app.map.ui;

public final class EnableFlagTask implements Runnable {
    public final UserLocationController owner;

    public EnableFlagTask(UserLocationController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Only ever sets the flag and never clears it.
        owner.locationEnabled = true;
    }
}
