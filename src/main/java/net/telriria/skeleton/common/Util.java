/*
 * Thin static wrappers over android.util.Log under the caller's tag, plus a conversion of a list
 * of maps into a JSON array string.
 */
package net.telriria.skeleton.common;

import android.util.Log;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Logging and conversion helpers shared by the activities and the plugins.
 */
public class Util
{
    public static void LogDebug(String tag, String msg)
    {
        Log.d(tag, msg);
    }

    public static void LogError(String tag, String msg)
    {
        Log.e(tag, msg);
    }

    public static void LogException(String tag, Exception e)
    {
        // Uses the exception's toString as the message and logs its stack trace as well.
        Log.e(tag, e.toString(), e);
    }

    public static void LogException(String tag, String msg, Exception e)
    {
        Log.e(tag, msg, e);
    }

    /**
     * Turns a list of maps, such as the product list sent to the game, into a JSON array of
     * objects.
     */
    public static String listMapToJsonString(List<Map<String, Object>> list)
    {
        // Each map becomes one JSONObject, in list order; an empty list gives "[]".
        JSONArray array = new JSONArray();
        for (Map<String, Object> map : list)
            array.put(new JSONObject(map));

        return array.toString();
    }
}
