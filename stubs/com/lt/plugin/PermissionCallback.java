// Stand-in for the host app's plug-in SDK (no registry serves it): only what CallLog calls.
package com.lt.plugin;

public interface PermissionCallback {

    /** Both are Booleans. */
    void callback(Object allowed, Object denied);
}
