/*
 * Keeps the game's event map without copying it, so later changes by the caller show through
 * getMapUserExtraData.
 */
package com.melredor.sdk;

import java.util.Map;

/**
 * An event the game reports: "eventName" (AppsFlyer or Firebase), "logEvent" (the event's name)
 * and the event's parameters.
 */
public class MLUserExtraData {
	private final Map<String, String> mapUserExtraData;

	public MLUserExtraData(Map<String, String> mapUserExtraData) {
		this.mapUserExtraData = mapUserExtraData;
	}

	public Map<String, String> getMapUserExtraData() {
		return mapUserExtraData;
	}
}
