/*
 * Adapts any object to Glide's Resource contract so it can pass through the image loading
 * pipeline; subclasses still supply getResourceClass.
 */
package app.holder;

import com.bumptech.glide.load.engine.Resource;

/**
 * Wraps one non-null value; getSize() always returns 1 and recycle() does nothing.
 */
public abstract class DataHolder implements Resource {
    protected final Object data;

    public DataHolder(Object data) {
        // Rejecting null here means get() can never return null later.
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
    public final int getSize() {
        return 1;
    }

    @Override
    public void recycle() {

    }
}
