/*
 * Handles, on the thread of the looper it was created on, the messages posted by the background
 * tasks. 1000 marks the server as connected, 1001 carries one line from the server, 1002 is a
 * timer tick, 1003 is a picture transfer result and 1004 starts the presenter's async tasks.
 * Server lines become UI changes: slideshow started or stopped, file name, page count, current
 * page, page notes, and the start of a picture transfer, which launches PicSocketTask. The
 * presenter's pageCount, currentPage, noteLineCount and pagePaths are read and written here as
 * well as by the picture task. Any exception is logged and swallowed, so one bad line or message
 * never stops the handler.
 */
package com.bradevex.remotepresenter;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.bradevex.remotepresenter.util.Flags;

import java.io.File;
import java.util.Timer;

final class ResponseHandler extends Handler
{
  final RemotePresenter presenter;

  ResponseHandler(RemotePresenter presenter)
  {
    this.presenter = presenter;
  }

  /**
   * The branches are tested in order, and all but CLOSE and Re:S match with contains, so a line
   * holding both "Re:R" and "FILENAME:" only runs the Re:R branch. Lines that match nothing are
   * ignored.
   */
  private void parseRespLine(String line)
  {
    try
    {
      // CLOSE comes either from the server or from SocketTask when the stream ends. A new Thread
      // is built each time because a Thread that has already started cannot be started again.
      if (line.equals("CLOSE"))
      {
        this.presenter.closeSocket();
        this.presenter.serverStatusButton.setBackgroundResource(R.drawable.dot_yellow);
        this.presenter.multicastThread = new Thread(this.presenter.multicastRunnable);
        this.presenter.multicastThread.start();
      }
      else if (line.contains("Re:R"))
      {
        this.presenter.blackModeButton.setVisibility(View.VISIBLE);
        this.presenter.previousImage.setVisibility(View.VISIBLE);
        this.presenter.nextImage.setVisibility(View.VISIBLE);
        this.presenter.stopButton.setVisibility(View.VISIBLE);
        this.presenter.playButton.setEnabled(false);
        this.presenter.compactPreviousButton.setVisibility(View.VISIBLE);
        this.presenter.compactNextButton.setVisibility(View.VISIBLE);
        this.presenter.compactPlayButton.setVisibility(View.GONE);
        this.presenter.compactStopButton.setVisibility(View.VISIBLE);
        this.presenter.timerText.setText("00:00:00");
        this.presenter.timerText.setTextColor(-8437761);
        this.presenter.compactTimerText.setText("00:00:00");
        this.presenter.compactTimerText.setTextColor(-8437761);
        this.presenter.elapsedSeconds = 0L;
        // A timer is created only when none exists, so a repeated Re:R resets the count to zero
        // without adding a second source of ticks; the first tick is immediate and the rest follow
        // every 1000 ms on a daemon thread.
        if (this.presenter.timer == null)
        {
          if (this.presenter.timerTask == null)
            this.presenter.timerTask = new ElapsedTimerTask(this);
          this.presenter.timer = new Timer(true);
          this.presenter.timer.schedule(this.presenter.timerTask, 0L, 1000L);
        }
      }
      else if (line.equals("Re:S"))
      {
        // The timer and its task are both cancelled and cleared so that the next Re:R schedules a
        // new TimerTask, since a cancelled TimerTask cannot be scheduled again.
        if (this.presenter.timer != null)
        {
          if (this.presenter.timerTask != null)
          {
            this.presenter.timerTask.cancel();
            this.presenter.timerTask = null;
          }
          this.presenter.timer.cancel();
          this.presenter.timer.purge();
          this.presenter.timer = null;
        }
        this.presenter.timerText.setTextColor(Color.LTGRAY);
        this.presenter.compactTimerText.setTextColor(Color.LTGRAY);
        this.presenter.blackModeButton.setVisibility(View.GONE);
        this.presenter.previousImage.setVisibility(View.GONE);
        this.presenter.nextImage.setVisibility(View.GONE);
        this.presenter.stopButton.setVisibility(View.GONE);
        this.presenter.playButton.setEnabled(true);
        // Sets the neighbouring-slide images back to their default drawables, so no slide previews
        // remain after the stop.
        this.presenter.previousImage.setImageResource(R.drawable.previous);
        this.presenter.nextImage.setImageResource(R.drawable.next);
        this.presenter.compactPreviousButton.setVisibility(View.GONE);
        this.presenter.compactNextButton.setVisibility(View.GONE);
        this.presenter.compactPlayButton.setVisibility(View.VISIBLE);
        this.presenter.compactStopButton.setVisibility(View.GONE);
      }
      else if (line.contains("FILENAME:"))
      {
        // The name is everything after the first nine characters, so the marker must start the
        // line.
        String fileName = line.substring("FILENAME:".length());
        this.presenter.fileNameText.setText(fileName);
        this.presenter.pptInfoLayout.setVisibility(View.VISIBLE);
      }
      else if (line.contains("TOTALPAGE:"))
      {
        // A count that is not a number throws, ends up in the outer catch and leaves the earlier
        // page state unchanged.
        this.presenter.pageCount = Integer.parseInt(line.substring("TOTALPAGE:".length()));
        // A positive count fills pagePaths with one placeholder path per page, so every page index
        // is valid before its picture arrives; TOTALPAGE:12 gives 12 entries that point at
        // noimage.png.
        if (this.presenter.pageCount > 0)
        {
          this.presenter.pagePaths.clear();
          this.presenter.CopyAssetFile("noimage.png", "noimage.png");
          File filesDir = this.presenter.getFilesDir();
          for (int i = 0; i < this.presenter.pageCount; i++)
          {
            String placeholderPath = filesDir.getAbsolutePath() + "/" + "noimage.png";
            this.presenter.pagePaths.add(placeholderPath);
          }
          this.presenter.pagePreviewAdapter.notifyDataSetChanged();
          if (this.presenter.mainPreviewReady)
            this.presenter.mainAdapter.notifyDataSetChanged();
          return;
        }
      }
      else if (line.contains("CURRENTPAGE:"))
      {
        // Each new page clears the note text and noteLineCount, so the PAGENOTE lines that follow
        // build the note for this page only.
        this.presenter.currentPage = Integer.parseInt(line.substring("CURRENTPAGE:".length()));
        this.presenter.pageInfoText.setText(String.valueOf(this.presenter.currentPage) + "/" + this.presenter.pageCount);
        this.presenter.compactPageInfoText.setText(String.valueOf(this.presenter.currentPage) + "/" + this.presenter.pageCount);
        this.presenter.pptInfoLayout.setVisibility(View.VISIBLE);
        this.presenter.infoText = "";
        this.presenter.noteLineCount = 0;
        this.presenter.noteText.setText(this.presenter.infoText);
        this.presenter.compactNoteText.setText(this.presenter.infoText);
        this.presenter.noteTipText.setText(R.string.INFO_NOTE_EMPTY);
        // Pages here are 1-based, so page 3 selects gallery index 2; a value of zero or less only
        // updates the counter texts.
        if (this.presenter.currentPage > 0)
        {
          if (this.presenter.mainPreviewReady)
            this.presenter.mainGallery.setSelection(this.presenter.currentPage - 1, true);
          RemotePresenter.updatePreviousImage(this.presenter);
          RemotePresenter.updateNextImage(this.presenter);
          this.presenter.displayCompactImage();
        }
      }
      else if (line.contains("PAGENOTE:"))
      {
        // A newline is added to each note line before it is appended, so lines appended one after
        // another stay separate.
        String note = line.substring("PAGENOTE:".length()) + "\n";
        int noteLength = note.length();
        boolean noteAuto;
        // Without preferences the note dialog opens automatically; with preferences it depends on
        // note_auto, which defaults to false.
        if (this.presenter.prefs != null)
          noteAuto = this.presenter.prefs.getBoolean("note_auto", false);
        else
          noteAuto = true;
        // Edition 1 shows every note line in full but opens the dialog only for the first line of
        // the page.
        if (((RemotePresenterApp)this.presenter.getApplication()).getEdition() == 1)
        {
          this.presenter.noteText.append(note);
          this.presenter.compactNoteText.append(note);
          this.presenter.noteTipText.setText(String.valueOf(this.presenter.currentPage) + "/" + this.presenter.pageCount);
          if ((noteAuto) && (this.presenter.noteLineCount == 0))
            RemotePresenter.showNoteDialog(this.presenter);
        }
        else if (this.presenter.noteLineCount == 0)
        {
          // Other editions only show the start of the first note line.
          if (noteLength > 60)
          {
            // Cuts at the first space at or after index 60, or at 60 when there is none; a
            // 75-character line with a space at index 64 shows 64 characters followed by an
            // ellipsis.
            int cutIndex = note.indexOf(' ', 60);
            if (cutIndex < 0)
              cutIndex = 60;
            this.presenter.noteText.append(note, 0, cutIndex);
            this.presenter.noteText.append("...\n");
            this.presenter.compactNoteText.append(note, 0, cutIndex);
            this.presenter.compactNoteText.append("...\n");
          }
          else
          {
            this.presenter.noteText.append(note);
            this.presenter.compactNoteText.append(note);
          }
          this.presenter.noteTipText.setText(String.valueOf(this.presenter.currentPage) + "/" + this.presenter.pageCount + ", " + this.presenter.getBaseContext().getResources().getText(R.string.INFO_NOTE_TIP).toString());
          if (noteAuto)
            RemotePresenter.showNoteDialog(this.presenter);
        }
        else
        {
          // Later lines of the same page are not shown; each one adds only an ellipsis line.
          this.presenter.noteText.append("...\n");
          this.presenter.compactNoteText.append("...\n");
        }
        // Counted in every edition, so the first-line checks above see 0 only once per page.
        this.presenter.noteLineCount++;
      }
      else if (line.contains("TRANSFERSTART:"))
      {
        // Expects port|count: TRANSFERSTART:5001|20 gives picPort 5001 and picCount 20. Any other
        // number of parts is ignored.
        String[] parts = line.substring("TRANSFERSTART:".length()).split("\\|");
        if ((parts != null) && (parts.length == 2))
        {
          // An earlier transfer is cancelled and the picture socket closed before the new port and
          // count are stored.
          if (this.presenter.picWorker != null)
            this.presenter.picWorker.cancel(true);
          RemotePresenter.closePicSocket(this.presenter);
          this.presenter.picPort = Integer.parseInt(parts[0]);
          this.presenter.picCount = Integer.parseInt(parts[1]);
          this.presenter.picWorker = new PicSocketTask(this.presenter);
          // THREAD_POOL_EXECUTOR runs the transfer in parallel instead of queueing it behind other
          // AsyncTasks on the default serial executor.
          this.presenter.picWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "a" });
          this.presenter.gotoPageTip.setText(R.string.INFO_PREVIEW_TRANSFER_START);
        }
      }
    }
    catch (Exception e)
    {
      Log.e("RemotePresenter", "ParseRespLine():e=" + e.toString());
    }
  }

  @Override
  public final void handleMessage(Message message)
  {
    try
    {
      switch (message.what)
      {
      case 1000:
        this.presenter.serverStatusButton.setBackgroundResource(R.drawable.dot_green);
        break;
      case 1001:
      {
        String line = (String)message.obj;
        // In debug builds every raw line is echoed to debugResponseText before parsing, when that
        // view exists.
        if ((Flags.debug) && (this.presenter.debugResponseText != null))
          this.presenter.debugResponseText.append(line + "\n");
        parseRespLine(line);
        break;
      }
      case 1002:
      {
        // The counter is advanced on this thread rather than on the timer thread, and the Re:R
        // reset also happens here. 3725 seconds is shown as 01:02:05.
        this.presenter.elapsedSeconds++;
        int hours = (int)(this.presenter.elapsedSeconds / 3600L);
        int minutes = (int)(this.presenter.elapsedSeconds / 60L % 60L);
        int seconds = (int)(this.presenter.elapsedSeconds % 60L);
        this.presenter.timerText.setText(String.format("%1$02d:%2$02d:%3$02d", hours, minutes, seconds));
        this.presenter.compactTimerText.setText(String.format("%1$02d:%2$02d:%3$02d", hours, minutes, seconds));
        break;
      }
      case 1003:
      {
        // obj is an Integer: 1 means one page has finished, 2 means the whole transfer has
        // finished, and any other value is an error code.
        int result = (Integer) message.obj;
        if (result == 1)
        {
          this.presenter.pagePreviewAdapter.notifyDataSetChanged();
          if (this.presenter.mainPreviewReady)
            this.presenter.mainAdapter.notifyDataSetChanged();
          // arg1 is a 0-based page index and currentPage is 1-based, so with currentPage 5 the
          // previous slide is index 3 and the next slide is index 5; only these two refresh a
          // neighbour image.
          if (message.arg1 == this.presenter.currentPage - 2)
            RemotePresenter.updatePreviousImage(this.presenter);
          else if (message.arg1 == this.presenter.currentPage)
            RemotePresenter.updateNextImage(this.presenter);
          this.presenter.displayCompactImage();
          break;
        }
        if (result == 2)
        {
          // The end-of-transfer text depends on the edition, as did the number of pages received.
          if (((RemotePresenterApp)this.presenter.getApplication()).getEdition() == 1)
          {
            this.presenter.gotoPageTip.setText(R.string.INFO_PREVIEW_TRANSFER_END2);
            break;
          }
          this.presenter.gotoPageTip.setText(R.string.INFO_PREVIEW_TRANSFER_END1);
          break;
        }
        // Any other result, such as 1002 after an IOException, is shown as a number after the
        // error text.
        this.presenter.gotoPageTip.setText(this.presenter.getBaseContext().getResources().getText(R.string.INFO_PREVIEW_TRANSFER_ERROR).toString() + result);
        break;
      }
      case 1004:
        this.presenter.startAsyncTasks();
        break;
      default:
        break;
      }
    }
    catch (Exception e)
    {
      Log.e("RemotePresenter", "handleMessage():e=" + e.toString());
    }
  }
}
