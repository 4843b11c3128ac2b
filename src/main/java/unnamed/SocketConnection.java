package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;

/**
 * <p>Connection worker that sends and receives messages over a socket
 * stream.
 * </p>
 * <p>
 * The connection is opened in a background thread, which then reads
 * messages from the socket.
 * </p><p>
 * Internal messages are handled and filtered and are not sent to the
 * listener. Other messages are sent to the listener for dispatching.
 * </p>
 * <p>
 * The connection settings are given at construction:
 * </p>
 * <ul>
 *  <li>The template record used to create, encode and decode records.</li>
 *  <li>The host name to connect.</li>
 *  <li>The port numbers; the first one is used for connection.</li>
 *  <li>A state listener to which messages and state changes will be
 *  dispatched.</li>
 * </ul>
 * <p>
 * After being constructed, a connection thread must be explicitly started
 * using {@link #start()}.
 * </p>
 */
public class SocketConnection implements Runnable
{
	private Thread thread;
	private volatile boolean connected;
	private long connectedAt;
	private long lastActivity;
	private long lastPing;

	private boolean suspended;
	
	private Socket socket;
	private InputStream input;
	private OutputStream output;

	private int localPort;
	private String localAddress;

	private final DataRecord serializer;

	private final String host;
	private final int[] ports;

	private final StateListener listener;

	private StreamPoller tunnel;
	
	private long pollInterval = 60L;
	
	/**
	 * Constructor: initialize from the the record, host, and ports.
	 * 
	 * @param template to assign to this connection
	 * @param host name for connection
	 * @param ports the first of which is used to connect to the host
	 * @param listener to send state changes and messages to
	 */
	public SocketConnection(DataRecord template, String host, int[] ports, StateListener listener)
	{
		this.serializer = template;
		this.host = host;
		this.ports = ports;
		this.listener = listener;
	}
	
	/**
	 * Run the records over an HTTP tunnel instead of the socket.
	 */
	public void setTunnel(StreamPoller tunnel)
	{
		this.tunnel = tunnel;
	}

	/**
	 * Set the pause in milliseconds between reads
	 * 
	 * @param timeout
	 */
	public void setPollInterval(long timeout)
	{
		this.pollInterval = timeout;
	}

	/**
	 * Start a background thread for socket reading if no thread
	 * has yet been started.
	 */
	public synchronized void start()
	{
		if (this.thread == null)
		{
			// At most one reader thread is started. The connection itself is opened on that
			// thread, in run().
			this.thread = new Thread(this);
			this.thread.start();
		}
	}
	
	/**
	 * Attempt to connect to the the host name with the port set upon
	 * construction of this class, unless a connection is already open.
	 * On success the initial message is sent, otherwise the connection
	 * is closed and the listener is reset.
	 * 
	 * @return true if the connection is open
	 */
	public synchronized boolean connect()
	{
		// -1 means no attempt was made because the connection was already open. 0 is success and 1
		// to 3 are failure kinds.
		int error = -1;
		if (this.connected == false)
		{
			// Per-attempt state is reset before each new connection.
			this.lastPing = this.lastActivity = this.connectedAt = 0;
			this.suspended = false;
			this.localPort = 0;
			try
			{
				if (this.tunnel != null)
				{
					if (!this.tunnel.connect())
						throw new ConnectException(this.host);
					// In tunnel mode output and socket stay unset. Reads come from the tunnel and
					// send() enqueues on it.
					this.input = this.tunnel;
				}
				else
				{
				this.socket = new Socket(this.host, this.ports[0]);
				this.input = this.socket.getInputStream();
				this.output = this.socket.getOutputStream();
				this.localPort = this.socket.getLocalPort();
				this.localAddress = this.socket.getLocalAddress().getHostAddress();
				}
				error = 0;
			}
			catch (NoRouteToHostException e)
			{
				ClientApplet.appendLog(StringTable.get(-27708) + e);
				error = 1;
			}
			catch (ConnectException e)
			{
				ClientApplet.appendLog(StringTable.get(-27693) + e);
				error = 2;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				ClientApplet.appendLog(StringTable.get(-27675) + e);
				error = 3;
			}
			catch (SecurityException e)
			{
				e.printStackTrace();
				ClientApplet.appendLog(StringTable.get(-27662) + e);
				error = 3;
			}

			if (error == 0)
			{
				this.connectedAt = this.lastActivity = System.currentTimeMillis();
				this.connected = true;
			}
		}
		// An already-open connection counts as success, so the hello record is sent again.
		if (error < 0)
		{
			if (this.connected)
			{
				error = 0;
			}
			else
			{
				error = 3;
			}
		}
		if (error == 0)
		{
			sendHello();
		}
		else
		{
			// Any failure closes the connection and resets the listener before returning false.
			disconnect();
			this.listener.onReset();
		}
		return error == 0;
	}
	
