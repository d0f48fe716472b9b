/*
 * Opens the picture socket, sends TRANSFERREADY and then receives picCount slide images into a
 * converted folder under the app's files directory. Each stored file replaces that page's entry in
 * the shared pagePaths, and a 1003 message with obj 1 and the page index in arg1 tells the handler
 * to refresh its previews. After the loop or a caught exception, the socket is closed and a final
 * 1003 message reports 2 on success or 1002 to 1005, depending on the exception type. Result 1000
 * means the connection failed, and 1001 means the first send failed.
 */
package com.bradevex.remotepresenter;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.bradevex.remotepresenter.util.DeviceUtils;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class PicSocketTask extends AsyncTask
{
  final RemotePresenter presenter;

  PicSocketTask(RemotePresenter presenter)
  {
    this.presenter = presenter;
  }

  private Object transferPictures()
  {
    // picConnected is read right after openPicSocket; when it is false, result 1000 is posted and
    // nothing is sent or read.
    RemotePresenter.openPicSocket(this.presenter);
    if (!this.presenter.picConnected)
    {
      Message message = new Message();
      message.what = 1003;
      message.obj = 1000;
      this.presenter.messageHandler.sendMessage(message);
      return 0;
    }
    int errorCode;
    boolean failed;
    try
    {
      this.presenter.picWriter.write("TRANSFERREADY");
      // A failed write is detected through checkError; in that case result 1001 is posted and the
      // task ends before any picture is read.
      if (this.presenter.picWriter.checkError())
      {
        Log.e("RemotePresenter", "PicSocketTask: Send output error!");
        Message message = new Message();
        message.what = 1003;
        message.obj = 1001;
        this.presenter.messageHandler.sendMessage(message);
        return 0;
      }
      File filesDir = this.presenter.getFilesDir();
      String convertedPath = filesDir.getAbsolutePath() + "/" + "converted";
      File convertedDir = new File(convertedPath);
      if (!convertedDir.exists())
        convertedDir.mkdirs();
      else
        DeviceUtils.deleteAllFiles(convertedPath);
      int edition = ((RemotePresenterApp)this.presenter.getApplication()).getEdition();
      for (int page = 0; page < this.presenter.picCount; page++)
      {
        // Edition 1 receives every page. Other editions read only pages 0 to 4 from the socket and
        // just log for the rest; with picCount 8, pages 5 to 7 keep their placeholder paths.
        if ((edition == 1) || (page < 5))
        {
          // File names are 1-based and zero-padded: page 0 becomes 001.png and page 11 becomes
          // 012.png.
          String fileName = String.format("%03d.png", page + 1);
          String filePath = convertedDir.getAbsolutePath() + "/" + fileName;
          // Each picture is preceded by a 12-byte header holding its length as zero-terminated digits.
          byte[] header = new byte[12];
          int headerRead = 0;
          // read may return fewer bytes than requested, so reading resumes at headerRead until all
          // 12 bytes have arrived; a negative count means the stream ended early.
          while (headerRead < 12)
          {
            int headerCount;
            if (headerRead > 0)
              headerCount = this.presenter.picInput.read(header, headerRead, 12 - headerRead);
            else
              headerCount = this.presenter.picInput.read(header, 0, 12);
            if (headerCount < 0)
              throw new EOFException("Picture header incomplete");
            headerRead += headerCount;
          }
          // Counts the bytes before the first zero byte; the header "4096" followed by zeros gives
          // digitCount 4 and fileLength 4096. If all 12 bytes are nonzero, digitCount is reset to
          // 0, parsing zero characters throws NumberFormatException, and the task reports result
          // 1004.
          int digitCount = 0;
          while (true)
          {
            if (digitCount >= header.length)
            {
              digitCount = 0;
              break;
            }
            if (header[digitCount] == 0)
              break;
            digitCount++;
          }
          int fileLength = Integer.parseInt(new String(header, 0, digitCount));
          // A length of zero skips the page: no file is written, pagePaths stays unchanged and no
          // per-page message is posted.
          if (fileLength > 0)
          {
            Log.v("RemotePresenter", "Start transfer file: " + fileName + ", length: " + fileLength);
            FileOutputStream outputStream = new FileOutputStream(filePath);
            byte[] buffer = new byte[1024];
            int received = 0;
            try
            {
              // Each read asks for at most 1024 bytes and never more than remain, so no bytes of
              // the next picture's header are consumed. For 2500 bytes, the requests are 1024,
              // 1024 and then 452, if every read returns the full amount.
              while (received < fileLength)
              {
                int count;
                if (fileLength - received > 1024)
                  count = this.presenter.picInput.read(buffer, 0, 1024);
                else
                  count = this.presenter.picInput.read(buffer, 0, fileLength - received);
                if (count < 0)
                  throw new EOFException("Picture data incomplete");
                received += count;
                outputStream.write(buffer, 0, count);
              }
            }
            finally
            {
              // Closed on every path, also when a read or write throws.
              outputStream.close();
            }
            // Replaces the placeholder set by the TOTALPAGE handling; when the list is shorter
            // than this index allows, the path is appended instead.
            if (page < this.presenter.pagePaths.size())
              this.presenter.pagePaths.set(page, filePath);
            else
              this.presenter.pagePaths.add(filePath);
            Message message = new Message();
            message.what = 1003;
            message.obj = 1;
            message.arg1 = page;
            this.presenter.messageHandler.sendMessage(message);
            Log.v("RemotePresenter", "End transfer file: " + fileName + ", length: " + received);
          }
        }
        else
        {
          Log.v("RemotePresenter", "End copy file: " + "noimage.png");
        }
      }
      errorCode = 0;
      failed = false;
    }
    catch (IOException e)
    {
      failed = true;
      errorCode = 1002;
      Log.e("RemotePresenter", "PicSocketTask: IOException=" + e.toString());
    }
    catch (NullPointerException e)
    {
      failed = true;
      errorCode = 1003;
      Log.e("RemotePresenter", "PicSocketTask: NullPointerException=" + e.toString());
    }
    catch (NumberFormatException e)
    {
      failed = true;
      errorCode = 1004;
      Log.e("RemotePresenter", "PicSocketTask: NumberFormatException=" + e.toString());
    }
    catch (Exception e)
    {
      failed = true;
      errorCode = 1005;
      Log.e("RemotePresenter", "PicSocketTask: Exception=" + e.toString());
    }
    // Reached after the loop finishes or after any caught exception, so the picture socket is
    // closed before the final result is posted.
    RemotePresenter.closePicSocket(this.presenter);
    Message message = new Message();
    message.what = 1003;
    if (failed)
      message.obj = errorCode;
    else
      message.obj = 2;
    this.presenter.messageHandler.sendMessage(message);
    return 0;
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    return transferPictures();
  }

  @Override
  protected final void onPreExecute()
  {
    super.onPreExecute();
  }
}
