/*
 * An immutable value built by MelreDorVerify.auth from a 200 answer. MLSDK keeps it as the current
 * login and reads the user id and token for each signed request. Its extension is passed to
 * SolnoMexSDK.loginResponse.
 */
package com.melredor.sdk.verify;

/**
 * The SDK's own login, given by the server's user auth: the SDK user id, its token and name, and
 * the whole answer's data as extension.
 */
public class MelreDorToken {
	private final String sdkUserID;
	private final String token;
	private final String userName;
	private final String extension;

	public MelreDorToken(String sdkUserID, String token, String userName, String extension) {
		this.sdkUserID = sdkUserID;
		this.token = token;
		this.userName = userName;
		this.extension = extension;
	}

	public String getSdkUserID() {
		return sdkUserID;
	}

	public String getToken() {
		return token;
	}

	public String getUserName() {
		return userName;
	}

	public String getExtension() {
		return extension;
	}
}
