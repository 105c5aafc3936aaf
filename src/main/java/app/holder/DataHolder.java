package app.holder;

import n0.k_2;

/**
 * Wraps one non-null value; a() always returns 1 and b() does nothing.
 */
public abstract class DataHolder implements k_2 {
    protected final Object data;

    public DataHolder(Object data) {
        // A null argument fails here, so get() never returns null.
        if (data == null) {
            throw new NullPointerException("Data must not be null");
        }
        this.data = data;
    }

    @Override
    public final Object get() {
        return data;
    }

    @Override
    public final int a() {
        return 1;
    }

    @Override
    public void b() {

    }
}
