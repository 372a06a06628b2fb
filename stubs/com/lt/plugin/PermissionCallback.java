// Stand-in for the host app's plug-in SDK (no registry serves it): only what CallLog calls.
package com.lt.plugin;

public interface PermissionCallback {

    /** arg1: Boolean allowed, arg2: Boolean denied. */
    void callback(Object arg1, Object arg2);
}
