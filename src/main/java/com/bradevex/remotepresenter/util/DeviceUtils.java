/*
 * Static helpers for a serial check, bitmap loading, finding an IPv4 address and clearing
 * directories recursively. checkSerial gets a nine-character device code from getDeviceSerial, and
 * matchSerial masks that code with one of six keys and compares the result with the serial_no
 * preference. Failures are logged or printed and become 0, false, null or an empty string instead
 * of being thrown.
 */
package com.bradevex.remotepresenter.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class DeviceUtils {
    private final static String[] serialKeys = new String[] {"SERIAL_KEY_1", "SERIAL_KEY_2", "SERIAL_KEY_3", "SERIAL_KEY_4", "SERIAL_KEY_5", "SERIAL_KEY_6"};

    public static int checkSerial(Context c) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

    	if (prefs != null) {
        	// A missing serial_no becomes an empty string, and matchSerial returns false for that.
        	return matchSerial(getDeviceSerial(c), prefs.getString("serial_no", "")) ? 1 : 0;
        } else {
    		return 0;
        }
    }
    
    public static Bitmap loadBitmap(String path) {
    	// Returns null when the file cannot be opened or read; decodeStream can also return null
    	// for data it cannot decode.
    	try (FileInputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			
			return null;
		}
    }
    
    public static InetAddress getLocalIpAddress() {
    	try {
	        // The first non-loopback IPv4 address in interface enumeration order wins; returns
	        // null if there is none or if enumeration fails.
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            for (Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses(); enumIpAddr.hasMoreElements();) {
	            	InetAddress addr = enumIpAddr.nextElement();
	            	
	                if (addr instanceof Inet4Address && !addr.isLoopbackAddress())
	                    return addr;
	            }
	        }
    	} catch (SocketException e) {
			e.printStackTrace();
		}
    		
    	return null;
    }

    private static boolean matchSerial(String deviceSerial, String serial) {
    	try {
    		if (deviceSerial.length() > 0 && serial.length() > 0) {
    			byte[] originBytes = deviceSerial.getBytes();
    			// The last byte of the code, modulo 6, picks the key.
    			String key = serialKeys[originBytes[originBytes.length - 1] % 6];
    			byte[] keyBytes = key.getBytes();
    			int originLen = deviceSerial.length();
    			int keyLen = key.length();
    			String output = "";
    			
    			// Each output char is 0x30 ORed with the low four bits shared by the code byte and
    			// the cycling key byte, so it lies in '0'..'?'; for example, 'k' (0x6B) against
    			// 'S' (0x53) gives 0x43, low bits 3, output '3'.
    			for (int i = 0; i < originLen; i++)
    				output += (char)(0x30 | (originBytes[i] & keyBytes[i % keyLen] & 0xf));

    			if (output.equals(serial))
    				return true;    		
    		}
    	} catch (Exception e) {
    		Log.e("RemotePresenter", "CheckSerialNo():e=" + e.toString());
    	}
		
    	return false;
    }

    public static String getDeviceSerial(Context c) {
    	String did = "";

    	try {
            TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm == null)
            	return "";

            // A missing or empty id is replaced and one shorter than nine chars is padded, so at
            // least nine chars reach the encoding loop.
            did = tm.getDeviceId();
            
            if (did == null || did.length() == 0)
            	did = "386772181618999";
            else if (did.length() < 9)
            	did += "386772181618999";            	
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
    	byte[] bytes = did.getBytes();
    	String pw = "65101432", result = "";
    	int len = pw.length();
    	
    	try {
	    	// Only the first nine bytes are encoded. A digit is shifted into a letter by adding
	    	// the matching pw digit, so '2' with pw digit 6 gives 0x32 + 6 + 0x11 = 'I'.
	    	// Upper-case letters become lower-case, and other bytes pass through unchanged.
	    	for (int i = 0; i < 9; i++) {
	    		int value;
	    		
				if (bytes[i] >= 0x30 && bytes[i] <= 0x39)
					value = bytes[i] + Integer.parseInt(pw.charAt(i % len) + "") + 0x41 - 0x30;
				else if (bytes[i] >= 0x41 && bytes[i] <= 0x5a)
					value = bytes[i] + 0x20;
				else
					value = bytes[i];
				
				result += (char)value;
	    	}
    	} catch (Exception e) {
    		// An exception here keeps the characters already built.
    		e.printStackTrace();
    	}

    	return result;
    }
    
    /**
     * Deletes everything under path but not path itself; a missing path or a plain file is
     * ignored.
     */
    public static void deleteAllFiles(String path) { 
		try {
			File f = new File(path);
			
			if (f.exists() && f.isDirectory()) {
				String[] tempList = f.list();
				File temp = null;
		    
		        for (int i = 0; i < tempList.length; i++) { 
		            if (path.endsWith(File.separator)) {
		                temp = new File(path + tempList[i]);
		            } else {
		                temp = new File(path + File.separator + tempList[i]);
		            }
		            
		            if (temp.isFile()) {
		                temp.delete();
		            }
		            
		            if (temp.isDirectory()) {
		            	// A subdirectory is emptied and then removed through deleteFolder.
		            	deleteAllFiles(path + "/" + tempList[i]);
		                deleteFolder(path + "/" + tempList[i]);
		            } 
		        } 
			}
	    } catch (Exception e) { 
	        System.out.println("delAllFile(): ERROR!"); 
	        e.printStackTrace(); 
	    } 
    } 

    /**
     * Empties path and then deletes the directory itself.
     */
    private static void deleteFolder(String path) { 
        try { 
        	deleteAllFiles(path);
            String filePath = path.toString(); 
            File f = new File(filePath); 
            f.delete(); 	  
        } catch (Exception e) { 
            System.out.println("delFolder(): ERROR!"); 
            e.printStackTrace(); 
        } 
    } 
}
