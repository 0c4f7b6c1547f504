package example;

import android.app.Activity;

/**
 * The app's one screen; while it is resumed the app is in the foreground.
 */
public class ExampleActivity extends Activity {
}