	/**
	 * Create and send the initial message carrying the
	 * serializer's name as a number.
	 */
	private final void sendHello()
	{
		DataRecord hello = this.serializer.subtypeNamed(StringTable.get(25445));
		// The serializer's name must parse as a long. Otherwise NumberFormatException leaves this
		// method.
		hello.putLong(StringTable.get(25467),
				Long.parseLong(this.serializer.getName()));
		send(hello);
	}
	
	/**
	 * Serialize and send the given record, prefixed by its length.
	 * 
	 * If the connection is not connected, false is returned. If sending
	 * fails, the connection is closed and false is returned.
	 * 
	 * @param record to send
	 * @return true if the record was handled
	 */
	public boolean send(DataRecord record) 
	{
		if (this.connected == false)
		{
			return false;
		}
		
		try
		{
			// Activity is stamped before encoding, even if the write then fails.
			this.lastActivity = System.currentTimeMillis();
			byte[] data = this.serializer.toBytes(record);
			byte[] length = ClientApplet.encodeLength(data.length);
			byte[] both = new byte[length.length + data.length];
			System.arraycopy(length, 0, both, 0, length.length);
			System.arraycopy(data, 0, both, length.length, data.length);
			if (this.tunnel != null)
			{
				this.tunnel.enqueue(both);
			}
			else if (!this.suspended)
			{
				this.output.write(both);
			}
			return true;
		}
		catch (IOException e)
		{
			ClientApplet.appendLog(StringTable.get(409) + e);
			disconnect();
		}
		return false;
	}
	
	/**
	 * Mark the connection closed, close the socket and notify the listener.
	 */
	public void disconnect()
	{
		this.connected = false;
		try
		{
			if (this.tunnel != null)
				this.tunnel.close();
			// In tunnel mode the socket may be null. The catch absorbs any close failure so the
			// listener is still refreshed.
			this.socket.close();
		}
		catch (Exception e) {}
		try
		{
			// Listener errors are only printed, so disconnect always finishes.
			this.listener.onRefresh();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Read a length-prefixed packet from the given input stream.
	 * 
	 * @param in to read
	 * @return the byte array containing the data
	 * @throws IOException if thrown by the stream, or at the end of the stream
	 */
	private static byte[] readPacket(InputStream in) throws IOException
	{
		// readUnsignedByte throws EOFException at end of stream, which ends the read loop through
		// disconnect.
		DataInputStream packet = new DataInputStream(in);
		int length = 0;
		byte chunk = (byte)packet.readUnsignedByte();
		// High bit clear: one byte, length = value + 1. For example, 0x05 gives 6.
		if (chunk >= 0)
		{
			length = chunk + 1;
		}
		else
		{
			// High bit set: the low 5 bits give length - 1, and bits 5-6 give the header size
			// minus one. Each extra byte is shifted by 5, then 13, then 21. For example, 0xA3 0x02
			// gives 3 + 1 + (2 << 5) = 68.
			length = (chunk & 0x1F) + 1;
			int max = ((chunk & 0x60) >>> 5) + 1;
			for (int i = 1; i < max; i++)
			{
				length += (packet.readUnsignedByte() << (((i - 1) << 3) + 5));
			}
		}

		byte[] data = new byte[0];
		if (length > 0)
		{
			data = new byte[length];
			for (int i = 0; i < length; i++)
			{
				data[i] = (byte)packet.readUnsignedByte();
			}
		}
		return data;
	}

	/**
	 * Connect, then read from the socket stream while connected.
	 * 
	 * The socket stream is read one record at a time and sent to the listener
	 * unless it is an internal message.
	 */
	public void run()
	{
		if (connect())
		{
			while(this.connected)
			{
				try
				{
					byte[] block = readPacket(this.input);
					DataRecord data = this.serializer.fromBytes(block);

					// Internal messages are consumed here and never reach the listener.
					if (!handleMessage(data))
					{
						this.listener.onChange(data);
					}
					if (this.pollInterval > 0)
						Thread.sleep(this.pollInterval);
				}
				catch (Exception e)
				{
					// Any read or decode failure disconnects, which clears connected and ends the
					// loop.
					e.printStackTrace();
					disconnect();
				}
			}
		}
	}

	/**
	 * Handle internal messages such as client refreshing.
	 * @param data to test
	 * @return true if the data was an internally used message
	 */
	private final boolean handleMessage(DataRecord data)
	{
		// Two internal names are recognised. One closes directly. The other first reloads the
		// serializer from a string field. Both notify onClose.
		if (!data.isNamed(StringTable.get(342)))
		{
			if (!data.isNamed(StringTable.get(361)))
			{
				return false;
			}
			this.serializer.parse(data.getString(StringTable.get(377)));
			System.out.println(StringTable.get(391)
					+ this.serializer.getName());
		}
		
		this.listener.onClose();
		return true;
	}

	/**
	 * @return true if a thread has been started and the connection
	 * is not open.
	 */
	public boolean isRunning() {
		// True only after start() and while no connection is open.
		return (this.thread != null && !this.connected);
	}
}
