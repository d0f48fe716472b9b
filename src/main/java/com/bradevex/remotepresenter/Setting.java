/*
 * Preference screen for the connection. It shows summaries for connection type, preview quality,
 * server IP, port and Bluetooth name, along with this device's IP and Bluetooth name. It also
 * keeps two history lists of servers as maps with id, icon and name keys, where Bluetooth rows
 * also carry an address. Both lists load from preferences in onCreate and are written back, at
 * most ten each, when Back is pressed. The search button goes to a search listener, and the
 * thread, handler and Bluetooth receiver are all built on this activity. displayServerDialog shows
 * the list for the current connection type, and displayRemoteServers moves newly found servers to
 * its top.
 */
package com.bradevex.remotepresenter;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevex.remotepresenter.util.DeviceUtils;
import com.bradevex.remotepresenter.util.Flags;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Setting extends PreferenceActivity {
	/**
	 * Default shared preferences, set in onCreate and used again on Back to save the history; null
	 * until then.
	 */
	SharedPreferences preferences = null;
	private ListPreference connectionTypePref = null;
	EditTextPreference serverIpPref = null;
	private EditTextPreference serverPortPref = null;
	EditTextPreference btServerNamePref = null;
	private ListPreference previewQualityPref = null;
	private CheckBoxPreference noteAutoPref = null;
	private CheckBoxPreference vibratorPref = null;
	private Button searchButton = null;
	ListView serverListView = null;
	SimpleAdapter serverAdapter = null;
	BluetoothAdapter bluetoothAdapter = null;
	private TextView bluetoothNameView = null;
	/**
	 * Raw lists of HashMap rows; the dialog's SimpleAdapter reads their icon and name keys.
	 */
	List wifiServers = null;
	List bluetoothServers = null;
	/**
	 * Servers found by a search; displayRemoteServers merges them into the list for the current
	 * connection type.
	 */
	List newServers = null;
	Thread searchThread = null;
	Dialog serverDialog = null;
	TextView serverTipView = null;
	LinearLayout searchingView = null;
	ProgressBar progressBar = null;
	/**
	 * Host address of this device, or null when DeviceUtils finds no address; set only when the IP
	 * view exists.
	 */
	String localIp = "";
	/**
	 * 1 for Wi-Fi, the default, and 2 for Bluetooth, as read from connection_type_value.
	 */
	int connectionType = 1;
	private boolean searchStarted = false;
	
	private BroadcastReceiver bluetoothReceiver = new ServerBluetoothReceiver(this);
	private View.OnClickListener searchClickListener = new SearchServerClickListener(this);
	
    /**
     * Maps 2 to the second connection_type entry and every other value to the first; returns an
     * empty string if the array lookup fails.
     */
    final String getConnectionTypeName(int connectionType)
    {
    	String connectionTypeName = "";

    	try
    	{
    		//获取连接方式的下拉列表项
    		String[] items = getResources().getStringArray(R.array.connection_type);

    		if(connectionType == 2)
    		{
    			connectionTypeName = items[1];
    		}
    		else//WIFI
    		{
    			connectionTypeName = items[0];
    		}
    	}
		catch (Exception e) 
		{
			Log.e("RemotePresenter", "getConnectionTypeName: e=" + e.toString());
		}
		
		return connectionTypeName;
    }
    
    Runnable searchRunnable = new ServerSearchRunnable(this);
    
	/**
	 * Maps 3 to the third preview_quality entry, 1 to the first, and anything else, including the
	 * default 2, to the second; returns an empty string if the lookup fails.
	 */
	final String getPreviewQualityName(int quality)
    {
    	String previewQualityName = "";
    	
    	try
    	{
    		//获取预览质量的下拉列表项
    		String[] items = getResources().getStringArray(R.array.preview_quality);

    		switch(quality)
    		{
    		case 3:
    			previewQualityName = items[2];
    			break;

    		case 1:
    			previewQualityName = items[0];
    			break;

    		default:    		
    			previewQualityName = items[1];
    			break;
    		}    		
    	}
		catch (Exception e) 
		{
			Log.e("RemotePresenter", "getPreviewQualityName: e=" + e.toString());
		}    	

		return previewQualityName;
    }
	
    Handler searchHandler = new ServerSearchHandler(this);
    DialogInterface.OnDismissListener dismissListener = new ServerDialogDismissListener(this);
    AdapterView.OnItemClickListener itemClickListener = new ServerItemClickListener(this);    
    
    //显示服务器列表对话框
    final void displayServerDialog()
    {
    	try
    	{
    		// A new dialog is built on each call, and serverTipView, serverListView and
    		// serverAdapter are replaced each time; displayRemoteServers relies on them being set.
    		serverDialog = new Dialog(this);
    		serverDialog.setContentView(R.layout.serverdialog);
    		serverDialog.setTitle(R.string.Setting_Search_Server);
    		serverDialog.setCancelable(true);
    		serverDialog.setOnDismissListener(dismissListener);
    		
    		serverTipView = (TextView)serverDialog.findViewById(R.id.txtServerTip);
    		serverListView = (ListView)serverDialog.findViewById(R.id.serverlist);
    		serverListView.setOnItemClickListener(itemClickListener);
    		// Added before setAdapter, as ListView on older Android requires, so the searching
    		// view with its progress bar sits above the rows.
    		serverListView.addHeaderView(searchingView);
    		
    		List servers;
    		if(connectionType == 2)
    		{
    			// Bluetooth shows an indeterminate spinner, while Wi-Fi shows a determinate bar
    			// that starts at 0.
    			progressBar.setIndeterminate(true);
    			servers = bluetoothServers;
    		}
    		else
    		{
    			progressBar.setIndeterminate(false);
    			progressBar.setScrollBarStyle(android.R.attr.progressBarStyleHorizontal);
    			progressBar.setProgress(0);
    			servers = wifiServers;
    		}
    		
    		// The rows come from the chosen history list, which displayRemoteServers edits before
    		// calling notifyDataSetChanged.
    		serverAdapter = new SimpleAdapter(this, servers, R.layout.servers_row, new String[]{"icon", "name"}, new int[]{R.id.icon, R.id.name});
    		serverListView.setAdapter(serverAdapter);
    		
    		// An empty history shows the searching tip; otherwise the user is asked to pick a
    		// server.
    		if(servers.size() > 0)
    			serverTipView.setText(R.string.INFO_SELECT_SERVER);
    		else
    			serverTipView.setText(R.string.INFO_SEARCHING_SERVER);
    		
    		serverDialog.show();
    	}
    	catch (Exception e) 
    	{
    		Log.e("RemotePresenter", "DisplayServerDialog():e=" + e.toString());
    	}
    }
    
    //把新发现的服务器放到列表最前面
    final void displayRemoteServers()
    {
    	try
    	{
    		// Each new server drops the first old entry with the same name and is inserted at
    		// index 0, so the last new server ends up on top. For example, old [B, C] and new [A,
    		// B] give [A, B, C] after A and [B, A, C] after B.
    		if(newServers != null && newServers.size() > 0)
    		{
    			for(int i=0; i<newServers.size(); i++)
    			{
    				HashMap map = (HashMap)newServers.get(i);
    				String name = (String)map.get("name");
    				
    				//移除同名的旧服务器
    				Iterator iterator;
    				if(connectionType == 2)
    					iterator = bluetoothServers.iterator();
    				else
    					iterator = wifiServers.iterator();
    				
    				while(iterator.hasNext())
    				{
    					// Names are compared exactly, and the break stops after one match, so at
    					// most one old duplicate is removed per new server.
    					if(name.equals((String)((HashMap)iterator.next()).get("name")))
    					{
    						iterator.remove();
    						break;
    					}
    				}
    				
    				if(connectionType == 2)
    					bluetoothServers.add(0, map);
    				else
    					wifiServers.add(0, map);
    			}
    			
    			// serverAdapter must already exist from displayServerDialog; otherwise this call
    			// throws and the exception is only logged.
    			serverAdapter.notifyDataSetChanged();
    			serverTipView.setText(R.string.INFO_SELECT_SERVER);
    		}
    	}
    	catch (Exception e) 
    	{
    		Log.e("RemotePresenter", "DisplayRemoteServers():e=" + e.toString());
    	}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	//是否允许蓝牙
    	if(requestCode == 3 && resultCode == RESULT_OK)
    	{
    		if(Flags.debug)
    		{
    			Toast.makeText(this, "The Bluetooth is opened.", Toast.LENGTH_LONG).show();
    		}
    		
    		// Reached after the enable request started in onCreate with code 3; shows the adapter
    		// name once Bluetooth is on, where the layout has its view.
    		if(bluetoothNameView != null && bluetoothAdapter != null && bluetoothAdapter.isEnabled())
    		{
				String localName = bluetoothAdapter.getName();
				bluetoothNameView.setText(localName);
    		}
    	}
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
    	try 
    	{    	
			// All the steps below sit in one try, so a failure at any step is logged and the later
			// setup is left undone.
			super.onCreate(savedInstanceState);
			
			setTitle(R.string.Setting_Title);
			
			addPreferencesFromResource(R.layout.setting);
			
			//获取配置信息
			connectionTypePref = (ListPreference) findPreference("connection_type_value");
			previewQualityPref = (ListPreference) findPreference("preview_quality_value");
			serverIpPref = (EditTextPreference) findPreference("server_ip");
			serverPortPref = (EditTextPreference) findPreference("server_port");
			btServerNamePref = (EditTextPreference) findPreference("bt_server_name");
			noteAutoPref = (CheckBoxPreference) findPreference("note_auto");
			vibratorPref = (CheckBoxPreference) findPreference("set_vibrator");
			
			//精简模式，移除按钮和备注
			if(Flags.compactEdition)
			{
				//指针到首选项
				PreferenceCategory category = (PreferenceCategory)findPreference("preference");  
				
				// The compact edition drops these three and keeps the plain layout, so the search
				// button and the IP and Bluetooth views may be absent; the null checks below cover
				// that.
				category.removePreference(btServerNamePref);
				category.removePreference(noteAutoPref);
				category.removePreference(vibratorPref);
			}
			else
			{
				//设置按钮布局
				setContentView(R.layout.setting_button);
				
				// Only the setting_button layout holds the search button, so the listener is
				// attached in this branch alone.
				searchButton = (Button)findViewById(R.id.btnSearchServer);
				searchButton.setOnClickListener(searchClickListener);
			}
			
			//获取本机IP
			TextView ipView = (TextView)findViewById(R.id.txtDeviceIp);
			if(ipView!=null)
			{
				// A null address shows the offline status text instead of an IP.
				InetAddress address = DeviceUtils.getLocalIpAddress();
				localIp = address == null ? null : address.getHostAddress();
				if(localIp != null)
				{
					//设置本机IP地址
					ipView.setText(localIp);
				}
				else
				{
					ipView.setText(R.string.STATUS_WIFI_OFFLINE);
				}
			}
			
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			bluetoothNameView = (TextView)findViewById(R.id.txtBluetoothName);

			if(bluetoothNameView != null)
			{
				if(bluetoothAdapter != null && bluetoothAdapter.isEnabled())
				{
					String localName = bluetoothAdapter.getName();
					bluetoothNameView.setText(localName);
				}
				else
				{
					bluetoothNameView.setText(R.string.STATUS_BLUETOOTH_DISABLED);
				}
			}

			// Both actions go to the same receiver, and onDestroy unregisters it under the same
			// adapter check, so registering and unregistering stay paired.
			if(bluetoothAdapter != null)
			{
				//注册接收目标发现的广播
				IntentFilter foundFilter = new IntentFilter(android.bluetooth.BluetoothDevice.ACTION_FOUND);

				registerReceiver(bluetoothReceiver, foundFilter);    

				IntentFilter discoveryFilter = new IntentFilter(android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

				registerReceiver(bluetoothReceiver, discoveryFilter);
			}
			
			//创建搜索中视图
			LayoutInflater layoutInflater = (LayoutInflater)this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Inflated without a parent so it can be used as the server list's header view.
			View searching = layoutInflater.inflate(R.layout.servers_searching, null);
			searchingView = (LinearLayout)searching.findViewById(R.id.llServersSearching);			
			progressBar = (ProgressBar)searchingView.findViewById(R.id.pbSearching);			
			
			// Created empty here; the history loading below only appends to them.
			wifiServers = new ArrayList();
			bluetoothServers = new ArrayList();
			
			//获取服务器IP和端口
			preferences = PreferenceManager.getDefaultSharedPreferences(this);
			if(preferences != null)
			{
				//连接类型
				if(connectionTypePref != null)
				{
					String connectionTypeStr = "1";
					connectionTypeStr = preferences.getString("connection_type_value", connectionTypeStr);
					// The preference holds a string, so "2" parses to 2 and selects Bluetooth; any
					// other number counts as Wi-Fi.
					connectionType = Integer.parseInt(connectionTypeStr);
					connectionTypePref.setSummary(getConnectionTypeName(connectionType));
					
					//蓝牙是否允许
					if((connectionType == 2) && (bluetoothAdapter != null) && (!bluetoothAdapter.isEnabled()))
					{
						Intent requestIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(requestIntent, 3);
					}
				}
				
				//预览分辨率
				if(previewQualityPref != null)
				{
					String previewQualityStr = "2";
					previewQualityStr = preferences.getString("preview_quality_value", previewQualityStr);
					int previewQuality = Integer.parseInt(previewQualityStr);
					previewQualityPref.setSummary(getPreviewQualityName(previewQuality));
				}
				
				if(this.serverIpPref != null)
				{
					String serverIpStr = "0.0.0.0";
					serverIpStr = preferences.getString("server_ip", serverIpStr);
					serverIpPref.setSummary(serverIpStr);
				}
				
				if(this.serverPortPref != null)
				{
					// 63729 is the same default port that Splash writes when no port is saved.
					String serverPortStr = "63729";
					serverPortStr = preferences.getString("server_port", serverPortStr);
					serverPortPref.setSummary(serverPortStr);
				}
				
				if(this.btServerNamePref != null)
				{
					String btServerNameStr = "";
					btServerNameStr = preferences.getString("bt_server_name", btServerNameStr);
					btServerNamePref.setSummary(btServerNameStr);
				}

				//默认的历史服务器
				String defaultWifiServers = "";
				String defaultBluetoothServers = "";
				
				// Only the debug build seeds the history; otherwise the empty defaults leave both
				// lists empty when nothing is saved.
				if(Flags.debug)
				{
					//默认WIFI服务器信息
					defaultWifiServers = "192.168.5.161,192.168.5.163,192.168.5.168";
	    			defaultBluetoothServers = "Bluetooth_1||00:00:00:00:00:00,Bluetooth_3||00:00:00:00:00:01,Bluetooth_5||00:00:00:00:00:02";
				}

				//寻找上次的服务器
				String serversStr = preferences.getString("server_list", defaultWifiServers);
				// An empty saved string adds no rows, instead of one blank row from split.
				if (serversStr.length() > 0)
				{
					//以逗号分隔
					String[] servers = serversStr.split(",");
					// The Wi-Fi history is a comma-separated list of names; for example, "a,b"
					// gives rows with ids 0 and 1.
					for(int i=0; i<servers.length; i++)
					{
						Map map = new HashMap();
						map.put("id", i);
						map.put("icon", R.drawable.hisserver);
						map.put("name", servers[i]);
						
						wifiServers.add(map);
					}
				}
				
				//蓝牙名||蓝牙地址
				String bluetoothServersStr = preferences.getString("bt_server_list", defaultBluetoothServers);
				if (bluetoothServersStr.length() > 0)
				{
					//以逗号分隔
					String[] servers = bluetoothServersStr.split(",");
					for(int i=0; i<servers.length; i++)
					{
						Map map = new HashMap();
						map.put("id", i);
						map.put("icon", R.drawable.hisserver);
						// Each entry is split at its first "||", so "Pc||X1" gives the name "Pc"
						// and the address "X1".
						int separator = servers[i].indexOf("||");
						String name = servers[i].substring(0, separator);
						String address = servers[i].substring(separator+2);
						map.put("name", name);
						map.put("address", address);
						
						bluetoothServers.add(map);
					}
				}
			}
		} 
    	catch (Exception e) 
    	{
			Log.e("RemotePresenter", "Setting::onCreate():e=" + e.toString());
		}
	}


	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		try 
		{
			//取消蓝牙搜索注册
			if (bluetoothAdapter != null)
				unregisterReceiver(bluetoothReceiver);    
		}
		catch (Exception e) 
		{
			Log.e("RemotePresenter", "Setting::onCreate():e=" + e.toString());
		}				
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Only Back is consumed: it saves both histories, returns RESULT_OK to the caller and
		// finishes, while other keys return false.
		boolean isHandled = false;
		
		//【返回】键
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			//保存历史服务器列表
			try
			{				
		    	if(preferences != null)
		    	{						
					SharedPreferences.Editor editor = preferences.edit();

					//对WIFI
					boolean changed = false;								
					if (wifiServers.size() > 0)
					{
						String allServerIps = "";
						// At most the first ten rows are saved, in list order, so servers a search
						// moved to the top are the ones kept.
						for(int i=0; i<wifiServers.size() && i<10; i++)
						{
							String serverIp = (String)((HashMap)wifiServers.get(i)).get("name");
							
							allServerIps += serverIp;
							// A comma goes only between saved entries, so three servers give
							// "a,b,c" and twelve give ten names with nine commas.
							if ((i<wifiServers.size()-1) && (i<9))
								allServerIps += ",";
						}
						editor.putString("server_list", allServerIps);
						changed = true;
					}

					//对Bluetooth
					if (bluetoothServers.size() > 0)
					{
						//蓝牙名||地址,蓝牙名||地址 		
						
						String allServerBluetoothServers = "";
						for(int i=0; i<bluetoothServers.size() && i<10; i++)
						{
							HashMap map = (HashMap)bluetoothServers.get(i);
							String name = (String)map.get("name");
							String address = (String)map.get("address");
							
							allServerBluetoothServers += name;
							allServerBluetoothServers += "||";
							allServerBluetoothServers += address;
							// Joined the same way as the Wi-Fi list, with each entry written as
							// name||address to match the parsing in onCreate.
							if ((i<bluetoothServers.size()-1) && (i<9))
								allServerBluetoothServers += ",";
						}
						editor.putString("bt_server_list", allServerBluetoothServers);
						changed = true;
					}

					// Nothing is written when both lists are empty, so an empty history never
					// overwrites what is saved.
					if (changed)
						editor.commit();
		    	}
			}
			catch (Exception e) 
			{
				Log.e("RemotePresenter", "Setting::StoreHistoryServers():e=" + e.toString());
			}			

			//退出设置
			setResult(RESULT_OK, null);
			finish();
			isHandled = true;
		}	

		return isHandled;	
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// A new listener is attached on each click, replacing any earlier one; returning true
		// reports the click as handled.
		preference.setOnPreferenceChangeListener(new PreferenceChangeListener(this));

		return true;
	}

}
