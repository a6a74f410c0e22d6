/* Stand-in for Weex's IWXActivityStateListener: the activity lifecycle a page follows. */
package org.apache.weex;

public interface IWXActivityStateListener {
    void onActivityCreate();

    void onActivityStart();

    void onActivityPause();

    void onActivityResume();

    void onActivityStop();

    void onActivityDestroy();

    boolean onActivityBack();
}
