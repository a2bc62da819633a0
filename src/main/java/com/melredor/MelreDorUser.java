/*
 * A singleton whose login passes straight to SolnoMexSDK.login; GameActivity calls it after init
 * reports code 1.
 */
package com.melredor;

import com.melredor.sdk.SolnoMexSDK;

/**
 * The game's login entry.
 */
public class MelreDorUser {

	private static final MelreDorUser instance = new MelreDorUser();

	public static MelreDorUser getInstance() {
		return instance;
	}

	public void login() {
		SolnoMexSDK.getInstance().login();
	}
}
