/*
 * Posted to the UI thread, it passes the received token and the login dialog to the static
 * IgnLoginDialog.onTokenReceived.
 */
package app.ui.dialog;

public final class ProcessTokenRunnable
        implements
        Runnable
{
    private final IgnLoginDialog fragment;
    private final String         token;

    public ProcessTokenRunnable(IgnLoginDialog fragment, String token)
    {
        this.fragment = fragment;
        this.token    = token;
    }

    @Override
    public final void run()
    {
        IgnLoginDialog.onTokenReceived(fragment,token);
    }
}
