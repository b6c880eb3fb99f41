/* Stand-in for the missing WhisperLink platform class PlatformManager: the current platform and its registry of features (objects keyed by the class they implement). */
package com.amazon.whisperlink.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformManager {
	/** Threads started under a platform keep it, so two platforms (two peers) can share a process. */
	private static final InheritableThreadLocal<PlatformManager> current = new InheritableThreadLocal<PlatformManager>();
	private static volatile PlatformManager global;
	private final Map<Class, Object> features = new ConcurrentHashMap<Class, Object>();

	public static PlatformManager getPlatformManager() {
		PlatformManager pm = current.get();
		return pm != null ? pm : global;
	}

	/** Makes pm the platform of this thread, of threads it starts from now on, and of all others. */
	public static void setPlatformManager(PlatformManager pm) {
		global = pm;
		current.set(pm);
	}

	public void addFeature(Class type, Object feature) {
		features.put(type, feature);
	}

	public Object getFeature(Class type) {
		return features.get(type);
	}

	public boolean isFeatureSupported(Class type) {
		return features.containsKey(type);
	}
}
