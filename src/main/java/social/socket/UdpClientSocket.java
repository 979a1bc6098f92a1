/*
 * Wraps one DatagramSocket on a free local port. Every send goes to a single host and port that
 * are fixed when the object is built. The host is read from the "serverip" setting in the
 * "ChinaEPG" preferences and falls back to "localhost".
 */
package social.socket;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A UDP socket to the chat server: the host saved as the "serverip" setting, on the given port.
 */
public class UdpClientSocket {
	private DatagramSocket socket;
	private InetAddress server;
	private int port;

	public UdpClientSocket(Context context, int port) throws IOException {
		SharedPreferences pref = context.getSharedPreferences("ChinaEPG", Context.MODE_PRIVATE);
		// getByName may perform a DNS lookup, so the constructor can block, and an unresolvable
		// name throws UnknownHostException, which is an IOException.
		server = InetAddress.getByName(pref.getString("serverip", "localhost"));
		this.port = port;
		socket = new DatagramSocket();
	}

	public void send(byte[] data) throws IOException {
		socket.send(new DatagramPacket(data, data.length, server, port));
	}

	public String receive() throws IOException {
		// A datagram longer than 4096 bytes is cut to the buffer length.
		byte[] buf = new byte[4096];
		DatagramPacket packet = new DatagramPacket(buf, buf.length);
		socket.receive(packet);
		// Only the received length is decoded, so stale bytes left in the buffer are never shown.
		return new String(packet.getData(), 0, packet.getLength(), "utf-8");
	}

	public boolean isClosed() {
		return socket.isClosed();
	}

	/**
	 * Closing makes a receive that is blocked in another thread throw SocketException, which ends
	 * that thread's wait.
	 */
	public void close() {
		socket.close();
	}
}
