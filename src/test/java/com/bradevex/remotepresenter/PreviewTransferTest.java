/*
 * Tests of the preview picture transfer that follows a TRANSFERSTART line from the server. One
 * test runs a full seven-page session against a PresentationServer. There the free trial stores
 * only the first five pictures under files/converted and uses a placeholder for the rest. The
 * other tests serve hand-made replies from a local socket, or none at all, and check the numeric
 * error code ending the go-to-page tip.
 */
package com.bradevex.remotepresenter;

import static com.bradevex.remotepresenter.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import presentationserver.PresentationServer;

@RunWith(RobolectricTestRunner.class)
public class PreviewTransferTest {
	private PresentationServer server;

	@After
	public void tearDown() throws Exception {
		closeAll();
		if (server != null) server.close();
	}

	private static String tip(RemotePresenter presenter) {
		return presenter.gotoPageTip.getText().toString();
	}

	@Test
	public void freeTrialReceivesTheFirstFivePreviews() throws Exception {
		// Seven pages against a five-picture limit leaves two pages without a preview.
		server = serverInPrefs(7);
		RemotePresenter presenter = launch();
		awaitConnected(presenter);
		presenter.findViewById(R.id.btnPlay).performClick();
		idleUntil("the transfer to start", () -> tip(presenter).equals(presenter.getString(R.string.INFO_PREVIEW_TRANSFER_START)));
		idleUntil("the transfer to end", () -> tip(presenter).equals(presenter.getString(R.string.INFO_PREVIEW_TRANSFER_END1)));

		File converted = new File(presenter.getFilesDir(), "converted");
		// Pictures are named by three-digit page number, so pages 1 to 5 are 001.png to 005.png.
		for (int page = 1; page <= 5; page++) assertTrue(new File(converted, String.format("%03d.png", page)).length() > 0);
		assertFalse(new File(converted, "006.png").exists());
		assertEquals(7, presenter.pagePaths.size());
		assertEquals(new File(converted, "005.png").getAbsolutePath(), presenter.pagePaths.get(4));
		// Pages past the limit still get a path, ending in noimage.png, so all seven entries
		// exist.
		assertTrue(((String) presenter.pagePaths.get(5)).endsWith("noimage.png"));
		assertEquals(7, presenter.pagePreviewAdapter.getCount());
		assertEquals(7, presenter.mainAdapter.getCount());
		assertNotNull(presenter.compactImage.getDrawable());

		presenter.findViewById(R.id.btnNext).performClick();
		idleUntil("page 2", () -> text(presenter, R.id.txtPageInfo).equals("2/7"));
		// -1 means the drawable was not made from a resource, so both neighbours show pictures
		// decoded from files.
		assertEquals(-1, shadowOf(presenter.previousImage.getDrawable()).getCreatedFromResId());
		assertEquals(-1, shadowOf(presenter.nextImage.getDrawable()).getCreatedFromResId());
		presenter.findViewById(R.id.btnGotoLast).performClick();
		idleUntil("page 7", () -> text(presenter, R.id.txtPageInfo).equals("7/7"));
		// On page 7 the previous page, 6, has no picture, so the previous arrow resource is shown
		// instead.
		assertEquals(R.drawable.previous, shadowOf(presenter.previousImage.getDrawable()).getCreatedFromResId());
	}

	/** Starts a transfer from a picture port that sends the given bytes after TRANSFERREADY. */
	private String transferFrom(byte[] sent) throws Exception {
		wifiOn();
		// A server port of 0 keeps the main screen from reaching a command server, so the test
		// feeds the server lines itself.
		prefs().edit().putString("server_ip", "127.0.0.1").putString("server_port", "0").commit();
		RemotePresenter presenter = mainScreen();
		try (ServerSocket pictures = new ServerSocket(0)) {
			Thread thread = new Thread(() -> {
				try (Socket socket = pictures.accept(); OutputStream out = socket.getOutputStream()) {
					// The picture socket first reads exactly the bytes of "TRANSFERREADY", the
					// app's go-ahead, before sending the reply.
					socket.getInputStream().readNBytes("TRANSFERREADY".length());
					out.write(sent);
				} catch (Exception e) {
					// the test fails on the tip
				}
			});
			thread.start();
			// TRANSFERSTART carries the picture port and, after "|", the page count.
			feed(presenter, "TOTALPAGE:2", "TRANSFERSTART:" + pictures.getLocalPort() + "|2");
			idleUntil("the transfer to end", () -> !tip(presenter).equals(presenter.getString(R.string.INFO_PREVIEW_TRANSFER_START)));
			thread.join();
		}
		// The localized error prefix is swapped for "error " so the assertions compare only the
		// code.
		return tip(presenter).replace(presenter.getString(R.string.INFO_PREVIEW_TRANSFER_ERROR), "error ");
	}

	@Test
	public void transferErrorsShowTheirCode() throws Exception {
		// Two malformed replies lead to two different error codes.
		assertEquals("error 1004", transferFrom(new byte[12]));
		assertEquals("error 1002", transferFrom(new byte[] {'5', '0', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3}));
	}

	@Test
	public void noPictureServerShowsCode1000() throws Exception {
		int port = freePort();
		wifiOn();
		prefs().edit().putString("server_ip", "127.0.0.1").putString("server_port", "0").commit();
		RemotePresenter presenter = mainScreen();
		feed(presenter, "TOTALPAGE:2", "TRANSFERSTART:" + port + "|2");
		// Connecting to a port where nothing listens ends the transfer with code 1000.
		idleUntil("the error", () -> tip(presenter).endsWith("1000"));
	}
}
