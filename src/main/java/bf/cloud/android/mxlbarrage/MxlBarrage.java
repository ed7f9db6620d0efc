/*
 * Connects to a live-chat service for one gcid: it fetches the chat server's IP and UDP port over
 * HTTP, then exchanges binary UDP packets to send chat lines, keep alive with pings and receive
 * pushed messages. start runs the chain on a HandlerThread. Message 1000 fetches server info, the
 * HTTP callback posts 1002, which opens the UDP socket and starts a receive thread, and 1003 then
 * pings every 45 seconds. Received chat lines reach the registered BarrageListener through
 * dispatchHandler. The shared flag working gates each stage; stop clears it, closes the socket and
 * asks the worker thread to quit.
 */
package bf.cloud.android.mxlbarrage;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MxlBarrage {

	private static final String logTag = MxlBarrage.class.getSimpleName();

	private BarrageListener barrageListener = null;
	private WorkerThread workerThread = null;
	private ServerInfoFetcher serverInfoFetcher = null;
	private ServerInfo serverInfo = null;
	private String liveChatUrl = "http://livechat.vendor.example";
	private int port = 81;
	private String gcid = null;
	private DatagramSocket udpSocket = null;
	/**
	 * Set by start and cleared by stop; the ping loop, the receive loop and sendMsg all check it.
	 */
	private boolean working = false;

	public MxlBarrage(String gcid) {
		this.gcid = gcid;
	}

	public void release() {

	}

	/**
	 * Each call uses a new thread so the caller is never blocked on DNS or the send. The message
	 * is dropped before the server info and socket exist, or after stop.
	 */
	public void sendMsg(final String msg) {
		new Thread() {
			@Override
			public void run() {
				if (working == false || udpSocket == null || serverInfo == null) {
					return;
				}

				try {

					byte[] gCid = hexToBytes(gcid.getBytes());
					// 60: chat request command
					byte[] packetWithString = buildPacketWithString(0, (byte) 60, gCid, msg);
					InetAddress inetAddress = InetAddress.getByName(serverInfo.ip);
					DatagramPacket sendPacket = new DatagramPacket(packetWithString, 0, packetWithString.length, inetAddress,
							serverInfo.udpPort);
					udpSocket.send(sendPacket);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Layout, big-endian: 4-byte group number, 1-byte command, 4-byte data length, then the data.
	 * For data {0x0A, 0x1F} the result is 11 bytes: 00 00 00 00, the command, 00 00 00 02, 0A 1F.
	 */
	private byte[] buildPacket(int gorupNum, byte order_code, byte[] data) {

		ByteBuffer byteBuffer = ByteBuffer.allocate(9 + data.length);
		byteBuffer.putInt(gorupNum);
		byteBuffer.put(order_code);

		byteBuffer.putInt(data.length);
		byteBuffer.put(data);
		byteBuffer.rewind();

		byte[] bytes = new byte[byteBuffer.capacity()];
		byteBuffer.get(bytes, 0, byteBuffer.capacity());
		return bytes;
	}

	/**
	 * Same header as buildPacket, followed by the string's byte count as a 4-byte int and its
	 * bytes in the default charset. The count is in bytes, so a multi-byte character adds more
	 * than one.
	 */
	private byte[] buildPacketWithString(int gorupNum, byte order_code, byte[] data, String msgStr) {

		ByteBuffer byteBuffer = ByteBuffer.allocate(9 + data.length + 4 + msgStr.getBytes().length);
		byteBuffer.putInt(gorupNum);
		byteBuffer.put(order_code);

		byteBuffer.putInt(data.length);
		byteBuffer.put(data);
		byteBuffer.putInt(msgStr.getBytes().length);
		byteBuffer.put(msgStr.getBytes());
		byteBuffer.rewind();

		byte[] bytes = new byte[byteBuffer.capacity()];
		byteBuffer.get(bytes, 0, byteBuffer.capacity());
		return bytes;
	}

	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}

	public void start() {
		Log.d(logTag, "start");
		if (working) {
			return;
		}
		working = true;
		serverInfoFetcher = new ServerInfoFetcher(liveChatUrl, port, gcid);

		// After a stop the worker reference is null, so a fresh HandlerThread is made, as a thread
		// cannot be started twice. The 1000 sent next may arrive before the looper exists; enqueue
		// then buffers it.
		if (workerThread == null) {
			workerThread = new WorkerThread(this.toString(), android.os.Process.THREAD_PRIORITY_BACKGROUND);
		}

		workerThread.start();
		// 1000: request server info
		workerThread.sendWhat(1000);
	}

	public void stop() {
		if (working == false) {
			return;
		}

		working = false;

		// Closing the socket makes the receive thread's blocked receive throw, which ends its
		// loop.
		if (udpSocket != null) {
			udpSocket.close();
			udpSocket.disconnect();
			udpSocket = null;
		}

		if (workerThread != null) {
			// 1001: quit worker thread
			workerThread.sendWhat(1001);
			workerThread = null;
		}

	}

	private ServerInfo parseServerInfo(String jsonStr) {
		ServerInfo ret = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String ip = jsonObject.getString("ip");
			ret = new ServerInfo(ip, jsonObject.getInt("udpport"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Owns the Handler that runs the fetch, receive-start and ping steps. Until onLooperPrepared
	 * has made that Handler, messages wait in pendingMessages and are replayed in order.
	 */
	private class WorkerThread extends HandlerThread {
		private Handler handler = null;
		private List<Message> pendingMessages = new ArrayList<Message>();
		private boolean ready = false;

		private Handler.Callback callback = new Handler.Callback() {
			@Override
			@SuppressLint("NewApi")
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 1000: {
					// request server info
					if (serverInfoFetcher != null) {
						serverInfoFetcher.fetchServerInfo();
					}
				}
					break;

				case 1001: {
					// quit
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						quitSafely();
					} else {
						quit();
					}
				}
					break;

				case 1002:
					// start receiving, then begin pinging
					startReceiving();
					handler.sendEmptyMessage(1003);
					break;

				case 1003:
					// periodic ping
					sendPing();
					// The next ping is queued only while working is true, so the 45-second chain
					// ends after stop.
					if (working) {
						handler.sendEmptyMessageDelayed(1003, 45 * 1000);
					}
					break;

				default:
					break;
				}

				return false;
			}
		};

		public WorkerThread(String name, int priority) {
			super(name, priority);
		}

		@Override
		protected void onLooperPrepared() {
			handler = new Handler(getLooper(), callback);
			// under enqueue's lock, so a message sent meanwhile is posted after the replay
			synchronized (this) {
				for (Message msg : pendingMessages) {
					handler.sendMessage(msg);
				}

				pendingMessages.clear();
				ready = true;
			}
			super.onLooperPrepared();
		}

		void sendWhat(int what) {
			Message msg = new Message();
			msg.what = what;
			enqueue(msg);
		}

		synchronized void enqueue(Message msg) {
			if (ready) {
				handler.sendMessage(msg);
			} else {
				pendingMessages.add(msg);
			}

		}
	}

	private interface ServerInfoCallback {
		void onResponse(int code, String jsonStr);
	}

	private ServerInfoCallback serverInfoCallback = new ServerInfoCallback() {
		public void onResponse(int code, String jsonStr) {
			switch (code) {
			// Only 200 is handled; parseServerInfo returns null if "ip" or "udpport" is missing or
			// malformed. Receiving starts as a separate message on the worker thread.
			case 200: {
				serverInfo = parseServerInfo(jsonStr);

				Message message = new Message();
				// 1002: start receiving
				message.what = 1002;
				message.obj = serverInfo;
				workerThread.enqueue(message);
			}
				break;

			default:
				break;
			}
		}
	};

	private class ServerInfoFetcher {
		private String baseUrl = null;
		private int serverPort = 0;
		private String gcid = null;
		private int responseCode = 0;

		public ServerInfoFetcher(String url, int port, String gCid) {
			baseUrl = url;
			serverPort = port;
			gcid = gCid;
		}

		public void fetchServerInfo() {
			// With the defaults this targets port 81 and path /livebulletscreen with the gcid as
			// query parameter. The call blocks, and in this class it runs only on the worker
			// thread.
			String	urlStr = baseUrl + ":" + serverPort + "/livebulletscreen?gcid=" + gcid;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(urlStr);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				responseCode = connection.getResponseCode();
				
				// Any reply code other than 200, or any exception, ends the fetch without a
				// callback, so no UDP stage starts.
				switch (responseCode) {
				case 200: {
					InputStream is = connection.getInputStream();
					StringBuilder responseJsonStr = new StringBuilder();
					byte buffer[] = new byte[1024];
					int readNum = 0;
					while ((readNum = is.read(buffer)) != -1) {
						responseJsonStr.append(new String(buffer, 0, readNum));
					}

					if (serverInfoCallback != null) {
						serverInfoCallback.onResponse(responseCode, responseJsonStr.toString());
					}
				}
					break;

				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
	}

	private void startReceiving() {
		try {
			// Binds local UDP port 8001, used for receiving and for the outgoing ping and chat
			// packets; if binding fails the exception is logged and nothing starts.
			udpSocket = new DatagramSocket(8001);
			// a stop() that ran meanwhile found no socket to close
			if (!working) {
				udpSocket.close();
				udpSocket = null;
				return;
			}

			new Thread() {
				public void run() {
					while (working) {
						// receive cuts a datagram longer than this 1024-byte buffer to 1024 bytes.
						byte[] buf = new byte[1024];
						DatagramPacket packet = new DatagramPacket(buf, buf.length);
						try {
							udpSocket.receive(packet);
						} catch (Exception e) {
							Log.d(logTag, e.toString());
							break;
						}

						// The group number and command take five bytes. The checks below stop a
						// short packet or an out-of-range length field from reading past the data.
						if (packet.getLength() > 6) {
							ByteBuffer b = ByteBuffer.allocate(packet.getLength());
							b.put(packet.getData(), 0, packet.getLength());
							b.rewind();
							// group number, not used
							b.getInt();
							byte bCommand = b.get();

							switch (bCommand) {
							case 62:
								// pushed chat message
								if (b.remaining() < 4) {
									break;
								}
								int userNameLen = b.getInt();
								if (userNameLen < 0 || userNameLen > b.remaining()) {
									break;
								}
								byte[] userNameByte = new byte[userNameLen];
								b.get(userNameByte, 0, userNameLen);
								// The sender field arrives as raw bytes and is shown as upper-case
								// hex text, e.g. {0x3C, 0xFF} becomes "3CFF".
								userNameByte = bytesToHex(userNameByte);

								if (b.remaining() < 4) {
									break;
								}
								int msgLen = b.getInt();
								if (msgLen < 0 || msgLen > b.remaining()) {
									break;
								}
								byte[] msgArrayByte = new byte[msgLen];
								b.get(msgArrayByte, 0, msgLen);

								String user = new String(userNameByte);
								String chatMsg = new String(msgArrayByte);

								Message message = new Message();
								message.what = 1000;
								message.obj = new BarrageMessage(user, chatMsg);
								// Hands the message off the receive thread to the thread that owns
								// dispatchHandler's looper.
								dispatchHandler.sendMessage(message);

								break;

							default:
								break;
							}

						}
					}
				}
			}.start();

		} catch (Exception e) {
			Log.e(logTag, e.toString());
			return;
		}
	}

	private void sendPing() {
		Log.d(logTag, "doPing");

		// 64: ping command
		byte[] b = buildPacket(0, (byte) 64, hexToBytes(gcid.getBytes()));
		try {
			InetAddress inetAddress = InetAddress.getByName(serverInfo.ip);
			DatagramPacket sendPacket = new DatagramPacket(b, b.length, inetAddress, serverInfo.udpPort);
			udpSocket.send(sendPacket);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built with the constructing thread's Looper, so MxlBarrage must be created on a thread that
	 * has one, such as the main thread; the listener runs there.
	 */
	private Handler dispatchHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1000: {
				// deliver received chat message to the listener
				BarrageMessage message = (BarrageMessage) msg.obj;
				if (barrageListener != null) {
					barrageListener.onMessage(message.sender, message.content);
				}
			}
				break;

			default:
				break;
			}
			return false;
		}
	});

	public void registBarrageListener(BarrageListener listener) {
		barrageListener = listener;
	}

	public void unregistBarrageListener() {
		barrageListener = null;
	}

	/**
	 * Hex转换为Bytes数组.
	 *
	 * @param hex
	 *            传入的Hex字符串
	 * @return 返回的Byte数组
	 */
	private byte[] hexToBytes(byte[] hex) {
		// Reads a hex string given as ASCII bytes: digits map to 0–9, and any other byte is
		// treated as an upper-case letter A–F. Pairs combine high nibble first, e.g. "0A1F" gives
		// {0x0A, 0x1F}; an odd last character is ignored.
		byte[] in = new byte[hex.length];
		for (int i = 0; i < hex.length; i++) {
			if (hex[i] >= '0' && hex[i] <= '9') {
				in[i] = (byte) (hex[i] - '0');
			} else {
				in[i] = (byte) (hex[i] - 'A' + 10);
			}
		}

		byte[] out = new byte[in.length / 2];
		for (int i = 0; i < in.length / 2; i++) {
			out[i] = (byte) (out[i] | (((in[i * 2] & 0x0F)) << 4));
			out[i] = (byte) (out[i] | (in[i * 2 + 1] & 0x0F));
		}

		return out;
	}

	/**
	 * Bytes转换为Hex字符串.
	 *
	 * @param bytes
	 *            传入的Byte数组
	 * @return 返回的Hex字符串
	 */
	private byte[] bytesToHex(byte[] bytes) {
		byte[] out = new byte[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// A negative byte is first shifted into 0–255 so the right shift yields one nibble;
			// e.g. -1 becomes 255, giving 15 and 15, finally "FF".
			if (bytes[i] < 0) {
				int t_bytes = bytes[i] + 256;
				out[i * 2] = (byte) (t_bytes >> 4);
				out[i * 2 + 1] = (byte) (t_bytes & 0x0f);
			} else {
				byte high = (byte) ((bytes[i] & 0xf0) >> 4);
				byte low = (byte) (bytes[i] & 0x0f);
				out[i * 2] = high;
				out[i * 2 + 1] = low;
			}
		}

		for (int i = 0; i < out.length; i++) {
			// Nibbles 10–15 become 'A'–'F' and 0–9 become '0'–'9'.
			if (out[i] >= 10) {
				out[i] = (byte) (out[i] + (byte) 'A' - 10);
			} else {
				out[i] += (byte) '0';
			}
		}

		return out;
	}

	private class ServerInfo {
		String ip = null;
		int udpPort = 0;

		public ServerInfo(String Ip, int udp) {
			ip = Ip;
			udpPort = udp;
		}
	}

	private class BarrageMessage {
		String sender = null;
		String content = null;

		public BarrageMessage(String user, String msg) {
			sender = user;
			content = msg;
		}
	}

	public interface BarrageListener {
		public void onMessage(String sender, String msg);
	}

	public boolean getIsWorking() {
		return working;
	}
}
