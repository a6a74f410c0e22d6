/*
 * Opens the index mini program at launch and finishes at once, so this blank activity never stays
 * in the back stack.
 */
package app.galvarix;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher entry: opens the index mini program.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GalvaRixManager.getInstance().openWeexPage(this, GalvaRixManager.WeexPage.PAGE_INDEX);
        finish();
    }
}
