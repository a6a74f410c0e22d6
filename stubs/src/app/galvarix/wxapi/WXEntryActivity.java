/*
 * Stand-in for the activity WeChat's SDK asks an app to declare as <package>.wxapi.WXEntryActivity
 * (WeChat opens it with the result of a share or sign-in). WeChat is not here: it has nothing to
 * hand on and closes at once. Its declaration in the manifest is what the app checks before it
 * offers WeChat shares.
 */
package app.galvarix.wxapi;

import android.app.Activity;
import android.os.Bundle;

public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
