/*
 * Loads the properties file once in the constructor and closes the stream even when loading fails.
 * Each lookup checks System.getProperty first and falls back to the file's value. A key found in
 * neither place gives null, which the numeric readers in MLSDK cannot parse.
 */
package com.melredor.sdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, from assets/mlsdk_config.properties. A Java system property of the same
 * name overrides a setting, so a run or test can point the server URLs at its own server.
 */
public class MLSDKParams {

	static final String CONFIG_FILE = "mlsdk_config.properties";

	private final Properties properties = new Properties();

	public MLSDKParams(Context context) throws IOException {
		InputStream in = context.getAssets().open(CONFIG_FILE);
		try {
			properties.load(in);
		} finally {
			in.close();
		}
	}

	public String getString(String key) {
		return System.getProperty(key, properties.getProperty(key));
	}
}
