// Stand-in for the old support library's Fragment: Glide 3.7.0's with(...) overloads name it; nothing calls them.
package android.support.v4.app;

/**
 * Empty body, unlike the support library class, which has lifecycle methods such as onCreateView.
 */
public class Fragment {
}
