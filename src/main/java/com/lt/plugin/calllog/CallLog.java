/*
 * Reads the device call log on request and returns it as a JSON string through a result callback.
 * callLog parses the arguments into a CallLogRequest and sets its _perm flag.
 * checkPermissionAndQuery uses that flag to ask once for READ_CALL_LOG; on a grant it calls itself
 * again with the flag cleared and starts a QueryTask. QueryTask runs the content-provider query on
 * a one-off background thread and posts the built JSON back to the main looper. The context and
 * callback are held weakly: a lost context yields an empty list, and a lost callback is passed to
 * ResultSender as null.
 */
package com.lt.plugin.calllog;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lt.plugin.PermissionCallback;
import com.lt.plugin.PluginContext;
import com.lt.plugin.PluginHandler;
import com.lt.plugin.ResultCallback;
import com.lt.plugin.ResultSender;
import com.lt.plugin.JsonUtil;
import com.lt.plugin.calllog.model.CallLogRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CallLog implements PluginHandler {

    public void callLog(JSONObject args, final PluginContext pluginContext, ResultCallback successCallback) {
        // 解析请求参数
        final CallLogRequest request = JsonUtil.fromJson(args.toString(), CallLogRequest.class);
        // Arguments that cannot be parsed are answered with error 2.
        if (null == request) {
            ResultSender.sendError(2, "参数错误", successCallback);
            return;
        }
        // The flag makes the following call take the permission branch rather than querying
        // straight away.
        request._perm = true; // 后续需要检查权限 标记一下
        // 检查权限 获取数据
        checkPermissionAndQuery(pluginContext, request, successCallback);
    }

    /**
     * 检查权限 获取数据
     */
    private void checkPermissionAndQuery(final PluginContext pluginContext, final CallLogRequest request, final ResultCallback successCallback) {
        if (request._perm) {
            // Clearing the flag before the request means the re-entry after a grant goes straight
            // to the query instead of asking again in a loop.
            request._perm = false;
            // 需要检查权限
            pluginContext.requestPermission(new PermissionCallback() {
                @Override
                public void callback(Object allowed, Object denied) {
                    handlePermissionResult((Boolean) allowed, (Boolean) denied);
                }

                public void handlePermissionResult(Boolean allowed, Boolean denied) {
                    // Only allowed is checked and denied is never read, so any result other than a
                    // grant is answered with error 1.
                    if (allowed) {
                        checkPermissionAndQuery(pluginContext, request, successCallback);
                    } else {
                        ResultSender.sendError(1, "隐私权限不足", successCallback);
                    }
                }
            }, new String[]{"android.permission.READ_CALL_LOG"});
            return;
        }
        // 开始查询
        new QueryTask(request, pluginContext, successCallback).startQuery();
    }

    /**
     * 数据查询任务
     */
    private static class QueryTask {

        private final CallLogRequest request;
        private final WeakReference<PluginContext> contextRef;
        private final WeakReference<ResultCallback> callbackRef;
        /**
         * Bound to the main looper, so the result is delivered on the UI thread whichever worker
         * thread built it.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        QueryTask(CallLogRequest request, PluginContext pluginContext, ResultCallback callback) {
            this.request = request;
            this.contextRef = new WeakReference<>(pluginContext);
            this.callbackRef = new WeakReference<>(callback);
        }

        private void startQuery() {
            // A new executor is made for each query, and shutdown right after execute lets the
            // queued task finish before the thread ends.
            ExecutorService pool = Executors.newSingleThreadExecutor();
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    // contextRef.get() is null if the context has been collected, and
                    // buildCallLogJson then returns the empty result.
                    final String json = buildCallLogJson(request, contextRef.get());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ResultSender.sendResult(json, callbackRef.get());
                        }
                    });
                }
            });
            pool.shutdown();
        }

        /**
         * 构建通话记录列表json
         */
        private String buildCallLogJson(CallLogRequest request, PluginContext pluginContext) {
            if (null != pluginContext) {
                ContentResolver contentResolver = pluginContext.getContentResolver();
                Uri uri = android.provider.CallLog.Calls.CONTENT_URI;
                String[] columns = {
                        android.provider.CallLog.Calls._ID, // 通话记录ID
                        android.provider.CallLog.Calls.TYPE, // 通话类型
                        android.provider.CallLog.Calls.NUMBER, // 号码
                        android.provider.CallLog.Calls.DURATION, // 通话时长(秒)
                        android.provider.CallLog.Calls.DATE, // 通话时间(毫秒)
                };
                // 查询
                Cursor cursor = contentResolver.query(uri, columns, null, null, null);
                if (cursor != null) {
                    StringBuilder json = new StringBuilder(32768);
                    // count is the total number of rows in the cursor, not the page size; for
                    // example, 250 rows with from 200 gives count 250 and 50 list items.
                    json.append("{\"count\":").append(cursor.getCount()).append(",\"list\":[");
                    int lineIndex = 0;
                    if (cursor.moveToFirst()) {
                        int idIndex = cursor.getColumnIndex(android.provider.CallLog.Calls._ID);
                        int typeIndex = cursor.getColumnIndex(android.provider.CallLog.Calls.TYPE);
                        int numberIndex = cursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
                        int durationIndex = cursor.getColumnIndex(android.provider.CallLog.Calls.DURATION);
                        int dateIndex = cursor.getColumnIndex(android.provider.CallLog.Calls.DATE);
                        // One map is reused for every row, and each row overwrites the same five
                        // keys before the map is serialized.
                        Map<String, Object> callLog = new HashMap<>(4);
                        // A negative from is clamped to 0.
                        final int start = Math.max(request.from, 0);
                        final int count = 100; // 最大支持100条
                        do {
                            // Rows before start are skipped by stepping the cursor, since the
                            // query itself has no offset.
                            if (lineIndex < start) {
                                lineIndex++;
                                continue;
                            }
                            callLog.put("id", cursor.getInt(idIndex));
                            callLog.put("type", cursor.getInt(typeIndex));
                            callLog.put("number", cursor.getString(numberIndex));
                            callLog.put("duration", cursor.getInt(durationIndex));
                            callLog.put("date", cursor.getLong(dateIndex));
                            // The first written row has lineIndex equal to start, so a comma goes
                            // before every item after it.
                            if (lineIndex > start) {
                                json.append(",");
                            }
                            json.append(JsonUtil.toJson(callLog));
                            lineIndex++;
                            // Stops after 100 items; with start 10 it breaks once lineIndex
                            // reaches 110, after rows 10 to 109.
                            if (lineIndex - start >= count) {
                                break;
                            }
                        } while (cursor.moveToNext());
                    }
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                    json.append("]}");
                    return json.toString();
                }
            }
            // Returned when the context is gone or the query gave no cursor.
            return "{\"count\":0,\"list\":[]}";
        }

    }

}
