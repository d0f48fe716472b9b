package com.bradevex.remotepresenter.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;

public final class MulticastReceiver {
	NetworkInterface networkInterface;
	SocketAddress group;
	MulticastSocket socket;

    public MulticastReceiver() throws IOException { 
        // The local host lookup only feeds the printed address, but it can throw before any socket
        // is opened.
        InetAddress localAddr = InetAddress.getLocalHost(); 
        System.out.println("Local address: " + localAddr.getHostAddress()); 
      
        group = new InetSocketAddress("239.255.255.238", 1900);
        socket = new MulticastSocket(1900);        
        
        InetAddress addr = InetAddress.getByName("239.255.255.238");
        socket.joinGroup(addr); 
    } 

    public final DatagramPacket receive() throws IOException {
    	// A new 1024-byte buffer on each call means every returned packet owns its data, and the
    	// socket truncates longer datagrams to 1024 bytes.
    	byte[] inbuf = new byte[1024]; 

    	DatagramPacket p = new DatagramPacket(inbuf, inbuf.length); 
        socket.receive(p); 

        return p;
    } 

    public final void close() { 
    	if (socket != null) { 
    		try {
    			// A failed leave is only printed, so the socket is still closed below.
    			socket.leaveGroup(group, networkInterface);
    		} catch (IOException e) {
    			e.printStackTrace();
    		} 

    		socket.close(); 
    	}
    } 
}
