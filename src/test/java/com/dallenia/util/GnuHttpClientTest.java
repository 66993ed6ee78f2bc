/*
 * Drives GnuHttpClient's POST, with its fallback URL, against a JDK HttpServer on the loopback
 * address. Each context records the method, path and body in hits and returns a fixed reply, while
 * the handler records each reply and the thread it ran on. Background work runs on a thread the
 * executor joins, so after idle() on the main looper the requests are finished and the posted
 * callbacks have run.
 */
package com.dallenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** GnuHttpClient against a server of the test's own on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class GnuHttpClientTest {
	private HttpServer server;
	private final List<String> hits = new ArrayList<>();
	private final List<String> replies = new ArrayList<>();
	private final List<Thread> replyThreads = new ArrayList<>();
	private final GnuHttpClient client = new GnuHttpClient();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which url reads back; a backlog of 0 means the
		// default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		serve("/primary", "Hello\nok world");
		serve("/nopattern", "nothing here");
		serve("/backup", "BACKUP\nOK");
		server.start();
		// each task's background part runs on its own thread, waited for at most 10 s
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			Thread thread = new Thread(task);
			thread.start();
			try {
				thread.join(10_000);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		client.setResponseHandler(new GnuResponseHandler() {
			public void handle(String resp) {
				replies.add(resp);
				replyThreads.add(Thread.currentThread());
			}
		});
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void serve(String path, String reply) {
		server.createContext(path, exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
				// Server threads add to hits, so access to it is synchronized.
				synchronized (hits) {
					hits.add(exchange.getRequestMethod() + " " + path + " " + body.toString("UTF-8"));
				}
			}
			byte[] bytes = reply.getBytes("UTF-8");
			// The length is the byte count, not the character count.
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static String closedUrl() throws Exception {
		// A free port is bound and closed on return, so the URL names a port nothing is expected
		// to listen on.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/gone";
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void primaryReplyGoesToHandlerOnMainThread() {
		client.sendHttpRequest(url("/primary"), "a=1&b=2", url("/backup"), "OK");
		// Nothing is handled before idle, because the reply is posted to the main looper.
		assertEquals(0, replies.size());
		idle();
		assertEquals(Arrays.asList("POST /primary a=1&b=2"), hits);
		// The newline is dropped, so "Hello\nok world" becomes "Hellook world", and the pattern
		// "OK" matched "ok", so the match ignores case.
		assertEquals(Arrays.asList("Hellook world"), replies);
		assertSame(Looper.getMainLooper().getThread(), replyThreads.get(0));
	}

	@Test
	public void backupAfterPrimaryFails() throws Exception {
		client.sendHttpRequest(closedUrl(), "x=1", url("/backup"), "ok");
		idle();
		assertEquals(Arrays.asList("POST /backup x=1"), hits);
		assertEquals(Arrays.asList("BACKUPOK"), replies);
	}

	@Test
	public void backupAfterReplyLacksPattern() {
		client.sendHttpRequest(url("/nopattern"), "x=2", url("/backup"), "Ok");
		idle();
		// The primary answered but without "Ok" in any case, so the same body goes to the backup.
		assertEquals(Arrays.asList("POST /nopattern x=2", "POST /backup x=2"), hits);
		assertEquals(Arrays.asList("BACKUPOK"), replies);
	}

	@Test
	public void noCallbackWhenBothFailOrUrlIsNotHttp() throws Exception {
		// Both fail here: the primary refuses the connection and the backup's reply lacks "ok".
		client.sendHttpRequest(closedUrl(), "x=3", url("/nopattern"), "ok");
		idle();
		assertEquals(Arrays.asList("POST /nopattern x=3"), hits);
		// The two-argument form has no backup; an empty URL and an ftp URL reach no server and
		// call no handler.
		client.sendHttpRequest("", "x=4");
		client.sendHttpRequest("ftp://127.0.0.1:" + server.getAddress().getPort() + "/primary", "x=5");
		idle();
		assertEquals(1, hits.size());
		assertEquals(Collections.emptyList(), replies);
	}
}
