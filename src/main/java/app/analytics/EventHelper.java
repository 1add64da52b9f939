/*
 * Keeps a saved list of event names that have already been reported, so each name is reported only
 * once, even across app restarts. The shared instance loads the JSON list from preferences once,
 * when it is first built. After that, checkAndTrack looks names up in memory. On a miss it appends
 * the name and rewrites the whole list under the same key. Names containing "dup" skip the list
 * and are never stored.
 */
package app.analytics;

import android.content.Context;

import app.util.Logger;
import app.util.PrefsUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class EventHelper {

    /**
     * Created once in getInstance; every caller shares its in-memory list.
     */
    private static EventHelper instance;
    /**
     * The same key is read in the constructor and written in saveTrackedEvents, so renaming it
     * loses names saved earlier.
     */
    private String trackedEventKey = "envent_tracked";//保存已经统计的事件
    /**
     * Never null once the constructor finishes: a parse failure, a missing value or an empty saved
     * list all leave a new ArrayList here.
     */
    private List trackedEvents;


    /**
     * @param context
     * @Description 初始化里面一次性读
     */
    private EventHelper(Context context) {
        Logger.trace("PnSDK EventHelper", "**--EventHelper()--**");
        // A missing key gives the default "", for which Gson returns null, so the fallback below
        // creates an empty list.
        String trackedEnvent = (String) PrefsUtils.get(trackedEventKey, "");
        Logger.debug("PnSDK EventHelper", "EventHelper()>> SP getTrackedEnvent: " + trackedEnvent);
        // Malformed JSON is caught and logged, which leaves trackedEvents null for the fallback
        // below.
        try {
            //实例化
            trackedEvents = new Gson().fromJson(trackedEnvent, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("PnSDK EventHelper", "保存已统计事件的json串转换成List时发生异常！");
        }
        if (trackedEvents != null && trackedEvents.size() > 0) {
            Logger.debug("PnSDK EventHelper", "EventHelper()>> " + "SP getTrackedEnventList size " + trackedEvents.size());
        } else {
            trackedEvents = new ArrayList<String>();
            Logger.debug("PnSDK EventHelper", "EventHelper()>> " + "SP trackedEnventList is null , 实例化trackedEnventList ");
        }

    }

    public static EventHelper getInstance(Context context) {
        Logger.trace("PnSDK EventHelper", "EventHelper getInstance");
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that passed the first check from both building one. Only the first caller's
        // context reaches the constructor.
        if (instance == null) {
            synchronized (EventHelper.class) {
                if (instance == null) {
                    instance = new EventHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * @param context
     * @Description 保存已统计的事件
     */
    private void saveTrackedEvents(Context context) {
        Logger.trace("PnSDK EventHelper", "**--saveTrackedEnventToSP()--**");
        // On the path from checkAndTrack this check never triggers, because a name is added just
        // before saving.
        if (trackedEvents == null || trackedEvents.size() == 0) {
            Logger.debug("PnSDK EventHelper", "saveTrackedEnventToSP()>> " + "trackedEnventList is null, return");
            return;
        }
        String json = null;
        try {
            json = new Gson().toJson(trackedEvents);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("PnSDK EventHelper", "保存已统计事件的List对象转换成json串时发生异常");
        }

        // If serialization failed, json is null and an empty string is stored, which the
        // constructor later loads as an empty list.
        String trakedEventStr = "";
        try {
            if (json != null) {
                trakedEventStr = json;
                Logger.debug("PnSDK EventHelper", "saveTrackedEnventToSP()>> " + "trakedEventStr: " + trakedEventStr);
            } else {
                Logger.debug("PnSDK EventHelper", "saveTrackedEnventToSP()>> " + "trakedEventList to Object faild! ");
            }

        } catch (Exception e) {
            Logger.debug("PnSDK EventHelper", "saveTrackedEnventToSP()>> " + "trakedEventList to String faild! ");
        }
        Logger.info("PnSDK EventHelper", "saveTrackedEnventToSP()>> " + "sp save trackedEventStr: " + trakedEventStr);

        // The full list is written each time, e.g. after "a", "b" and "c" the stored value is
        // ["a","b","c"].
        PrefsUtils.put(trackedEventKey, trakedEventStr);
    }

    /**
     * 检查事件是否已统计
     * 已统计返回 true，否则记录该事件并返回 false（含dup的事件直接返回 false）
     */
    public boolean checkAndTrack(Context context, String eventName) {
        Logger.trace("PnSDK EventHelper", "**--check hasTrack()--**");
        // A name such as "level_dup" returns false on every call and is never added, so callers
        // treat it as new each time.
        if (!eventName.isEmpty() && eventName.contains("dup")) {
            Logger.debug("PnSDK EventHelper", "eventName contains dup , return false");
            return false;

        }

        int index = -1;
        if (trackedEvents != null) {
            // indexOf compares with equals, so a match must be exact and is case-sensitive.
            index = trackedEvents.indexOf(eventName);
        }

        if (index != -1) {
            //已经统计
            Logger.debug("PnSDK EventHelper", "已统计，取消执行跟踪事件：" + eventName);
            return true;
        }
        Logger.debug("PnSDK EventHelper", "trackedEnventList add eventName: " + eventName);
        // Adding before saving makes the stored copy include this name.
        trackedEvents.add(eventName);
        saveTrackedEvents(context);
        return false;
    }
}
