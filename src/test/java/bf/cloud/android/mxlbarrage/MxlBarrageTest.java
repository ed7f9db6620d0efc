/*
 * Robolectric tests of MxlBarrage chat against a local UDP chat server. Messages the barrage sends
 * come back through the server to its listener as sender:message strings. The tests check that
 * chat works again after a stop and start, that the hex gcid goes out as raw bytes, and that only
 * well-formed chat packets reach the listener. Helpers resend until an echo arrives, idling the
 * main looper between checks so posted callbacks can run.
 */
package bf.cloud.android.mxlbarrage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class MxlBarrageTest {
	// the stand-in names a sender by address and port: 127.0.0.1:8001
	private static final String ME = "7F0000011F41:";
	/**
	 * Each listener call stored as sender:message. ME is the prefix of messages echoed back to
	 * this barrage.
	 */
	private final List<String> got = new ArrayList<String>();
	private MxlBarrage barrage;

	@Before
	public void setUp() {
		ChatServer.start();
		// The second test expects this hex gcid to travel as the six bytes 0A 1B 2C 3D 4E 5F.
		barrage = new MxlBarrage("0A1B2C3D4E5F");
		barrage.registBarrageListener((sender, msg) -> got.add(sender + ":" + msg));
	}

	@After
	public void tearDown() {
		// Stops the barrage after every test, so each test starts with a new, stopped one.
		barrage.stop();
	}

	@Test
	public void chatGoesThroughServerAndWorksAgainAfterRestart() {
		barrage.start();
		sendUntilBack("hello");
		barrage.sendMsg("你好，弹幕！");
		assertTrue(await(ME + "你好，弹幕！"));
		// stop must clear the working flag, and a later start must be able to chat again.
		barrage.stop();
		assertFalse(barrage.getIsWorking());
		barrage.start();
		sendUntilBack("again");
	}

	@Test
	public void gcidGoesOutAsBytesAndOnlyWellFormedChatReachesListener() throws Exception {
		// A second client on an ephemeral loopback port. The 3 second timeout turns a missing
		// relay into a failed receive instead of a hang.
		try (DatagramSocket viewer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			viewer.setSoTimeout(3000);
			// another client of the same gcid, pinging with its bytes
			byte[] ping = ByteBuffer.allocate(15).putInt(0).put((byte) 64).putInt(6)
					.put(new byte[] { 0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F }).array();
			// The ping goes out before the barrage starts, so the viewer is in place before "hex"
			// is sent.
			viewer.send(new DatagramPacket(ping, ping.length, InetAddress.getLoopbackAddress(), ChatServer.UDP_PORT));
			barrage.start();
			sendUntilBack("hex");
			DatagramPacket in = new DatagramPacket(new byte[1024], 1024);
			viewer.receive(in);
			// The last three bytes the viewer receives must be the message text, showing the chat
			// reached another client of the same gcid.
			assertEquals("hex", new String(in.getData(), in.getLength() - 3, 3));

			// Port 8001 is the barrage's own address, as in ME, so these packets reach it
			// directly.
			InetSocketAddress client = new InetSocketAddress(InetAddress.getLoopbackAddress(), 8001);
			// The one valid packet shows the layout: four bytes, the byte 62, an int name length,
			// the name bytes, an int message length, then the message. The others each break one
			// part of it.
			for (byte[] p : new byte[][] { { 0, 0, 0, 0, 62, 0 }, // 6 bytes
					{ 0, 0, 0, 0, 62, 0, 0 }, // no room for the name length
					{ 0, 0, 0, 0, 62, 0, 0, 0, 9, 1 }, // name longer than the packet
					{ 0, 0, 0, 0, 62, -1, -1, -1, -1, 1 }, // negative name length
					{ 0, 0, 0, 0, 62, 0, 0, 0, 1, 1, 0, 0 }, // no room for the message length
					{ 0, 0, 0, 0, 62, 0, 0, 0, 1, 1, 0, 0, 0, 5, 'x' }, // message longer than the packet
					{ 0, 0, 0, 0, 63, 0, 0, 0, 1, 1, 0, 0, 0, 1, 'x' }, // other command
					{ 0, 0, 0, 0, 62, 0, 0, 0, 4, (byte) 0x80, 0x7F, 0, (byte) 0xFF, 0, 0, 0, 2, 'o', 'k' } }) {
				viewer.send(new DatagramPacket(p, p.length, client));
			}
			// The valid packet's four name bytes reach the listener as uppercase hex, 807F00FF,
			// followed by the message ok.
			assertTrue(await("807F00FF:ok"));
			// Every recorded line is one of the two expected ones, so none of the malformed or
			// other-command packets produced a call.
			for (String s : got) {
				assertTrue(s, s.equals(ME + "hex") || s.equals("807F00FF:ok"));
			}
		}
	}

	// sendMsg drops the message until the server address and the socket are ready: resend until it comes back
	private void sendUntilBack(String msg) {
		// Up to ten sends, each followed by a wait of about a second.
		for (int i = 0; i < 10; i++) {
			barrage.sendMsg(msg);
			if (await(ME + msg)) {
				return;
			}
		}
		throw new AssertionError("no echo of " + msg + ", got " + got);
	}

	private boolean await(String line) {
		// Up to 100 rounds of idling the main looper and sleeping 10 ms, about a second, stopping
		// early once the line appears.
		for (int i = 0; i < 100 && !got.contains(line); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return got.contains(line);
	}
}
