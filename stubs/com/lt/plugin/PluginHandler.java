// Stand-in for the host app's plug-in SDK (no registry serves it): only what CallLog calls.
package com.lt.plugin;

/** The type the host app loads plug-ins by. */
public interface PluginHandler {
}
