package framework.foundation;

import android.app.Activity;

/**
 * Common base of the app's plain activities.
 */
public class BaseActivity extends Activity {
}
