/*
 * Callback contract for login and payment results, carried in untyped maps.
 */
package com.solnomex.account;

import java.util.HashMap;

/**
 * What HWGame's login screens report: the server's login data on success, or the error code.
 */
public interface HWOnLoginListener {

	void onSuccess(HashMap result);

	void onPaySuccess();

	void onFailure(HashMap result);
}
