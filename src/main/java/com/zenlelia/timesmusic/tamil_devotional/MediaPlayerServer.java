/*
 * Background thread that serves one local file, once, as a bare HTTP response on loopback port
 * 2000. run binds the port, waits for a single connection, sends a 200 status line with no
 * headers, streams the file and closes both sockets. Each instance serves one connection, so
 * another file needs another instance once the port is free.
 */
package com.zenlelia.timesmusic.tamil_devotional;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class MediaPlayerServer extends Thread {
	public static MediaPlayerServer ms;
	public String fname;
	public ServerSocket ss = null;
	String mClientMsg = "";

	Thread myCommsThread = null;

	protected static final int MSG_ID = 0x1337;

	public MediaPlayerServer(String filename) {
		this.fname = filename;
	}

	@Override
	public void run() {
		OutputStream bos1;
		int readed = 0;
		try {
			// Backlog 50, bound to loopback so only apps on this device can connect; if the port
			// is taken, the error is printed and the thread ends without serving.
			ss = new ServerSocket(2000, 50, InetAddress.getLoopbackAddress());

		} catch (IOException e) {

			e.printStackTrace();
			return;
		}
		try {
			Socket s = ss.accept();
			if (s != null) {
				bos1 = s.getOutputStream();

				BufferedInputStream input = new BufferedInputStream(new FileInputStream(new File(fname)));

				String head = "HTTP/1.1 200 OK\r\n\r\n";
				bos1.write(head.getBytes());
				while (readed != -1) {

					readed = input.read();
					if (readed != -1) {
						bos1.write(readed);
					}
				}
				input.close();
				bos1.close();
			}
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			try {
				// Closing in finally frees port 2000 even after a failed transfer, so a later
				// instance can bind it.
				ss.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
