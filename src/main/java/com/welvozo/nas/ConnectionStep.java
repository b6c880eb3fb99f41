/*
 * Names connection stages; OnlineCheckTask records CHECKONLINE in activity.currentType.
 */
package com.welvozo.nas;

enum ConnectionStep {
	LOGIN,
	TOKENCHECK,
	PERMISSION,
	RECONNECT,
	CHECKONLINE,
}
