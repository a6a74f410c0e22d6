/*
 * Stand-in for the host app's sign-in (a sign-in service is not rebuilt): it hands
 * GalvaRixManager the user configured in the app's settings.
 */
package app.galvarix.host;

import android.content.Context;

import app.galvarix.GalvaRixManager;
import app.galvarix.R;

public final class HostSignIn {

    private HostSignIn() {
    }

    public static void signIn(Context context) {
        GalvaRixManager.getInstance().signIn(context.getString(R.string.galvarix_user_id),
                context.getString(R.string.galvarix_union_id), context.getString(R.string.galvarix_user_key));
    }
}
