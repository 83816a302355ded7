package app.startup;

import app.prironor.api.PrironorApi;

/**
 * Startup procedure run on application launch when an access token is available
 */
public final class StartupTask
        implements Runnable
{
    private final BaseApplication base;

    @Override
    public final void run()
    {
        // Failures are only printed and never rethrown. BaseApplication runs this task on a
        // background thread.
        try {
            PrironorApi.refreshCurrentUser(base);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public StartupTask(BaseApplication base)
    {
        this.base = base;
    }
}
