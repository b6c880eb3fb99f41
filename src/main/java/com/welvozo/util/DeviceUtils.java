package com.welvozo.util;

import com.welvozo.nas.GlobalStateApplication;
import com.zyxel.zCloud.R;

import java.util.Arrays;

/**
 * Model checks. The model lists ship as string arrays (res/values/arrays_models.xml). A model in
 * one of the older-generation lists keeps the adv request paths even on a firmware build above
 * 50632; every such check reads the model of the NAS.
 */
public class DeviceUtils {

	private static boolean inList(int arrayId, String model) {
		String[] models = GlobalStateApplication.getAppContext().getResources().getStringArray(arrayId);
		return Arrays.asList(models).contains(model);
	}

	public static boolean isSupportedModel(String model) {
		return inList(R.array.models_supported, model);
	}

	public static boolean isLegacyModel(String model) {
		return inList(R.array.models_legacy, model);
	}

	public static boolean usesLegacyApi(String model) {
		return isLegacyModel(model);
	}

	public static boolean isLegacyFirmware(String model) {
		return isLegacyModel(model);
	}

	public static boolean checkFirmware(String model) {
		return isLegacyModel(model);
	}

	public static boolean checkNewFirmware(String model) {
		return isLegacyModel(model);
	}

	public static boolean isSecureNas(String model) {
		return isLegacyModel(model);
	}

	public static boolean isDeviceSupported(String model) {
		return isLegacyModel(model);
	}

	public static boolean isShareEnabled(String model) {
		return isLegacyModel(model);
	}

	public static boolean isOtherModel(String model) {
		return inList(R.array.models_other, model);
	}

	public static boolean isSpecialDevice(String model) {
		return inList(R.array.models_special, model);
	}

	public static boolean isRestrictedDevice(String model) {
		return inList(R.array.models_restricted, model);
	}
}
