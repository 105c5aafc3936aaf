// Stand-in for the old support library's FragmentActivity: Glide 3.7.0's with(...) overloads name it
// and pass it on as an Activity, so it extends Activity; nothing calls them.
package android.support.v4.app;

/**
 * Empty body, so it lacks getSupportFragmentManager, which the support library class provides.
 */
public class FragmentActivity extends android.app.Activity {
}
