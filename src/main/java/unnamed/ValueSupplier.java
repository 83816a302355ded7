package unnamed;

import b.a.a.a.u0.b.g0;
import b.v.c.a;
import b.v.d.k;

public final class ValueSupplier extends k implements a
{
    public final int kind;
    public final Object value;

    @Override
    public final Object d()
    {
        switch (this.kind)
        {
            // Any kind but 0 or 1 throws NullPointerException.
            default:
                throw null;

            case 0:
                return (g0)this.value;

            case 1:
        }

        // Both kinds return value cast to g0.
        return (g0)this.value;
    }

    public ValueSupplier(int kind, Object value)
    {
        super(0);
        this.kind = kind;
        this.value = value;
    }
}
