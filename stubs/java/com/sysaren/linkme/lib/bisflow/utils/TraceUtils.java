/** Stand-in for the host's analytics (lib.bisflow.utils.TraceUtils): logs each event with android.util.Log and keeps the last ones for inspection. */
package com.sysaren.linkme.lib.bisflow.utils;

import android.util.Log;

import com.sysaren.linkme.lib.tracking.entity.DataRecordType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 埋点。每个事件记为 "动作名" 或 "动作名 {k=v, k=v}"。
 */
public final class TraceUtils {
    private static final String TAG = "trace";
    private static final int MAX_EVENTS = 100;
    private static final LinkedList<String> EVENTS = new LinkedList<>();

    private TraceUtils() {
    }

    public static void record(DataRecordType.Actions action) {
        add(String.valueOf(action));
    }

    public static void recordMultiKeyValue(DataRecordType.Actions action, String... kv) {
        Map<String, String> values = new LinkedHashMap<>();
        if (kv != null) {
            for (int i = 0; i < kv.length; i += 2) {
                values.put(kv[i], i + 1 < kv.length ? kv[i + 1] : null);
            }
        }
        add(action + " " + values);
    }

    /** 最近记录的事件（最多 100 条，旧的在前） */
    public static List<String> recorded() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    private static void add(String event) {
        Log.i(TAG, event);
        synchronized (EVENTS) {
            EVENTS.add(event);
            if (EVENTS.size() > MAX_EVENTS) {
                EVENTS.removeFirst();
            }
        }
    }
}
