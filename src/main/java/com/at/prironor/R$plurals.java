/*
 * Lists int identifiers of plural string resources, which Android resolves by quantity into the
 * right grammatical form.
 */
package com.at.prironor;

public final class R$plurals {
    /**
     * Never instantiated; the class holds constants only.
     */
    private R$plurals() {}

    public static final int mtrl_badge_content_description = 2131689472;
    public static final int upload_route_activity_page_3_error_details_with_no_title = 2131689473;
    public static final int upload_route_activity_page_3_error_steps_with_no_title = 2131689474;
    public static final int upload_route_activity_page_3_valid_photos = 2131689475;
    public static final int upload_route_activity_page_3_valid_steps = 2131689476;
}
