package impl;

/**
 * The implementation a platform uses by default.
 */
public class Implementation {
}
