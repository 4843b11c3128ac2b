package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Part of the stand-in chat server: the HTTP endpoint of the client's tunnel
 * (StreamPoller), its way in when the socket can't be opened. It answers
 * <code>.../open?d=</code> with the session and the bytes the user has not
 * yet acknowledged, streamed for a few seconds, and <code>.../send?d=</code>
 * by passing the bytes on to the user; the payload is hex letters ('A'+nibble).
 */
class Tunnel implements HttpHandler
{
	private final ChatServer chat;
	private final HttpServer http;
	private final Hashtable sessions = new Hashtable();
	private long nextId = 1;

	Tunnel(ChatServer chat, int port) throws IOException
	{
		this.chat = chat;
		this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		this.http.createContext("/", this);
		this.http.setExecutor(Executors.newCachedThreadPool());
		this.http.start();
	}

	int getPort()
	{
		return this.http.getAddress().getPort();
	}

	void close()
	{
		this.http.stop(0);
	}

	/** One tunnelled user: bytes up go into a pipe the user reads, bytes down are kept by offset. */
	class Session extends OutputStream
	{
		final long id = nextId++;
		final long base;
		final PipedOutputStream up = new PipedOutputStream();
		byte[] down = new byte[0];
		long upOffset = -1;

		Session(long base) throws IOException
		{
			this.base = base;
			ChatServer.User user = chat.new User(new PipedInputStream(this.up, 1 << 16), this, this.up);
			new Thread(user, "stand-in tunnel user").start();
		}

		public synchronized void write(int b)
		{
			write(new byte[] { (byte) b }, 0, 1);
		}

		public synchronized void write(byte[] b, int off, int len)
		{
			byte[] more = new byte[this.down.length + len];
			System.arraycopy(this.down, 0, more, 0, this.down.length);
			System.arraycopy(b, off, more, this.down.length, len);
			this.down = more;
			notifyAll();
		}

		/** Stream the bytes from the offset for a few seconds. */
		synchronized void stream(long from, OutputStream out) throws IOException, InterruptedException
		{
			long end = System.currentTimeMillis() + 3000;
			int sent = (int) (from - this.base);
			for (long now; (now = System.currentTimeMillis()) < end; wait(end - now))
			{
				if (sent < this.down.length)
				{
					out.write(this.down, sent, this.down.length - sent);
					out.flush();
					sent = this.down.length;
				}
			}
		}
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String hex = exchange.getRequestURI().getRawQuery().substring(2);
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
		{
			data[i] = (byte) ((hex.charAt(2 * i) - 'A') << 4 | (hex.charAt(2 * i + 1) - 'A'));
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		exchange.sendResponseHeaders(200, 0);
		DataOutputStream out = new DataOutputStream(exchange.getResponseBody());
		try
		{
			if (path.endsWith("/open"))
			{
				in.readByte();
				long sequence = in.readLong();
				Session session = find(sequence);
				out.write(1);
				if (session == null)
				{
					session = new Session(sequence);
					this.sessions.put(new Long(session.id), session);
					out.writeInt(4096);
					out.write(0);
				}
				out.writeLong(session.id);
				out.writeLong(sequence);
				session.stream(sequence, out);
			}
			else
			{
				Session session = (Session) this.sessions.get(new Long(in.readLong()));
				in.readLong();
				long offset = in.readLong();
				byte[] bytes = new byte[in.readShort()];
				in.readFully(bytes);
				if (session.upOffset < 0)
				{
					session.upOffset = offset;
				}
				if (offset == session.upOffset)
				{
					session.up.write(bytes);
					session.up.flush();
					session.upOffset += bytes.length;
				}
				out.write(1);
			}
		}
		catch (InterruptedException e)
		{
			// stopped
		}
		finally
		{
			exchange.close();
		}
	}

	/** @return the session whose bytes down reach the offset, or null for a new one */
	private synchronized Session find(long offset)
	{
		for (Enumeration e = this.sessions.elements(); e.hasMoreElements();)
		{
			Session session = (Session) e.nextElement();
			if (offset >= session.base && offset <= session.base + session.down.length)
			{
				return session;
			}
		}
		return null;
	}
}
