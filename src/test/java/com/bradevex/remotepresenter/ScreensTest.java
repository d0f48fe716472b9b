/*
 * Drives the main screen's dialogs and galleries under Robolectric and checks both the views and
 * the commands a local PresentationServer receives. Most tests start through presenting(), which
 * connects, starts the show and waits for page 1's note, so every later nextCommand() reads the
 * commands in the order the app sent them. The other tests use mainScreen() alone and either feed
 * replies or set fields directly. tearDown closes the server after closeAll(), so its ports are
 * released before the next test.
 */
package com.bradevex.remotepresenter;

import static com.bradevex.remotepresenter.AppTestSupport.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import presentationserver.PresentationServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Set by presenting(); it stays null in tests that never start a server, which tearDown allows
	 * for.
	 */
	private PresentationServer server;

	@After
	public void tearDown() throws Exception {
		closeAll();
		if (server != null) server.close();
	}

	/**
	 * Leaves the app connected to a running show of the given number of pages. The digit after R
	 * is the preview quality: the default Medium gives 2, as the settings tests show. The server
	 * answers R with CURRENTPAGE:1 and a PAGENOTE per note line, so waiting for "Page 1\n" means
	 * page 1 is shown and R has already been taken from the queue before any test step runs.
	 */
	private RemotePresenter presenting(int pages) throws Exception {
		server = serverInPrefs(pages);
		RemotePresenter presenter = launch();
		awaitConnected(presenter);
		presenter.findViewById(R.id.btnPlay).performClick();
		assertEquals("R:2", server.nextCommand(5000));
		idleUntil("the first page", () -> presenter.noteText.getText().toString().equals("Page 1\n"));
		return presenter;
	}

	/**
	 * Dispatches only a press, with no release, which is all that each command below needs.
	 */
	private static void key(android.app.Dialog dialog, int keyCode) {
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Test
	public void noteDialogShowsTheNotesAndVolumeKeysCloseIt() throws Exception {
		RemotePresenter presenter = presenting(3);
		presenter.findViewById(R.id.btnNote).performClick();
		assertTrue(presenter.noteDialog.isShowing());
		assertEquals("Page 1\n", presenter.noteText.getText().toString());
		// The tip starts with the current page over the page count, here 1/3.
		assertEquals("1/3, " + presenter.getString(R.string.INFO_NOTE_TIP), presenter.noteTipText.getText().toString());

		// Each volume key both closes the dialog and sends a page command: down sends N and up
		// sends P. The dialog is reopened in between so the second key also meets a showing
		// dialog.
		key(presenter.noteDialog, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertFalse(presenter.noteDialog.isShowing());
		assertEquals("N", server.nextCommand(5000));
		presenter.findViewById(R.id.btnNote).performClick();
		key(presenter.noteDialog, KeyEvent.KEYCODE_VOLUME_UP);
		assertFalse(presenter.noteDialog.isShowing());
		assertEquals("P", server.nextCommand(5000));
	}

	@Test
	public void freeTrialCutsTheFirstNoteLineAndAutoShowsIt() {
		// With note_auto set, an arriving note opens the note dialog by itself, as checked below.
		prefs().edit().putBoolean("note_auto", true).commit();
		RemotePresenter presenter = mainScreen();
		String longLine = "This first line of the notes is long enough to be cut by the trial rule here";
		// No server here: the replies are fed straight in, giving a two-page deck on page 1 with a
		// two-line note.
		feed(presenter, "TOTALPAGE:2", "CURRENTPAGE:1", "PAGENOTE:" + longLine, "PAGENOTE:second line");
		// indexOf(' ', 60) finds the space at index 60. The first line therefore keeps its first
		// 60 characters, ending in "cut by the", followed by "...", and the second line shows only
		// as "...".
		assertEquals(longLine.substring(0, longLine.indexOf(' ', 60)) + "...\n...\n", presenter.noteText.getText().toString());
		assertTrue(presenter.noteDialog.isShowing());

		// A line shorter than the cut comes through whole, in both the main and the compact note
		// view.
		feed(presenter, "CURRENTPAGE:2", "PAGENOTE:short");
		assertEquals("short\n", presenter.noteText.getText().toString());
		assertEquals("short\n", presenter.compactNoteText.getText().toString());
	}

	@Test
	public void gotoPageDialogSendsTheChosenPage() throws Exception {
		RemotePresenter presenter = presenting(5);
		presenter.findViewById(R.id.btnGotoPage).performClick();
		assertTrue(presenter.gotoPageDialog.isShowing());
		TextView label = (TextView) presenter.gotoPageDialog.findViewById(R.id.txtPageNumber);
		SeekBar seekBar = (SeekBar) presenter.gotoPageDialog.findViewById(R.id.sbGotoPage);
		// The bar's maximum equals the page count, so its progress is the page number itself, with
		// no offset.
		assertEquals("1/5", label.getText().toString());
		assertEquals(5, seekBar.getMax());

		// The preview gallery is zero-based: position 3 is page 4, and tapping it moves the bar as
		// well.
		seekBar.setProgress(3);
		assertEquals("3/5", label.getText().toString());
		presenter.pagePreviewGallery.performItemClick(null, 3, 3);
		assertEquals("4/5", label.getText().toString());
		assertEquals(4, seekBar.getProgress());

		// The label changes only after the server moves to page 4 and answers with CURRENTPAGE:4,
		// hence the wait.
		presenter.gotoPageDialog.findViewById(R.id.btnGotoPageOK).performClick();
		assertEquals("G:4", server.nextCommand(5000));
		assertFalse(presenter.gotoPageDialog.isShowing());
		idleUntil("page 4", () -> text(presenter, R.id.txtPageInfo).equals("4/5"));
	}

	@Test
	public void gotoPageWithoutPresentationTellsSoAndPageZeroGoesToOne() {
		RemotePresenter presenter = mainScreen();
		presenter.findViewById(R.id.btnGotoPage).performClick();
		// With no presentation, the dialog shows INFO_NO_PPT_FOUND, and OK still asks for page 1
		// because page 0 is raised to 1.
		assertEquals(presenter.getString(R.string.INFO_NO_PPT_FOUND), presenter.gotoPageTip.getText().toString());
		presenter.gotoPageDialog.findViewById(R.id.btnGotoPageOK).performClick();
		// No server exists in this test, so the command is read from commandQueue instead of
		// through nextCommand.
		assertEquals("G:1", presenter.commandQueue.get(0));

		presenter.findViewById(R.id.btnGotoPage).performClick();
		presenter.gotoPageDialog.findViewById(R.id.btnGotoPageCancel).performClick();
		assertFalse(presenter.gotoPageDialog.isShowing());
		// Cancel adds nothing: the queue still holds only the earlier G:1.
		assertEquals(1, presenter.commandQueue.size());
	}

	@Test
	public void mainGallerySizesItsPreviewsAndSendsTapsFlingsAndPresses() throws Exception {
		RemotePresenter presenter = presenting(5);
		assertTrue(presenter.mainPreviewReady);
		// The adapter reads the gallery's size when getView runs, so each layout must come before
		// the getView it affects. A gallery 400 pixels high gives a 280-pixel image, and one 300
		// pixels high gives 250.
		presenter.mainGallery.layout(0, 0, 400, 400);
		View item = presenter.mainAdapter.getView(0, null, presenter.mainGallery);
		assertEquals(280, ((LinearLayout) item).getChildAt(0).getLayoutParams().height);
		presenter.mainGallery.layout(0, 0, 400, 300);
		item = presenter.mainAdapter.getView(0, null, presenter.mainGallery);
		assertEquals(250, ((LinearLayout) item).getChildAt(0).getLayoutParams().height);

		// Positions are zero-based, so tapping position 2 asks for page 3.
		presenter.mainGallery.performItemClick(null, 2, 2);
		assertEquals("G:3", server.nextCommand(5000));
		presenter.mainGallery.setSelection(1);
		// A leftward fling (x from 300 to 100, velocity -2000) with position 1 selected sends G:2.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 50, 0);
		MotionEvent up = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 50, 0);
		presenter.mainGallery.onFling(down, up, -2000, 0);
		assertEquals("G:2", server.nextCommand(5000));

		// Measure and layout give the selected item a real size, which the press point below is
		// computed from.
		presenter.mainGallery.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		presenter.mainGallery.layout(0, 0, 400, 300);
		View selected = presenter.mainGallery.getSelectedView();
		int width = selected.getWidth();
		// The press lands a quarter of the way across and halfway down a height of width*3/4, and
		// the command reports both as percentages, 25 and 50. Note that width*3/4 is integer
		// arithmetic done before the division by 2f.
		float x = selected.getLeft() + width / 4f;
		float y = selected.getTop() + width * 3 / 4 / 2f;
		presenter.mainGallery.onLongPress(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		assertEquals("Z:25,50", server.nextCommand(5000));

		// A gallery only 60 pixels high is hidden rather than drawn.
		presenter.mainGallery.layout(0, 0, 400, 60);
		assertEquals(View.GONE, presenter.mainGallery.getVisibility());
	}

	@Test
	public void compactModeShowsThePageAndSendsItsCommands() throws Exception {
		RemotePresenter presenter = presenting(3);
		presenter.findViewById(R.id.btnCompactMode).performClick();
		assertTrue(presenter.compactDialog.isShowing());
		// The compact dialog repeats the running show's page info and note, and shows stop because
		// the show is playing.
		assertEquals("1/3", presenter.compactPageInfoText.getText().toString());
		assertEquals("Page 1\n", presenter.compactNoteText.getText().toString());
		assertEquals(View.VISIBLE, presenter.compactStopButton.getVisibility());

		presenter.compactNextButton.performClick();
		assertEquals("N", server.nextCommand(5000));
		presenter.compactPreviousButton.performClick();
		assertEquals("P", server.nextCommand(5000));
		presenter.compactStopButton.performClick();
		assertEquals("S", server.nextCommand(5000));
		presenter.compactPlayButton.performClick();
		assertEquals("R:2", server.nextCommand(5000));
		key(presenter.compactDialog, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals("N", server.nextCommand(5000));
		key(presenter.compactDialog, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals("P", server.nextCommand(5000));

		// Touch points are scaled to the image's laid-out size: x 50 of 200 gives 25 and y 75 of
		// 100 gives 75 in the C command.
		presenter.compactImage.layout(0, 0, 200, 100);
		long now = SystemClock.uptimeMillis();
		presenter.compactImage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, 75, 0));
		assertEquals("C:2,25,75", server.nextCommand(5000));
		// x 200 equals the width. The short 300 ms poll confirms that nothing was sent without a
		// 5-second wait.
		presenter.compactImage.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 50, 0));
		assertNull("the image's edge is outside", server.nextCommand(300));
	}

	@Test
	public void compactModeShowsTheLastPage() throws Exception {
		RemotePresenter presenter = mainScreen();
		// No server: the pictures are written by hand and the page is set directly, so only the
		// file loading in displayCompactImage is exercised.
		byte[] png = PresentationServer.makePicture(java.awt.Color.RED);
		// Cleared first so the list holds just these two paths, making page 2 its last entry.
		presenter.pagePaths.clear();
		for (int page = 1; page <= 2; page++) {
			File file = new File(presenter.getFilesDir(), page + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(png);
			}
			presenter.pagePaths.add(file.getAbsolutePath());
		}
		presenter.currentPage = 2;
		presenter.displayCompactImage();
		assertNotNull(presenter.compactImage.getDrawable());
	}
}
