/*
 * Reads the advertising id synchronously. It binds to the identifier service, waits for its
 * binder, and makes one raw binder call whose reply holds the id as a string. The calling thread
 * blocks for up to 10 seconds waiting for the connection, which the main looper delivers, so it
 * must not be the main thread.
 */
package com.melredor.sdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' identifier service. Throws where the device
 * has no such service.
 */
public class AdvertisingIdClient {

	private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
	private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	public static final class AdInfo {
		private final String id;

		AdInfo(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		// Throws NameNotFoundException when the Play Store package is absent, ending the call
		// before any binding.
		context.getPackageManager().getPackageInfo("com.android.vending", 0);
		// Capacity 1: only the first binder is kept, and offer never blocks the thread delivering
		// the connection.
		final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				binders.offer(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Intent intent = new Intent(SERVICE_ACTION).setPackage("com.google.android.gms");
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IOException("no advertising id service");
		}
		try {
			// A null after the wait means the service never connected.
			IBinder binder = binders.poll(10, TimeUnit.SECONDS);
			if (binder == null) {
				throw new IOException("advertising id service did not connect");
			}
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(SERVICE_DESCRIPTOR);
				binder.transact(1, data, reply, 0);
				// Rethrows any exception the service wrote into the reply before the id is read.
				reply.readException();
				return new AdInfo(reply.readString());
			} finally {
				reply.recycle();
				data.recycle();
			}
		} finally {
			// Unbinds on every path, including the timeout and a failed transaction.
			context.unbindService(connection);
		}
	}
}
