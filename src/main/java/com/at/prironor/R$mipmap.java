/*
 * Maps each mipmap icon resource to an int identifier that Android resource lookups accept.
 */
package com.at.prironor;

public final class R$mipmap {
    /**
     * Private constructor prevents instantiation; only constants live here.
     */
    private R$mipmap() {}

    /**
     * Identifiers rise by one per entry; as static final ints they are inlined into callers when
     * compiled, so edits need a full rebuild.
     */
    public static final int ic_action_rec_adaptive_foreground = 2131623936;
    public static final int ic_action_rec_adaptive_grey = 2131623937;
    public static final int ic_action_rec_adaptive_grey_background = 2131623938;
    public static final int ic_action_rec_adaptive_red = 2131623939;
    public static final int ic_action_rec_adaptive_red_background = 2131623940;
    public static final int ic_launcher = 2131623941;
    public static final int ic_launcher_background = 2131623942;
    public static final int ic_launcher_foreground = 2131623943;
    public static final int ic_launcher_foreground_pro = 2131623944;
    public static final int ic_launcher_plugin_ign = 2131623945;
    public static final int ic_launcher_plugin_oncfs = 2131623946;
    public static final int ic_launcher_pro = 2131623947;
}
