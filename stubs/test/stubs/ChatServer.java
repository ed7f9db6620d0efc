package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the live chat server at livechat.vendor.example:81. HTTP /livebulletscreen?gcid=
 * answers {"ip":…,"udpport":…} with its UDP address. Over UDP (group int, command byte, gcid length
 * int, gcid) it keeps the clients of each gcid that ping (64) or chat (60, then message length int,
 * message) and sends each chat to them as 62: user length int, user, message length int, message.
 * The user is the sender's address and port bytes.
 */
public final class ChatServer {
	public static final int UDP_PORT = 8002;
	private static boolean started = false;

	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		try {
			DatagramSocket udp = new DatagramSocket(UDP_PORT, loopback);
			HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 81), 0);
			http.createContext("/livebulletscreen", ChatServer::info);
			// threads inherit daemon status: the server's dispatcher is made on a daemon thread
			Thread t = new Thread(http::start);
			t.setDaemon(true);
			t.start();
			t.join();
			Thread u = new Thread(() -> relay(udp));
			u.setDaemon(true);
			u.start();
		} catch (BindException e) {
			// already served by this class under another test class loader
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void info(HttpExchange ex) throws java.io.IOException {
		String q = ex.getRequestURI().getQuery();
		byte[] body = (q != null && q.startsWith("gcid=") && q.length() > 5)
				? ("{\"ip\":\"" + ex.getLocalAddress().getAddress().getHostAddress() + "\",\"udpport\":" + UDP_PORT + "}").getBytes(StandardCharsets.UTF_8)
				: new byte[0];
		ex.sendResponseHeaders(body.length > 0 ? 200 : 400, body.length > 0 ? body.length : -1);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static void relay(DatagramSocket udp) {
		Map<String, Set<SocketAddress>> clients = new HashMap<>();
		byte[] buf = new byte[2048];
		while (true) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				ByteBuffer b = ByteBuffer.wrap(buf, 0, p.getLength());
				int group = b.getInt();
				byte command = b.get();
				byte[] gcid = new byte[b.getInt()];
				b.get(gcid);
				if (command != 60 && command != 64) {
					continue;
				}
				Set<SocketAddress> members = clients.computeIfAbsent(new String(gcid, StandardCharsets.ISO_8859_1), k -> new LinkedHashSet<>());
				members.add(p.getSocketAddress());
				if (command == 60) {
					byte[] msg = new byte[b.getInt()];
					b.get(msg);
					InetSocketAddress from = (InetSocketAddress) p.getSocketAddress();
					byte[] ip = from.getAddress().getAddress();
					byte[] user = ByteBuffer.allocate(ip.length + 2).put(ip).putShort((short) from.getPort()).array();
					ByteBuffer out = ByteBuffer.allocate(13 + user.length + msg.length);
					out.putInt(group).put((byte) 62).putInt(user.length).put(user).putInt(msg.length).put(msg);
					for (SocketAddress member : members) {
						udp.send(new DatagramPacket(out.array(), out.capacity(), member));
					}
				}
			} catch (Exception e) {
				// malformed packet or failed send: go on with the next one
			}
		}
	}
}
