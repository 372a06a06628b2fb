package com.lt.plugin.calllog;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.CallLog.Calls;

import com.lt.plugin.PermissionCallback;
import com.lt.plugin.PluginContext;
import com.lt.plugin.ResultCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.CallLogProvider;

/** The start: plays the host app's part under Robolectric (README.md shows how to run it). */
@RunWith(RobolectricTestRunner.class)
public class CallLogExample {

    @Test
    public void start() throws Exception {
        String result = run(System.getProperty("args", "{\"from\":0}"), System.getProperty("calls"),
                !"false".equals(System.getProperty("allow")));
        System.out.println(result == null ? "nothing came back" : result);
    }

    /**
     * Registers the call-log provider with the given calls ("type,number,duration,date" joined by ';';
     * null registers none), answers the permission prompt, calls the plug-in and returns what it sends,
     * or null when nothing comes within 5 seconds.
     */
    static String run(String args, String calls, boolean allow) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (calls != null) {
            Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
            for (String call : calls.split(";")) {
                String[] fields = call.split(",");
                ContentValues values = new ContentValues();
                values.put(Calls.TYPE, Integer.parseInt(fields[0]));
                values.put(Calls.NUMBER, fields[1]);
                values.put(Calls.DURATION, Long.parseLong(fields[2]));
                values.put(Calls.DATE, Long.parseLong(fields[3]));
                app.getContentResolver().insert(Calls.CONTENT_URI, values);
            }
        }
        if (allow) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        }
        // The plug-in holds both weakly: the host keeps this one object until the result comes.
        Host host = new Host(app);
        new CallLog().callLog(new JSONObject(args), host, host);
        for (long end = System.currentTimeMillis() + 5000; host.result == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return host.result;
    }

    /** The host app: the context it hands the plug-in, and the page that receives the result. */
    private static class Host implements PluginContext, ResultCallback {

        private final Context context;
        private String result;

        Host(Context context) {
            this.context = context;
        }

        @Override
        public ContentResolver getContentResolver() {
            return context.getContentResolver();
        }

        @Override
        public void requestPermission(PermissionCallback callback, String[] permissions) {
            boolean allowed = true;
            for (String permission : permissions) {
                allowed &= context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            }
            callback.callback(allowed, !allowed);
        }

        @Override
        public void callback(String json) {
            result = json;
        }
    }
}
