package app.prironor.api;

import f.a.a.a.b_2;

/**
 * One shared, stateless instance; the class declares no members of its own.
 */
public final class EmptyBillingListener implements b_2 {

    public static final EmptyBillingListener INSTANCE = new EmptyBillingListener();

}
