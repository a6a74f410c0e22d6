package app.galvarix;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher entry.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
