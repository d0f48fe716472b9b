/*
 * Remote-controls a presentation running on a server, over TCP on Wi-Fi or over Bluetooth RFCOMM,
 * by queueing short text commands and showing page previews. startAsyncTasks reads the preferences
 * to pick the connection type and resolve a server, then starts SocketTask and CommandTask on the
 * thread pool or starts a multicast discovery thread. The static helpers openSocket and
 * openPicSocket fill the shared reader, writer, picInput and picWriter fields for helper classes
 * that are built with this activity. SendPptCommand only appends to commandQueue. closeSocket
 * clears the queue and tears down the command connection, and it runs before every restart of
 * startAsyncTasks.
 */
package com.bradevex.remotepresenter;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradevex.remotepresenter.net.MulticastReceiver;
import com.bradevex.remotepresenter.util.DeviceUtils;
import com.bradevex.remotepresenter.util.Flags;
import com.bradevex.remotepresenter.util.ImageAdapter;
import com.bradevex.remotepresenter.util.BradevexGallery;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class RemotePresenter extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
		GestureDetector.OnGestureListener {
	/**
	 * Fields without the private modifier are package-visible so that the listener, task and
	 * handler classes built with this activity can read and change them.
	 */
	SharedPreferences prefs = null;
    Vibrator vibrator = null;
	private PowerManager.WakeLock wakeLock = null;
	BluetoothAdapter btAdapter = null;
	private WifiManager wifiManager = null;
	Socket socket = null;
	BluetoothSocket btSocket = null;
	Thread multicastThread = null;
	MulticastReceiver multicastReceiver = null;
	/**
	 * Set true by openSocket once a stream is open, and cleared by closeSocket, markDisconnected
	 * and failed attempts. SendPptCommand restarts the connection whenever this is false.
	 */
	boolean connected = false;
	BufferedReader reader = null;
	PrintWriter writer = null;
	SocketTask socketTask = null;
	CommandTask commandTask = null;
	MulticastTask multicastTask = null;
	/**
	 * 2 selects Bluetooth. Any other value, including the default 1, takes the TCP branch in
	 * openSocket and startAsyncTasks.
	 */
	int connectionType = 1;
	String serverIp = "";
	/**
	 * 0 means no port is configured, and openSocket then returns without trying.
	 */
	int serverPort = 0;
	String btServerName = "";
	String btServerAddress = "";
	Socket picSocket = null;
	BluetoothSocket picBtSocket = null;
	boolean picConnected = false;
	InputStream picInput = null;
	PrintWriter picWriter = null;
	PicSocketTask picWorker = null;
	/**
	 * Used only by the TCP branch of openPicSocket, where 0 makes it return at once.
	 */
	int picPort = 0;
	int picCount = 0;
	long elapsedSeconds = 0;
	Timer timer = null;
	TimerTask timerTask = null;
	/**
	 * Pages are 1-based, so page n's preview path sits at pagePaths index n - 1.
	 */
	int currentPage = 1;
	int pageCount = 0;
	/**
	 * Raw list of preview file paths, one per page. initGotoPageDialog seeds it with ten
	 * placeholder paths ending in noimage.png.
	 */
	List pagePaths = null;
	ImageAdapter pagePreviewAdapter = null;
	ImageAdapter mainAdapter = null;
	String infoText = "";
	int noteLineCount = 0;
	Button serverStatusButton = null;
	private Button aboutButton = null;
	private TextView serverInfoText = null;
	TextView timerText = null;
	Button playButton = null;
	Button stopButton = null;
	ImageView previousImage = null;
	ImageView nextImage = null;
	private Button compactModeButton = null;
	private Button noteButton = null;
	private Button gotoFirstButton = null;
	private Button gotoPageButton = null;
	private Button gotoLastButton = null;
	Button blackModeButton = null;
	LinearLayout pptInfoLayout = null;
	private LinearLayout extraButtonsLayout = null;
	TextView fileNameText = null;
	TextView pageInfoText = null;
	BradevexGallery mainGallery = null;
	boolean mainPreviewReady = false;
	Dialog gotoPageDialog = null;
	Gallery pagePreviewGallery = null;
	TextView gotoPageTip = null;
	Dialog noteDialog = null;
	TextView noteText = null;
	TextView noteTipText = null;
	Dialog debugDialog = null;
	TextView debugResponseText = null;
	Dialog compactDialog = null;
	ImageView compactImage = null;
	TextView compactTimerText = null;
	TextView compactPageInfoText = null;
	TextView compactNoteText = null;
	Button compactPreviousButton = null;
	Button compactNextButton = null;
	Button compactPlayButton = null;
	Button compactStopButton = null;
	private GestureDetector gestureDetector = null;
	/**
	 * Raw list of pending command strings, appended by SendPptCommand and emptied by closeSocket.
	 */
	List commandQueue = null;
	/**
	 * One instance serves both the main and the compact play buttons, so both behave the same.
	 */
	private View.OnClickListener playClickListener = new PlayClickListener(this);
	/**
	 * Started on a fresh thread when no server is configured, and on the Refresh menu item.
	 */
	Runnable multicastRunnable = new MulticastReceiveTask(this);
	/**
	 * openSocket posts what=1000, obj=1 here after a successful connect, so the UI reacts on the
	 * handler's thread rather than the socket thread.
	 */
	Handler messageHandler = new ResponseHandler(this);
	
	// shows the note dialog unless the compact mode dialog is showing
	static void showNoteDialog(RemotePresenter presenter) {
		// Keeps the note dialog from opening on top of the full-screen compact dialog.
		if (presenter.noteDialog != null && !presenter.compactDialog.isShowing()) {
			presenter.noteDialog.show();
		}
	}
	
	/**
	 * Releases the picture connection only. Each stream or socket is closed and nulled so
	 * openPicSocket can start fresh, and the command connection is left alone.
	 */
	static void closePicSocket(RemotePresenter presenter) {
		try {
			if (presenter.picBtSocket != null) {
				presenter.picBtSocket.close();
				presenter.picBtSocket = null;
			}
			if (presenter.picInput != null) {
				presenter.picInput.close();
				presenter.picInput = null;
			}
			if (presenter.picWriter != null) {
				presenter.picWriter.close();
				presenter.picWriter = null;
			}
			if (presenter.picSocket != null && !presenter.picSocket.isClosed()) {
				presenter.picSocket.close();
				presenter.picSocket = null;
			}
			presenter.picConnected = false;
		}
		catch (Exception ex) {
			Log.e("RemotePresenter", "ClosePicSocket():e=" + ex.toString());
		}
	}
	
	/**
	 * Tries to connect until connected is true or three attempts have failed. Each caught
	 * exception counts as one failure: with two failures and then a success, the loop ends after
	 * the third attempt with connected true. A disabled Bluetooth adapter, an empty server IP or a
	 * zero port returns at once without counting an attempt.
	 */
	static void openSocket(RemotePresenter presenter) {
		Log.i("RemotePresenter", "OpenSocket()");
		// try up to three times
		int retries = 3;
		while (retries != 0 && !presenter.connected) {
			try {
				InputStream inputStream;
				OutputStream outputStream;
				if (presenter.connectionType == 2) {
					if (presenter.btAdapter == null || !presenter.btAdapter.isEnabled()) {
						return;
					}
					// Uses the standard Serial Port Profile UUID on the saved device address.
					presenter.btSocket = presenter.btAdapter.getRemoteDevice(presenter.btServerAddress)
							.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
					presenter.btSocket.connect();
					inputStream = presenter.btSocket.getInputStream();
					outputStream = presenter.btSocket.getOutputStream();
				}
				else {
					if (presenter.serverIp.length() == 0 || presenter.serverPort == 0) {
						return;
					}
					presenter.socket = new Socket();
					InetSocketAddress address = new InetSocketAddress(presenter.serverIp, presenter.serverPort);
					// Waits up to 5000 ms for the connect. The 1000 ms read timeout on the next
					// line makes a blocked read throw SocketTimeoutException instead of waiting
					// forever.
					presenter.socket.connect(address, 5000);
					presenter.socket.setSoTimeout(1000);
					inputStream = presenter.socket.getInputStream();
					outputStream = presenter.socket.getOutputStream();
				}
				presenter.connected = true;
				// Tells the UI thread the command link is up.
				Message message = new Message();
				message.what = 1000;
				message.obj = 1;
				presenter.messageHandler.sendMessage(message);
				if (inputStream != null && outputStream != null) {
					// Server text is decoded as GBK. The writer auto-flushes, so each println goes
					// out at once.
					presenter.reader = new BufferedReader(new InputStreamReader(inputStream, "GBK"));
					presenter.writer = new PrintWriter(outputStream, true);
				}
			}
			catch (SocketException ex) {
				presenter.connected = false;
				Log.e("RemotePresenter", "OpenSocket: SocketException: e=" + ex.toString());
				retries--;
			}
			catch (UnknownHostException ex) {
				presenter.connected = false;
				Log.e("RemotePresenter", "OpenSocket: UnknownHostException: e=" + ex.toString());
				retries--;
			}
			catch (IOException ex) {
				presenter.connected = false;
				Log.e("RemotePresenter", "OpenSocket: IOException: e=" + ex.toString());
				retries--;
			}
			catch (Exception ex) {
				presenter.connected = false;
				Log.e("RemotePresenter", "OpenSocket: Exception: e=" + ex.toString());
				retries--;
			}
		}
	}
	
	/**
	 * Lets helper classes drop the flag so the next SendPptCommand tears down and reconnects.
	 */
	static void markDisconnected(RemotePresenter presenter) {
		presenter.connected = false;
	}
	
	/**
	 * Same three-attempt pattern as openSocket, but for the separate picture channel. picInput is
	 * kept as a raw byte stream rather than a reader, and no handler message is sent.
	 */
	static void openPicSocket(RemotePresenter presenter) {
		Log.i("RemotePresenter", "OpenPicSocket()");
		// try up to three times
		int retries = 3;
		while (retries != 0 && !presenter.picConnected) {
			try {
				if (presenter.connectionType == 2) {
					if (presenter.btAdapter == null || !presenter.btAdapter.isEnabled()) {
						return;
					}
					presenter.picBtSocket = presenter.btAdapter.getRemoteDevice(presenter.btServerAddress)
							.createRfcommSocketToServiceRecord(UUID.fromString("00001102-0000-1000-8000-00805F9B34FB"));
					presenter.picBtSocket.connect();
					presenter.picInput = presenter.picBtSocket.getInputStream();
					presenter.picWriter = new PrintWriter(presenter.picBtSocket.getOutputStream(), true);
				}
				else {
					if (presenter.serverIp.length() == 0 || presenter.picPort == 0) {
						return;
					}
					presenter.picSocket = new Socket();
					InetSocketAddress address = new InetSocketAddress(presenter.serverIp, presenter.picPort);
					presenter.picSocket.connect(address, 5000);
					// 30000 ms read timeout, much longer than the command socket's 1000 ms.
					presenter.picSocket.setSoTimeout(30000);
					presenter.picInput = presenter.picSocket.getInputStream();
					presenter.picWriter = new PrintWriter(presenter.picSocket.getOutputStream(), true);
				}
				presenter.picConnected = true;
			}
			catch (SocketException ex) {
				presenter.picConnected = false;
				retries--;
				Log.e("RemotePresenter", "OpenPicSocket: SocketException: e=" + ex.toString());
			}
			catch (UnknownHostException ex) {
				presenter.picConnected = false;
				retries--;
				Log.e("RemotePresenter", "OpenPicSocket: UnknownHostException: e=" + ex.toString());
			}
			catch (IOException ex) {
				presenter.picConnected = false;
				retries--;
				Log.e("RemotePresenter", "OpenPicSocket: IOException: e=" + ex.toString());
			}
			catch (Exception ex) {
				presenter.picConnected = false;
				retries--;
				Log.e("RemotePresenter", "OpenPicSocket: Exception: e=" + ex.toString());
			}
		}
	}
	
	static void showDebugDialog(RemotePresenter presenter) {
		if (presenter.debugDialog != null) {
			presenter.debugDialog.show();
		}
	}
	
	static void showCompactDialog(RemotePresenter presenter) {
		if (presenter.compactDialog != null) {
			presenter.compactDialog.show();
		}
	}
	
	/**
	 * Fills the dialog views from the current state. For example, currentPage 3 and pageCount 12
	 * show "3/12" with the seek bar at 3 of 12. gotoPageDialog and its views must already exist,
	 * which initGotoPageDialog ensures.
	 */
	static void showGotoPageDialog(RemotePresenter presenter) {
		presenter.gotoPageDialog.show();
		TextView pageNumberText = (TextView) presenter.gotoPageDialog.findViewById(R.id.txtPageNumber);
		SeekBar pageSeekBar = (SeekBar) presenter.gotoPageDialog.findViewById(R.id.sbGotoPage);
		pageNumberText.setText(presenter.currentPage + "/" + presenter.pageCount);
		pageSeekBar.setMax(presenter.pageCount);
		pageSeekBar.setProgress(presenter.currentPage);
		// With no pages reported, the tip explains that no presentation was found.
		if (presenter.pageCount <= 0) {
			presenter.gotoPageTip.setText(R.string.INFO_NO_PPT_FOUND);
		}
	}
	
	/**
	 * Queues a command, first restarting the whole connection if it is down. closeSocket empties
	 * the queue before the add, so older pending commands are dropped but this one is kept and
	 * waits for the new tasks.
	 */
	final void SendPptCommand(String cmd) {
		try {
			if (!connected) {
				closeSocket();
				startAsyncTasks();
			}
			commandQueue.add(cmd);
			Log.i("RemotePresenter", "RemotePresenter::SendPptCommand(): " + commandQueue.get(commandQueue.size() - 1));
			// Commands starting with "C" are sent silently. Others, such as "N" and "P" from the
			// volume keys, give haptic feedback.
			if (!cmd.startsWith("C")) vibrate();
		}
		catch (Exception ex) {
			Log.e("RemotePresenter", "SendPptCommand():e=" + ex.toString());
		}
	}
	
	/**
	 * Copies an asset into the app's files directory once. An existing file is never overwritten,
	 * and errors are only logged.
	 */
	final void CopyAssetFile(String filename, String path){
		try	{
			String fullPath = this.getFilesDir().getAbsolutePath() + "/" + path;
			File file = new File(fullPath);
			if (!file.exists()) {
				// copy the file from the assets folder if it does not exist yet
				InputStream is = getAssets().open(filename);
				FileOutputStream fos = new FileOutputStream(fullPath);
				// Copies in 1024-byte chunks until read returns -1.
				byte[] buffer = new byte[1024];
				int nLen = 0;
				while ((nLen = is.read(buffer)) != -1) {
					fos.write(buffer, 0, nLen);
				}
				fos.flush();
				is.close();
				fos.close();
			}
		}
		catch (Exception ex) {
			Log.e("RemotePresenter", "CopyAssetFile():e=" + ex.toString());
		}
	}
	
	static void markMainPreviewReady(RemotePresenter presenter) {
		presenter.mainPreviewReady = true;
	}
	
	/**
	 * Decides between connecting and discovering. Connecting starts SocketTask and CommandTask,
	 * discovery starts the multicast thread, and when neither applies (Bluetooth off, no Wi-Fi
	 * address, a saved Bluetooth name not among the bonded devices) only an explanation is shown.
	 * A non-numeric port preference throws, is caught and logged, and nothing is started.
	 */
	final void startAsyncTasks() {
		try {
			boolean connect = false;
			boolean multicast = false;
			boolean ready = false;
			if (prefs != null) {
				connectionType = Integer.parseInt(prefs.getString("connection_type_value", "1"));
			}
			// Bluetooth path: no saved name leads to discovery, a name without an address leads to
			// a search of the bonded devices, and a saved name and address lead to a direct
			// connect.
			if (connectionType == 2) {
				if (btAdapter != null && btAdapter.isEnabled()) {
					btServerName = prefs.getString("bt_server_name", "");
					btServerAddress = prefs.getString("bt_server_address", "");
					if (btServerName.length() == 0) {
						//no bluetooth server set
						serverInfoText.setText(R.string.INFO_NO_BLUETOOTH_SERVER);
						// With no server configured, discovery runs through multicastRunnable
						// instead of connecting.
						multicast = true;
					}
					else if (btServerAddress.length() == 0) {
						//bluetooth server name saved but address not saved
						ready = false;
						// Matches the saved name case-insensitively, then saves the device's own
						// spelling and address so later starts skip this search.
						Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
						// If there are paired devices
						if (pairedDevices.size() > 0) {
							// Loop through paired devices
							for (BluetoothDevice device : pairedDevices) {
								String name = device.getName();
								if (name.equalsIgnoreCase(btServerName)) {
									btServerName = name;
									btServerAddress = device.getAddress();
									ready = true;
									serverInfoText.setText(btServerName);
									//save and reuse 
									SharedPreferences.Editor edit = prefs.edit();
									edit.putString("bt_server_name", btServerName);
									edit.putString("bt_server_address", btServerAddress);
									edit.commit();
									break;
								}
							}
						}
						if (!ready) {
							serverInfoText.setText(R.string.INFO_NO_BLUETOOTH_DEVICE_FOUND);
							serverInfoText.append(btServerName);
						}
						else {
							connect = true;
						}
					}
					else {
						//bluetooth server name and address are already saved
						serverInfoText.setText(btServerName);
						connect = true;
					}
				}
				else {
					serverInfoText.setText(R.string.INFO_NO_BLUETOOTH);
				}
			}
			else {
				// TCP path: Wi-Fi must be on with a non-zero local IP before the server settings
				// are read. If wifiManager is null, ready stays false and nothing starts.
				ready = false;
				if (wifiManager != null) {
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
					if (!wifiManager.isWifiEnabled() || ipAddress == 0) {
						serverInfoText.setText(R.string.INFO_NO_CLIENT_IP);
					}
					else {
						ready = true;
					}
				}
				if (ready) {
					serverIp = prefs.getString("server_ip", "");
					serverPort = Integer.parseInt(prefs.getString("server_port", "63729"));
					if (serverIp.length() == 0 || serverIp.equals("0.0.0.0")) {
						serverInfoText.setText(R.string.INFO_NO_SERVER_IP);
						multicast = true;
					}
					else if (serverPort == 0) {
						serverInfoText.setText(R.string.INFO_NO_SERVER_PORT);
						multicast = true;
					}
					else {
						serverInfoText.setText(serverIp + ":" + serverPort);
						connect = true;
					}
				}
			}
			if (Flags.debug) serverInfoText.append(" (Debug Version)");
			if (connect) {
				// Each task gets a single argument: "a" for the socket task, "b" for the command
				// task.
				socketTask = new SocketTask(this);
				// THREAD_POOL_EXECUTOR lets the two tasks run at the same time instead of waiting
				// for each other on the default serial executor.
				socketTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"a"});
				commandTask = new CommandTask(this);
				commandTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"b"});
			}
			else if (multicast) {
				multicastThread = new Thread(multicastRunnable);
				multicastThread.start();
			}
		}
		catch (Exception ex) {
			Log.e("RemotePresenter", "StartAsyncTasks():e=" + ex.toString());
		}
	}

	/**
	 * Tears down the command connection and discovery. It marks the status dot red, drops queued
	 * commands, interrupts the multicast thread, closes its receiver and cancels both tasks with
	 * interruption. It then closes the Bluetooth socket, the streams and the TCP socket, nulling
	 * each. The picture connection is left to closePicSocket.
	 */
	final void closeSocket() {
		try {
			serverStatusButton.setBackgroundResource(R.drawable.dot_red);
			commandQueue.clear();
			if (multicastThread != null) {
				multicastThread.interrupt();
				multicastThread = null;
			}
			if (multicastReceiver != null) {
				multicastReceiver.close();
				multicastReceiver = null;
			}
			if (socketTask != null) {
				socketTask.cancel(true);
			}
			if (commandTask != null) {
				commandTask.cancel(true);
			}
			if (btSocket != null) {
				btSocket.close();
				btSocket = null;
			}
			if (reader != null) {
				reader.close();
				reader = null;
			}
			if (writer != null) {
				writer.close();
				writer = null;
			}
			if (socket != null) {
				if (!socket.isClosed()) {
					socket.close();
				}
				socket = null;
			}
			connected = false;
		}
		catch (Exception ex) {
			Log.e("RemotePresenter", "CloseSocket():e=" + ex.toString());
		}
	}
	
	/**
	 * Builds the go-to-page dialog once. The ten placeholder entries give the preview gallery
	 * items to show before real previews arrive. The asset is copied first so each placeholder
	 * path points at an existing file.
	 */
	private void initGotoPageDialog() {
		// Prepare the dialog box
		gotoPageDialog = new Dialog(this);
		gotoPageDialog.setContentView(R.layout.gotopagedialog);
		gotoPageDialog.setTitle(R.string.Ppt_GotoPage);
		gotoPageDialog.setCancelable(true);
		gotoPageDialog.setCanceledOnTouchOutside(true);
		//controls
		TextView pageNumberText = (TextView) gotoPageDialog.findViewById(R.id.txtPageNumber);
		SeekBar pageSeekBar = (SeekBar) gotoPageDialog.findViewById(R.id.sbGotoPage);
		pagePreviewGallery = (Gallery) gotoPageDialog.findViewById(R.id.gPagePreview);
		pagePaths = new ArrayList();
		pagePreviewAdapter = new ImageAdapter(this, pagePaths);
		pagePreviewGallery.setAdapter(pagePreviewAdapter);
		CopyAssetFile("noimage.png", "noimage.png");
		String fullPath = RemotePresenter.this.getFilesDir().getAbsolutePath();
		for (int i = 0; i < 10; i++) {
			pagePaths.add(fullPath + "/noimage.png");
		}
		pagePreviewAdapter.notifyDataSetChanged();
		gotoPageTip = (TextView) gotoPageDialog.findViewById(R.id.txtGotoPageTip);
		pageSeekBar.setOnSeekBarChangeListener(new PageSeekBarListener(this, pageNumberText));
		pagePreviewGallery.setOnItemClickListener(new GotoPageItemClickListener(this, pageSeekBar, pageNumberText));
		Button okButton = (Button) gotoPageDialog.findViewById(R.id.btnGotoPageOK);
		Button cancelButton = (Button) gotoPageDialog.findViewById(R.id.btnGotoPageCancel);
		okButton.setOnClickListener(new GotoPageConfirmListener(this));
		cancelButton.setOnClickListener(new GotoPageCancelListener(this));
	}
	
	/**
	 * Shows the current page's preview in compact mode, scaled to the screen width but capped at
	 * half the screen height. For example, a 1000x1000 bitmap on a 720x1280 screen gets scale
	 * 0.72, but 720 > 640, so the scale becomes 640/1000 = 0.64 and the image is 640x640.
	 */
	final void displayCompactImage() {
		try {
			if (compactImage == null) return;
			// This needs currentPage >= 1 and at least currentPage entries in pagePaths.
			if (currentPage > 0 && pagePaths.size() >= currentPage) {
				Bitmap bitmap = BitmapFactory.decodeFile((String) pagePaths.get(currentPage - 1));
				if (bitmap != null) {
					int bw = bitmap.getWidth();
					int bh = bitmap.getHeight();
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int dw = dm.widthPixels;
					int dh = dm.heightPixels;
					// fit the width, but use at most half of the screen height
					float scale = (float) dw / bw;
					// dh / 2 is integer division, done before converting to float.
					if ((int) (bh * scale) > dh / 2) scale = (float) (dh / 2) / bh;
					Matrix m = new Matrix();
					m.postScale(scale, scale);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bw, bh, m, true);
					compactImage.setImageBitmap(bitmap);
				}
			}
		}
		catch (Exception ex) {
			Log.e("RemotePresenter", "DisplayCompactImage():e=" + ex.toString());
		}
	}
    
    /**
     * A 40 ms pulse, on by default. When prefs is null, vibration counts as enabled.
     */
    final void vibrate() {
    	boolean ring = prefs == null ? true : prefs.getBoolean("set_vibrator", true);
		if (vibrator != null && ring) {
			vibrator.vibrate(40L);
		}
    }
	
	// shows the preview of the previous page, or the default image
	static void updatePreviousImage(RemotePresenter presenter) {
		Bitmap bitmap = null;
		// The previous page of page n is at index n - 2, so currentPage 3 reads index 1 (page 2).
		// Placeholder paths are not loaded, and the default arrow is shown instead.
		if (presenter.currentPage > 1 && presenter.pagePaths.size() > presenter.currentPage - 2) {
			String path = (String) presenter.pagePaths.get(presenter.currentPage - 2);
			if (!path.endsWith("noimage.png")) bitmap = DeviceUtils.loadBitmap(path);
		}
		if (bitmap != null) {
			presenter.previousImage.setImageBitmap(bitmap);
		}
		else {
			presenter.previousImage.setImageResource(R.drawable.previous);
		}
	}
	
	// shows the preview of the next page, or the default image
	static void updateNextImage(RemotePresenter presenter) {
		Bitmap bitmap = null;
		// The next page of page n is at index n, so currentPage 3 with pageCount 5 reads index 3
		// (page 4). The last page always gets the default arrow.
		if (presenter.currentPage < presenter.pageCount && presenter.pagePaths.size() > presenter.currentPage) {
			String path = (String) presenter.pagePaths.get(presenter.currentPage);
			if (!path.endsWith("noimage.png")) bitmap = DeviceUtils.loadBitmap(path);
		}
		if (bitmap != null) {
			presenter.nextImage.setImageBitmap(bitmap);
		}
		else {
			presenter.nextImage.setImageResource(R.drawable.next);
		}
	}
    
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
    	int action = event.getAction();
		// Both volume keys are consumed on down and up so the system volume never changes. The
		// command is sent only on ACTION_DOWN, so one press sends one "N" or "P".
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// Back on key down opens the exit confirmation. Back on key up falls through to the
			// default handling.
			if (action == KeyEvent.ACTION_DOWN) {
				showExitDialog();
				return true;
			}
			return super.dispatchKeyEvent(event);
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_DOWN) SendPptCommand("N");
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_DOWN) SendPptCommand("P");
			return true;
		default:
			return super.dispatchKeyEvent(event);
		}
	}
	
	/**
	 * Request code 1 is the Setting activity started from the options menu. Bluetooth always
	 * restarts, because its name and address are not compared. TCP restarts only when the type, IP
	 * or port changed: a port change from 63729 to 63730 restarts, while the same values keep the
	 * live connection.
	 */
	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		// if setting is changed, restart async tasks
		if (reqCode == 1 && resCode == RESULT_OK && prefs != null) {
			boolean restart = false;
			int newConnectionType = Integer.parseInt(prefs.getString("connection_type_value", "1"));
			if (connectionType != newConnectionType || newConnectionType == 2) restart = true;
			else {
				String newServerIp = prefs.getString("server_ip", "");
				int newServerPort = Integer.parseInt(prefs.getString("server_port", "63729"));
				if (!serverIp.equals(newServerIp) || serverPort != newServerPort) restart = true;
			}
			if (restart) {
				closeSocket();
				startAsyncTasks();
			}
		}
	}
	
	/**
	 * Setup order matters. commandQueue and serverInfoText must exist before startAsyncTasks,
	 * which writes to both, and the dialogs are built before any listener can open them. The outer
	 * catch means an early failure skips all later setup.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i("RemotePresenter", "RemotePresenter::onCreate()");
		try {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.main_v2);
	        
	        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        if (prefs != null) prefs.registerOnSharedPreferenceChangeListener(this);  
	        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			gestureDetector = new GestureDetector(this);
	        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	        // Keeps the screen bright while held. ON_AFTER_RELEASE keeps it on a little longer
	        // after release.
	        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "RemotePresenter");
	        btAdapter = BluetoothAdapter.getDefaultAdapter();
			wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			commandQueue = new ArrayList();
			serverStatusButton = (Button) findViewById(R.id.btnServerStatus);
			serverStatusButton.setBackgroundResource(R.drawable.dot_red);
			serverStatusButton.setOnClickListener(new SettingClickListener(this));
			serverInfoText = (TextView) findViewById(R.id.txtServerInfo);
			timerText = (TextView) findViewById(R.id.txtTimer);
			timerText.setText("00:00:00");
			// Light gray while the timer is idle.
			timerText.setTextColor(Color.LTGRAY);
			pptInfoLayout = (LinearLayout) findViewById(R.id.llPptInfo);
			fileNameText = (TextView) findViewById(R.id.txtFileName);
			pageInfoText = (TextView) findViewById(R.id.txtPageInfo);
			extraButtonsLayout = (LinearLayout) findViewById(R.id.llExtraButtons);
			extraButtonsLayout.setVisibility(View.VISIBLE);
			if (Flags.debug) {
				fileNameText.setText("debug.ppt");
				pageInfoText.setText("0/100");
			}
			else pptInfoLayout.setVisibility(View.GONE);
			if (Flags.debug) {
				// Prepare the debug dialog
				try {
					debugDialog = new Dialog(this);
					debugDialog.setContentView(R.layout.debugdialog);
					debugDialog.setTitle(R.string.Ppt_Debug);
					debugDialog.setCancelable(true);
					debugDialog.setCanceledOnTouchOutside(true);
					//controls
					debugResponseText = (TextView) debugDialog.findViewById(R.id.txtResponse);
					debugResponseText.setMovementMethod(ScrollingMovementMethod.getInstance());
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int width = dm.widthPixels;
					int height = dm.heightPixels;
					float density = dm.density;
					int densityDpi = dm.densityDpi;
					// Converts pixels to dip as 160 * px / dpi: 1080 px at 480 dpi gives 360 dip.
					String info = "Display info: " + "\n"
									+ "width: " + width + "px, " + "height: " + height + "px" + "\n"
									+ "density: " + density + ", DPI: " + densityDpi + "\n"
									+ "width dip: " + 160 * width / densityDpi + "dip, "
									+ "height dip: " + 160 * height / densityDpi + "dip";
					debugResponseText.setText(info + "\n");
				}
				catch (Exception ex) {
					Log.e("RemotePresenter", "InitDebugDialog():e=" + ex.toString());
				}
			}
			// Prepare the goto page dialog
			initGotoPageDialog();
			// Prepare the note dialog
			noteDialog = new Dialog(this);
			noteDialog.setContentView(R.layout.notedialog);
			noteDialog.setTitle(R.string.Ppt_Note);
			noteDialog.setCancelable(true);
			noteDialog.setCanceledOnTouchOutside(true);
			noteDialog.setOnKeyListener(new NoteVolumeKeyListener(this));
			//controls
			noteText = (TextView) noteDialog.findViewById(R.id.txtNote);
			noteText.setMovementMethod(ScrollingMovementMethod.getInstance());
			noteTipText = (TextView) noteDialog.findViewById(R.id.txtNoteTip);
			// Edition 1 gets a different note tip and, further down, no ad.
			if (((RemotePresenterApp)this.getApplication()).getEdition() == 1)
				noteTipText.setText(R.string.INFO_NOTE_EMPTY);
			else
				noteTipText.setText(R.string.INFO_NOTE_TIP);
			startAsyncTasks();
			aboutButton = (Button) findViewById(R.id.btnAbout);
			aboutButton.setOnClickListener(new AboutClickListener(this));
			playButton = (Button) findViewById(R.id.btnPlay);
			playButton.setVisibility(View.VISIBLE);
			playButton.setOnClickListener(playClickListener);
			stopButton = (Button) findViewById(R.id.btnStop);
			stopButton.setVisibility(View.GONE);
			stopButton.setOnClickListener(new StopClickListener(this));
			previousImage = (ImageView) findViewById(R.id.btnPrevious);
			previousImage.setVisibility(View.GONE);
			previousImage.setOnClickListener(new PreviousClickListener(this));
			nextImage = (ImageView) findViewById(R.id.btnNext);
			nextImage.setVisibility(View.GONE);
			nextImage.setOnClickListener(new NextClickListener(this));
			compactModeButton = (Button) findViewById(R.id.btnCompactMode);
			compactModeButton.setOnClickListener(new CompactModeClickListener(this));
			noteButton = (Button) findViewById(R.id.btnNote);
			noteButton.setOnClickListener(new NoteClickListener(this));
			gotoFirstButton = (Button) findViewById(R.id.btnGotoFirst);
			gotoFirstButton.setOnClickListener(new FirstPageClickListener(this));
			gotoPageButton = (Button) findViewById(R.id.btnGotoPage);
			gotoPageButton.setOnClickListener(new GotoPageClickListener(this));
			gotoLastButton = (Button) findViewById(R.id.btnGotoLast);
			gotoLastButton.setOnClickListener(new LastPageClickListener(this));
			blackModeButton = (Button) findViewById(R.id.btnBlackMode);
			blackModeButton.setVisibility(View.GONE);
			blackModeButton.setOnClickListener(new BlackScreenClickListener(this));
			if (((RemotePresenterApp)this.getApplication()).getEdition() != 1) showAd();
			mainGallery = (BradevexGallery) findViewById(R.id.gMainPreview);
			mainGallery.setSizeChangedListener(new MainGalleryResizeListener(this));
			mainGallery.setOnItemSelectedListener(new GalleryItemSelectedListener(this));
			mainGallery.setOnItemClickListener(new MainGalleryItemClickListener(this));
			mainGallery.setFlingListener(new MainGalleryFlingListener(this));
			mainGallery.setLongPressListener(new MainGalleryLongPressListener(this));
			try {
				// Prepare the compact mode dialog
				compactDialog = new Dialog(this, R.style.Dialog_Fullscreen);
				compactDialog.setContentView(R.layout.compactmodedialog);
				compactDialog.setCancelable(true);
				
				//controls
				compactImage = (ImageView) compactDialog.findViewById(R.id.isCompactImage);
				// Called right after creation, when pagePaths holds only placeholders, so the
				// first image shown is noimage.png for page 1.
				displayCompactImage();
				compactImage.setOnTouchListener(new CompactTouchListener(this));
				compactTimerText = (TextView) compactDialog.findViewById(R.id.txtCompactTimer);
				compactTimerText.setText("00:00:00");
				compactTimerText.setTextColor(Color.LTGRAY);
				compactPageInfoText = (TextView) compactDialog.findViewById(R.id.txtCompactPageInfo);
				compactNoteText = (TextView) compactDialog.findViewById(R.id.txtCompactNote);
				compactNoteText.setMovementMethod(ScrollingMovementMethod.getInstance());
				compactPreviousButton = (Button) compactDialog.findViewById(R.id.btnCompactPrevious);
				compactPreviousButton.setVisibility(View.GONE);
				compactPreviousButton.setOnClickListener(new CommandPClickListener(this));
				compactNextButton = (Button) compactDialog.findViewById(R.id.btnCompactNext);
				compactNextButton.setVisibility(View.GONE);
				compactNextButton.setOnClickListener(new CommandNClickListener(this));
				compactPlayButton = (Button) compactDialog.findViewById(R.id.btnCompactPlay);
				compactPlayButton.setVisibility(View.VISIBLE);
				compactPlayButton.setOnClickListener(playClickListener);
				compactStopButton = (Button) compactDialog.findViewById(R.id.btnCompactStop);
				compactStopButton.setVisibility(View.GONE);
				compactStopButton.setOnClickListener(new CommandSClickListener(this));
			}
			catch (Exception ex) {
				Log.e("RemotePresenter", "InitCompactModeDialog():e=" + ex.toString());
			}
			// Routes key presses to VolumeKeyListener while the compact dialog has focus, since
			// dispatchKeyEvent here does not see them then.
			compactDialog.setOnKeyListener(new VolumeKeyListener(this));
		} 
		catch (Exception ex) {
			Log.e("RemotePresenter", "RemotePresenter::onCreate():e=" + ex.toString());
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.menu, menu);
		return true;
	}
	
	/**
	 * Stops receiving preference callbacks and shuts down the command connection and discovery.
	 */
	@Override
	protected void onDestroy() {
		Log.i("RemotePresenter", "RemotePresenter::onDestroy()");
		super.onDestroy();
		try {
			if (prefs != null) {
				prefs.unregisterOnSharedPreferenceChangeListener(this);
			}
			closeSocket();
		}
		catch (Exception ex) {
			Log.e("RemotePresenter", "RemotePresenter::onDestroy():e=" + ex.toString());
		}
	}

	/**
	 * Gesture callbacks only log, except onFling, which reports the fling as handled.
	 */
	@Override
	public boolean onDown(MotionEvent arg0) {
		Log.i("RemotePresenter", "onDown()");
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.i("RemotePresenter", "onFling()");
		return true;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
		Log.i("RemotePresenter", "onLongPress()");
	}
	
	/**
	 * Refresh forces multicast discovery whatever the settings say. Setting uses request code 1,
	 * which onActivityResult checks. Every branch returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.Refresh:
			closeSocket();
			multicastThread = new Thread(multicastRunnable);
			multicastThread.start();
			break;
		case R.id.Setting:
			Intent settingIntent = new Intent().setClass(this, Setting.class);
			startActivityForResult(settingIntent, 1);
			break;
		case R.id.Feedback:
			Intent feedbackIntent = new Intent().setClass(this, Feedback.class);
			startActivity(feedbackIntent);
			break;
		case R.id.About:
			Intent aboutIntent = new Intent().setClass(this, About.class);
			startActivity(aboutIntent);
			break;
		case R.id.Exit:
			showExitDialog();
			break;
		}
		return false;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		
	}

	/**
	 * The wake lock is held only while the activity is in the foreground, acquired in onResume and
	 * released here.
	 */
	@Override
    protected void onPause()
    {
        super.onPause();
        if (wakeLock != null) wakeLock.release();
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (wakeLock != null) wakeLock.acquire();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.i("RemotePresenter", "onScroll()");
		return false;
	}

	/**
	 * Every branch returns without acting. Connection changes are handled after the Setting
	 * activity returns, in onActivityResult.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		try {
			Log.i("RemotePresenter", "onSharedPreferenceChanged(): " + key);
			if (key.equals("position_check_interval") || key.equals("city_value") || key.equals("music_value")) return;
			else if (key.equals("alarm_loop")) return;
		}
		catch (Exception ex) {
			Log.e("RemotePresenter", "onSharedPreferenceChanged():e=" + ex.toString());
		}
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
		Log.i("RemotePresenter", "onShowPress()");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		Log.i("RemotePresenter", "onSingleTapUp()");
		return false;
	}

	@Override
	protected void onStart() {
		Log.i("RemotePresenter", "RemotePresenter::onStart()");
		super.onStart();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}

	/**
	 * Feeds touches to the detector, which calls back into this activity's gesture methods.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.i("RemotePresenter", "onTouchEvent()");
		return gestureDetector.onTouchEvent(event);
	}
}
