// Stand-in for the host app's plug-in SDK (no registry serves it): only what CallLog calls.
package com.lt.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ResultSender {

    public static void sendResult(String json, ResultCallback callback) {
        if (callback != null) {
            callback.callback(json);
        }
    }

    public static void sendError(int code, String message, ResultCallback callback) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        sendResult(JsonUtil.toJson(error), callback);
    }
}
