package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ProtocolTest {
	/** hello{version long}, accept{}, update{protocol string13}, msg{text utf, kind enum, flag bool, [item], num short, count int}, item{kind, flag} */
	static final String DESCRIPTOR = "1001;14;hello;version;accept;update;protocol;msg;text;item;kind;flag;num;count;;"
			+ "15;;5;;;18;;13;;20;22;23;11;21;12;24;25;;9;;22;23;;0;;1;;3;;4;;:a;b;c;;;";

	@Test
	public void recordGoesThroughBytesAndBack() {
		DataRecord template = DataRecord.fromString(DESCRIPTOR);
		DataRecord msg = template.subtypeNamed("msg");
		msg.putString("text", "hi\u00e9");
		msg.putTyped("kind", "b");
		msg.putBoolean("flag", true);
		msg.putShort("num", 300);
		msg.putInt("count", -7);
		msg.addValue("item", template.subtypeNamed("item").putTyped("kind", "c").putBoolean("flag", false));

		DataRecord back = template.fromBytes(template.toBytes(msg));
		assertTrue(back.isNamed("msg"));
		assertEquals("hi\u00e9", back.getString("text"));
		assertTrue(back.hasValueNamed("kind", "b"));
		assertTrue(back.getBoolean("flag"));
		assertEquals(300, back.getShort("num"));
		assertEquals(-7, back.getInt("count"));
		Vector items = back.getValues("item");
		assertEquals(1, items.size());
		assertTrue(((DataRecord) items.elementAt(0)).hasValueNamed("kind", "c"));

		DataRecord hello = template.subtypeNamed("hello").putLong("version", 1L << 40);
		assertEquals(1L << 40, template.fromBytes(template.toBytes(hello)).getLong("version"));
		String longText = new String(new char[70000]).replace('\0', 'x');
		DataRecord update = template.subtypeNamed("update").putString("protocol", longText);
		assertEquals(longText, template.fromBytes(template.toBytes(update)).getString("protocol"));
		assertNull(template.fromBytes(template.toBytes(template.subtypeNamed("update"))).getString("protocol"));

		byte[] bytes = template.toBytes(msg);
		assertNull(template.fromBytes(java.util.Arrays.copyOf(bytes, bytes.length - 1)));

		// a converter's value stands in the record for the one read
		DataRecord other = template.subtypeNamed("item").putTyped("kind", "a").putBoolean("flag", true);
		template.setConverter("item", value -> other);
		assertSame(other, template.fromBytes(bytes).getValues("item").elementAt(0));
	}

	static class Listener implements StateListener {
		final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
		public void onReset() { events.add("reset"); }
		public void onClose() { events.add("ready"); }
		public void onChange(DataRecord record) { events.add(record); }
		public void onRefresh() { events.add("closed"); }
	}

	static byte[] readPacket(InputStream in) throws Exception {
		int b0 = in.read();
		int len;
		if (b0 < 0x80) {
			len = b0 + 1;
		} else {
			len = (b0 & 0x1F) + 1;
			for (int i = 1; i <= ((b0 >> 5) & 3); i++) len += in.read() << (5 + 8 * (i - 1));
		}
		byte[] data = new byte[len];
		new DataInputStream(in).readFully(data);
		return data;
	}

	static void writePacket(DataOutputStream out, byte[] body) throws Exception {
		out.write(ClientApplet.encodeLength(body.length));
		out.write(body);
		out.flush();
	}

	@Test
	public void connectionSendsHelloDeliversRecordsAndTakesUpdate() throws Exception {
		DataRecord server = DataRecord.fromString(DESCRIPTOR);
		DataRecord client = DataRecord.fromString(DESCRIPTOR);
		Listener listener = new Listener();
		try (ServerSocket ss = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			SocketConnection connection = new SocketConnection(client, "127.0.0.1", new int[] { ss.getLocalPort() }, listener);
			connection.setPollInterval(0);
			connection.start();
			try (Socket s = ss.accept()) {
				s.setSoTimeout(30000);
				DataRecord hello = server.fromBytes(readPacket(s.getInputStream()));
				assertTrue(hello.isNamed("hello"));
				assertEquals(1001L, hello.getLong("version"));

				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				String newDescriptor = DESCRIPTOR.replace("1001;", "1002;");
				writePacket(out, server.toBytes(server.subtypeNamed("update").putString("protocol", newDescriptor)));
				assertEquals("ready", listener.events.poll(30, TimeUnit.SECONDS));
				assertEquals("1002", client.getName());

				// long enough for a length of three bytes
				String line = new String(new char[10000]).replace('\0', 'x');
				writePacket(out, server.toBytes(server.subtypeNamed("msg").putString("text", line)
						.putTyped("kind", "a").putBoolean("flag", false).putShort("num", 1).putInt("count", 2)));
				DataRecord got = (DataRecord) listener.events.poll(30, TimeUnit.SECONDS);
				assertEquals(line, got.getString("text"));

				assertTrue(connection.send(client.subtypeNamed("accept")));
				assertTrue(server.fromBytes(readPacket(s.getInputStream())).isNamed("accept"));

				// the peer closes the connection within a packet
				byte[] accept = server.toBytes(server.subtypeNamed("accept"));
				out.write(ClientApplet.encodeLength(accept.length + 2));
				out.write(accept);
				out.flush();
			}
			assertEquals("closed", listener.events.poll(30, TimeUnit.SECONDS));
		}
	}
}
