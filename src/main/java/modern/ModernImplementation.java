package modern;

import impl.Implementation;

/**
 * The implementation for API level 34 and later.
 */
public class ModernImplementation extends Implementation {
}
