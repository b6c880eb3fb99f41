/*
 * Keeps the remembered NAS boxes as one JSON array string in the app's own shared preferences
 * file, which is named after the package, and keeps the current box's MAC under a second key. Each
 * public call re-reads the whole array, edits it and writes it back with a synchronous commit, so
 * nothing is cached between calls. load rebuilds NasDevice objects from the entries. save and
 * removeNas find an entry by exact MAC string match. loadCurrent goes through load to find the MAC
 * that setCurrent stored.
 */
package com.welvozo.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The remembered NAS list, kept as a JSON array under REMEMBEREDNAS in the app's shared
 * preferences, in the order the boxes were first saved. An entry is keyed by the MAC: saving a
 * box that is already listed replaces its entry in place.
 */
public class RememberedNasStore {

	private static final String KEY = "REMEMBEREDNAS";
	private static final String CURRENT_KEY = "CURRENTNAS";

	/**
	 * The application context and the package name give one file per app, whatever kind of context
	 * the caller passes.
	 */
	private static SharedPreferences preferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/**
	 * A missing key reads as an empty array on first run. A stored value that does not parse is
	 * logged and treated as empty, and the next write replaces it.
	 */
	private static JSONArray read(Context context) {
		try {
			return new JSONArray(preferences(context).getString(KEY, "[]"));
		} catch (JSONException e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}

	private static void write(Context context, JSONArray entries) {
		// commit writes synchronously, and its boolean result is ignored.
		preferences(context).edit().putString(KEY, entries.toString()).commit();
	}

	private static NasDevice toDevice(JSONObject entry) {
		// The opt getters turn absent fields into "" or false instead of throwing, so partial
		// entries still load. The seventh constructor argument is always false for a loaded
		// device.
		NasDevice nas = new NasDevice(entry.optString("name"), entry.optString("address"), entry.optString("model"),
				entry.optString("mac"), entry.optString("token"), entry.optBoolean("remembered"), false,
				entry.optString("permission"));
		nas.setCredentials(entry.optString("username"), entry.optString("password"));
		return nas;
	}

	private static JSONObject toEntry(NasDevice nas) throws JSONException {
		JSONObject entry = new JSONObject();
		// org.json drops a key whose value is null, so a null getter result is stored as absent
		// and reloads as "".
		entry.put("name", nas.getName());
		entry.put("address", nas.getAddress());
		entry.put("model", nas.getModel());
		entry.put("mac", nas.getMac());
		entry.put("token", nas.getToken());
		entry.put("remembered", nas.isRemembered());
		entry.put("permission", nas.getPermission());
		entry.put("username", nas.getUsername());
		entry.put("password", nas.getPassword());
		return entry;
	}

	public static ArrayList<NasDevice> load(Context context) {
		ArrayList<NasDevice> list = new ArrayList<NasDevice>();
		JSONArray entries = read(context);
		for (int i = 0; i < entries.length(); i++) {
			// Array slots that are not objects are skipped, so the list can be shorter than the
			// stored array.
			JSONObject entry = entries.optJSONObject(i);
			if (entry != null)
				list.add(toDevice(entry));
		}
		return list;
	}

	public static void save(Context context, NasDevice nas) {
		JSONArray entries = read(context);
		try {
			JSONObject entry = toEntry(nas);
			int i = indexOf(entries, nas);
			// put at an existing index replaces it, and at length() it appends. Example: with MACs
			// A and B stored, saving A again writes index 0 and keeps the order A, B, while saving
			// C writes index 2.
			entries.put(i == -1 ? entries.length() : i, entry);
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSON error the method returns before write, so the stored array is left
			// unchanged.
			return;
		}
		write(context, entries);
	}

	public static void removeNas(Context context, NasDevice nas) {
		JSONArray entries = read(context);
		int i = indexOf(entries, nas);
		if (i == -1)
			return;
		// The array is rebuilt without index i. Only the first entry with that MAC is dropped,
		// because indexOf stops at the first match.
		JSONArray kept = new JSONArray();
		for (int j = 0; j < entries.length(); j++) {
			if (j != i)
				kept.put(entries.opt(j));
		}
		write(context, kept);
	}

	// The MAC of the NAS logged in with "Keep me logged in", until its logout; "" for none.
	public static void setCurrent(Context context, String mac) {
		preferences(context).edit().putString(CURRENT_KEY, mac).commit();
	}

	// The saved entry of that NAS, or null.
	public static NasDevice loadCurrent(Context context) {
		String mac = preferences(context).getString(CURRENT_KEY, "");
		// A current MAC whose entry has since been removed matches nothing and gives null.
		for (NasDevice nas : load(context)) {
			if (nas.getMac().equals(mac))
				return nas;
		}
		return null;
	}

	private static int indexOf(JSONArray entries, NasDevice nas) {
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.optJSONObject(i);
			if (entry != null && entry.optString("mac").equals(nas.getMac()))
				return i;
		}
		return -1;
	}
}
