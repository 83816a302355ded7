/*
 * A zero-argument Kotlin function that returns the object captured at construction, for kind 0 or
 * 1.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ValueSupplier extends Lambda implements Function0
{
    public final int kind;
    public final Object value;

    @Override
    public final Object invoke()
    {
        switch (this.kind)
        {
            default:
                // Any kind other than 0 or 1 ends here; throwing null raises a
                // NullPointerException.
                throw null;

            case 0:
                return this.value;

            // Kind 1 falls out of the switch to the return below.
            case 1:
        }

        // Both kinds return value unchanged.
        return this.value;
    }

    public ValueSupplier(int kind, Object value)
    {
        // Arity 0 matches Function0, which takes no arguments.
        super(0);
        this.kind = kind;
        this.value = value;
    }
}
