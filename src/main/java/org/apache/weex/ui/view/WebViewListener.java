/*
 * Declares one callback contract that combines the EasyPermissions permission callbacks with an
 * Activity-style result callback.
 */
package org.apache.weex.ui.view;

import android.content.Intent;

import pub.devrel.easypermissions.EasyPermissions;

public interface WebViewListener extends EasyPermissions.PermissionCallbacks{
    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
