/*
 * Orders intents by the app name stored in their extras. A missing name counts as the empty
 * string, so it sorts first, and comparison is case-sensitive.
 */
package app.prironor.api;

import android.content.Intent;

import java.util.Comparator;

public final class AppNameComparator implements Comparator<Intent> {

    public static final AppNameComparator INSTANCE = new AppNameComparator();

    @Override
    public final int compare(Intent a, Intent b) {
        String s1 = a.getStringExtra("EXTRA_INTENT_APP_NAME");
        String s2 = b.getStringExtra("EXTRA_INTENT_APP_NAME");
        s1 = (s1 != null) ? s1 : "";
        s2 = (s2 != null) ? s2 : "";
        return s1.compareTo(s2);
    }
}
