package com.welvozo.util;

import android.content.Context;

import java.util.ArrayList;

/**
 * Another name of RememberedNasStore, read by the remembered-NAS screen.
 */
public class SavedNasReader extends RememberedNasStore {

	public static ArrayList<NasDevice> readAll(Context context) {
		return load(context);
	}
}
