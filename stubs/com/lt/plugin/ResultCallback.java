// Stand-in for the host app's plug-in SDK (no registry serves it): only what CallLog calls.
package com.lt.plugin;

/** Receives the JSON text that the plug-in sends back to the page. */
public interface ResultCallback {

    void callback(String json);
}
