// Stand-in for the host app's plug-in SDK (no registry serves it): only what CallLog calls.
package com.lt.plugin;

import android.content.ContentResolver;

/** What the host app hands a plug-in: its content resolver and the runtime permission prompt. */
public interface PluginContext {

    ContentResolver getContentResolver();

    void requestPermission(PermissionCallback callback, String[] permissions);
}
