package com.app.weather.creator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.weather.stubs.WebServices;

import java.util.function.BooleanSupplier;

/** Test helper: the web-services stand-in on this machine, and waiting for the app's worker threads. */
final class Services
{
	static void start() throws Exception
	{
		WebServices.publicAddress = null;
		WebServices.start(Integer.getInteger("stub.port"));
	}

	/** Runs the main looper until the condition holds, as the device would while a worker thread posts to it. */
	static void await(BooleanSupplier condition) throws InterruptedException
	{
		// 500 rounds of 20 ms give up after about 10 seconds.
		for (int i = 0; i < 500; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
			{
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
