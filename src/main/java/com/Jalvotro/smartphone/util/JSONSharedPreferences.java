package com.Jalvotro.smartphone.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSON arrays kept as strings in SharedPreferences.
 */
public class JSONSharedPreferences
{
	/** The stored array, or an empty one when there is none. */
	public static JSONArray loadJSONArray(Context context, String prefName, String key) throws JSONException
	{
		return new JSONArray(context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getString(key, "[]"));
	}

	public static void saveJSONArray(Context context, String prefName, String key, JSONArray array) throws JSONException
	{
		context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().putString(key, array.toString()).commit();
	}

	public static void remove(Context context, String prefName, String key)
	{
		context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().remove(key).commit();
	}
}
