/*
 * Checks the call-log plug-in end to end through CallLogExample.run, which fills the in-memory
 * provider from calls(n), grants or withholds READ_CALL_LOG and returns the JSON the plug-in
 * sends. A success carries count, the number of rows in the provider, and list, the page of calls
 * from row from on; a failure carries code and message instead.
 */
package com.lt.plugin.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    /** Calls 1 to n; call k has id k, type k % 3 + 1, number 555000k, duration 10k and date 1700000000000 + k. */
    private static String calls(int n) {
        StringBuilder calls = new StringBuilder();
        for (int k = 1; k <= n; k++) {
            // The ';' goes only between calls, so calls(2) gives
            // 2,5550001,10,1700000000001;3,5550002,20,1700000000002.
            calls.append(k > 1 ? ";" : "").append(k % 3 + 1).append(",555000").append(k)
                    .append(',').append(10 * k).append(',').append(1700000000000L + k);
        }
        return calls.toString();
    }

    @Test
    public void sendsTheCallsFromTheGivenRow() throws Exception {
        JSONObject result = new JSONObject(CallLogExample.run("{\"from\":1}", calls(3), true));
        assertEquals(3, result.getInt("count"));
        JSONArray list = result.getJSONArray("list");
        assertEquals(2, list.length());
        for (int i = 0; i < 2; i++) {
            JSONObject call = list.getJSONObject(i);
            // Row 1 is the second call inserted, so entry i is call i + 2, whose id the provider
            // gave by numbering the inserts from 1.
            int k = i + 2;
            assertEquals(k, call.getInt("id"));
            assertEquals(k % 3 + 1, call.getInt("type"));
            assertEquals("555000" + k, call.getString("number"));
            assertEquals(10 * k, call.getInt("duration"));
            assertEquals(1700000000000L + k, call.getLong("date"));
        }
    }

    @Test
    public void refusedPermissionSendsError1() throws Exception {
        JSONObject result = new JSONObject(CallLogExample.run("{\"from\":0}", calls(1), false));
        assertEquals(1, result.getInt("code"));
        assertEquals("隐私权限不足", result.getString("message"));
        assertFalse(result.has("list"));
    }

    @Test
    public void pagesAtMost100RowsFromARowOf0OrMore() throws Exception {
        // Rows 150 to 249 hold calls 151 to 250, so this page ends exactly at the last row.
        JSONObject result = new JSONObject(CallLogExample.run("{\"from\":150}", calls(250), true));
        assertEquals(250, result.getInt("count"));
        JSONArray list = result.getJSONArray("list");
        assertEquals(100, list.length());
        assertEquals(151, list.getJSONObject(0).getInt("id"));
        assertEquals(250, list.getJSONObject(99).getInt("id"));

        // From -5 is read as row 0, and with 250 rows the page still stops at 100 calls.
        list = new JSONObject(CallLogExample.run("{\"from\":-5}", calls(250), true)).getJSONArray("list");
        assertEquals(100, list.length());
        assertEquals(1, list.getJSONObject(0).getInt("id"));
    }

    @Test
    public void argsThatCannotBindSendError2() throws Exception {
        assertEquals(2, new JSONObject(CallLogExample.run("{\"from\":\"x\"}", calls(1), true)).getInt("code"));
    }

    @Test
    public void noProviderSendsAnEmptyList() throws Exception {
        // With no provider registered the plug-in answers with an empty page, not an error.
        assertEquals("{\"count\":0,\"list\":[]}", CallLogExample.run("{\"from\":0}", null, true));
    }
}
