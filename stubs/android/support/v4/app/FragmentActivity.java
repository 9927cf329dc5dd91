package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity, which Ion's request context refers to.
 */
public class FragmentActivity extends Activity {
}
