package com.dallenia.falswf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

/** The Flash runtime's hooks: config files from res/raw and the timeout handler. */
public class FlashRuntimeHooksTest extends AppTestCase {

	@Test
	public void rawConfigServesMmAndMmsCfgOnly() throws Exception {
		assertEquals("TraceOutputFileEnable=0\n", read("mm.cfg"));
		assertEquals("AutoUpdateDisable=1\n", read("mms.cfg"));
		for (String name : new String[] { "oem.cfg", "ss.cfg", "ss.sgn", "oemlayout", "mm_cfg", "other.cfg" }) {
			assertNull(name, RawConfigResources.GetAssetFileDescriptor(RuntimeEnvironment.getApplication(), name));
		}
	}

	private static String read(String name) throws Exception {
		AssetFileDescriptor fd = RawConfigResources.GetAssetFileDescriptor(RuntimeEnvironment.getApplication(), name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = fd.createInputStream()) {
			byte[] buf = new byte[256];
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void timeoutIsQueuedOnMainLooperWithItsDelay() throws Exception {
		setStatic(TimeoutHandler.class, "mHandler", null);
		startApp();
		long now = SystemClock.uptimeMillis();
		TimeoutHandler.registerCallback(5000, 7, 9);

		Field head = MessageQueue.class.getDeclaredField("mMessages");
		head.setAccessible(true);
		Message msg = (Message) head.get(Looper.getMainLooper().getQueue());
		while (msg != null && !(msg.getTarget() instanceof TimeoutHandler)) msg = shadowOf(msg).getNext();
		// not run: its handler calls the Flash runtime's native method, absent from this build
		assertEquals(TimeoutHandler.TIME_OUT_MSG_ID, msg.what);
		assertEquals(7, msg.arg1);
		assertEquals(9, msg.arg2);
		assertEquals(now + 5000, msg.getWhen());
		assertSame(Looper.getMainLooper(), msg.getTarget().getLooper());
		msg.getTarget().removeMessages(TimeoutHandler.TIME_OUT_MSG_ID);
	}
}
