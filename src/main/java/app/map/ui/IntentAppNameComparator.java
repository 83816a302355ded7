/*
 * Orders intents by the application name stored in their EXTRA_INTENT_APP_NAME string extra.
 */
package app.map.ui;

import android.content.Intent;

import java.util.Comparator;
import java.util.Objects;

/**
 * Intent comparator ordering intents by their application name extra
 */
public final class IntentAppNameComparator implements Comparator {
  public static final IntentAppNameComparator instance = new IntentAppNameComparator();

  @Override
  public final int compare(Object o1, Object o2) {
    // A raw Comparator, so any element that is not an Intent throws ClassCastException, and an
    // intent without the extra throws NullPointerException. String.compareTo is case-sensitive, so
    // "Zeta" sorts before "alpha".
    Intent a = (Intent) o1;
    Intent b = (Intent) o2;
    String name1 = a.getStringExtra("EXTRA_INTENT_APP_NAME");
    String name2 = b.getStringExtra("EXTRA_INTENT_APP_NAME");
    Objects.requireNonNull(name1);
    Objects.requireNonNull(name2);
    return name1.compareTo(name2);
  }
}
