/*
 * Returns a new plain Implementation on every call; subclasses can override this.
 */
package platform;

import impl.Implementation;

/**
 * A platform picks the implementation it runs with.
 */
public class BasePlatform {

    public Implementation defaultImplementation() {
        return new Implementation();
    }
}
