package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.ClientApplet;
import unnamed.DataRecord;
import unnamed.DictionaryEncoder;
import unnamed.HuffmanDecoder;
import unnamed.TextUtils;

/**
 * Stand-in for the chat server (a game's server is not rebuilt): loopback
 * only, it speaks the client's own protocol (DataRecord and the descriptor
 * shipped with the client). It accepts the hello, logs users in, keeps the
 * rooms and their user lists, passes room lines to the room and private lines
 * to their targets, kicks, and sends the server-driven records when a user
 * types the command that asks for them:
 * <pre>
 * /p a, b:text        private line          /kick name       kick from the room
 * /vote               word vote             /decorate table name   user decoration
 * /view name text     text in a room's module
 * /go room            join a room           /who             the users in the room
 * /effect kind k=v... an effect (snow, splash, banner, track from=a to=b, ...)
 * </pre>
 * Start: <code>java -cp target/classes standin.ChatServer PORT [TUNNEL_PORT]</code>
 */
public class ChatServer
{
	private final DataRecord template;
	/** the client's code table, the chat lines are packed with */
	private final DictionaryEncoder encoder;
	private final HuffmanDecoder decoder;
	private final ServerSocket server;
	private Tunnel tunnel;
	/** the rooms: name to the users in it */
	private final Hashtable rooms = new Hashtable();
	/** what users sent that the tests and the log can see */
	public final Vector received = new Vector();
	/** the parts that answer the other commands and records */
	private final Feature[] features = { new Forms(this), new Documents(this), new Records(this) };

	public ChatServer(int port) throws IOException
	{
		try (InputStream in = ClientApplet.class.getResourceAsStream("protocol.txt"))
		{
			this.template = DataRecord.fromString(new String(TextUtils.readAllBytes(in), StandardCharsets.UTF_8).trim());
		}
		try (InputStream in = ClientApplet.class.getResourceAsStream("codetable.txt"))
		{
			String table = new String(TextUtils.readAllBytes(in), StandardCharsets.UTF_8);
			this.encoder = new DictionaryEncoder(table);
			this.decoder = new HuffmanDecoder(table);
		}
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::acceptLoop, "stand-in server");
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort()
	{
		return this.server.getLocalPort();
	}

	/**
	 * Open the HTTP endpoint of the client's tunnel.
	 *
	 * @return its port
	 */
	public int startTunnel(int port) throws IOException
	{
		this.tunnel = new Tunnel(this, port);
		return this.tunnel.getPort();
	}

	public void close() throws IOException
	{
		this.server.close();
		if (this.tunnel != null)
		{
			this.tunnel.close();
		}
	}

	public static void main(String[] args) throws Exception
	{
		ChatServer chat = new ChatServer(Integer.parseInt(args[0]));
		System.out.println("stand-in chat server on 127.0.0.1:" + chat.getPort());
		if (args.length > 1)
		{
			System.out.println("its HTTP tunnel on 127.0.0.1:" + chat.startTunnel(Integer.parseInt(args[1])));
		}
		Thread.currentThread().join();
	}

	private void acceptLoop()
	{
		try
		{
			while (true)
			{
				Socket socket = this.server.accept();
				new Thread(new User(socket.getInputStream(), socket.getOutputStream(), socket), "stand-in user").start();
			}
		}
		catch (IOException e)
		{
			// closed
		}
	}

	public DataRecord record(String type)
	{
		return this.template.subtypeNamed(type);
	}

	/** An entry record of a "key=value" word. */
	DataRecord entry(String word)
	{
		String[] pair = word.split("=", 2);
		return record("entry").putString("key", pair[0]).putString("value", pair[1]);
	}

	Vector room(String name)
	{
		synchronized (this.rooms)
		{
			Vector users = (Vector) this.rooms.get(name);
			if (users == null)
			{
				users = new Vector();
				this.rooms.put(name, users);
			}
			return users;
		}
	}

	User find(String room, String nick)
	{
		for (Enumeration e = room(room).elements(); e.hasMoreElements();)
		{
			User user = (User) e.nextElement();
			if (user.nick.equalsIgnoreCase(nick))
			{
				return user;
			}
		}
		return null;
	}

	public void toRoom(String room, DataRecord record)
	{
		Object[] users = room(room).toArray();
		for (int i = 0; i < users.length; i++)
		{
			((User) users[i]).send(record);
		}
	}

	/** One connected client. */
	public class User implements Runnable
	{
		final InputStream input;
		final OutputStream out;
		/** the socket or tunnel session to close when the user leaves */
		final java.io.Closeable link;
		String nick = "";

		User(InputStream input, OutputStream out, java.io.Closeable link)
		{
			this.input = input;
			this.out = out;
			this.link = link;
		}

		public void run()
		{
			try
			{
				DataInputStream in = new DataInputStream(this.input);
				while (true)
				{
					handle(template.fromBytes(readPacket(in)));
				}
			}
			catch (IOException e)
			{
				leaveAll();
			}
		}

		byte[] readPacket(DataInputStream in) throws IOException
		{
			int first = in.readUnsignedByte();
			int length = first + 1;
			if (first >= 0x80)
			{
				length = (first & 0x1F) + 1;
				for (int i = 1; i <= ((first >> 5) & 3); i++)
				{
					length += in.readUnsignedByte() << (5 + 8 * (i - 1));
				}
			}
			byte[] data = new byte[length];
			in.readFully(data);
			return data;
		}

		public synchronized void send(DataRecord record)
		{
			try
			{
				if (record.isNamed("line"))
				{
					record = record.forType(record.getTypeId()).putString("session", record.getString("session"))
							.putString("text", ClientApplet.packLine(encoder, record.getString("text")));
				}
				byte[] data = template.toBytes(record);
				this.out.write(ClientApplet.encodeLength(data.length));
				this.out.write(data);
				this.out.flush();
			}
			catch (IOException e)
			{
				leaveAll();
			}
		}

		void handle(DataRecord record)
		{
			if (record.isNamed("line"))
			{
				record.putString("text", ClientApplet.unpackLine(decoder, record.getString("text")));
			}
			received.addElement(record);
			String type = record.lookupTypeName();
			if (type.equals("hello"))
			{
				send(record("accept"));
			}
			else if (type.equals("login"))
			{
				this.nick = record.getString("nick");
				if (record.getString("session") != null)
				{
					join(record.getString("session"));
				}
			}
			else if (type.equals("rejoin"))
			{
				join(record.getString("session"));
			}
			else if (type.equals("line"))
			{
				try
				{
					line(record.getString("session"), record.getString("text"));
				}
				catch (RuntimeException e)
				{
					send(record("line").putString("session", record.getString("session"))
							.putString("text", "*** missing or wrong argument: " + record.getString("text")));
				}
			}
			else if (type.equals("geometry"))
			{
				leave(record.getString("session"));
			}
			else
			{
				for (int i = 0; i < features.length && !features[i].handle(this, record); i++);
			}
		}

		void join(String room)
		{
			Vector users = room(room);
			synchronized (users)
			{
			if (users.contains(this))
			{
				return;
			}
			DataRecord open = record("room").putString("session", room).putInt("width", 640).putInt("height", 420)
					.putInt("x", 60).putInt("y", 60).putInt("size", 14).putInt("flags", 63).putInt("count", 0).putInt("number", 2);
			// the list beside Go: two rooms, then an entry run as a command
			String[] items = { "lobby", "garden", "/vote" };
			for (int i = 0; i < items.length; i++)
			{
				open.addValue("name", items[i]);
			}
			send(open);
			toRoom(room, record("join").putString("session", room).putString("name", this.nick));
			users.addElement(this);
			for (Enumeration e = users.elements(); e.hasMoreElements();)
			{
				send(record("join").putString("session", room).putString("name", ((User) e.nextElement()).nick));
			}
			}
		}

		void leave(String room)
		{
			if (room(room).removeElement(this))
			{
				toRoom(room, record("leave").putString("session", room).putString("name", this.nick));
			}
		}

		void leaveAll()
		{
			for (Object room : rooms.keySet().toArray())
			{
				leave((String) room);
			}
			try
			{
				this.link.close();
			}
			catch (IOException e) {}
		}

		void line(String room, String text)
		{
			if (!text.startsWith("/"))
			{
				toRoom(room, record("line").putString("session", room).putString("text", this.nick + ": " + text));
				return;
			}
			int space = text.indexOf(' ');
			String command = space < 0 ? text : text.substring(0, space);
			String rest = space < 0 ? "" : text.substring(space + 1).trim();
			if (command.equals("/p") && rest.indexOf(':') > 0)
			{
				String[] targets = rest.substring(0, rest.indexOf(':')).split(",");
				String said = rest.substring(rest.indexOf(':') + 1);
				for (int i = 0; i < targets.length; i++)
				{
					User target = find(room, targets[i].trim());
					if (target == null)
					{
						send(record("line").putString("session", room).putString("text", "*** no user " + targets[i].trim()));
						continue;
					}
					DataRecord line = record("private").putString("session", room).putString("sender", this.nick)
							.putString("target", target.nick).putString("text", said);
					target.send(line);
					if (target != this)
					{
						send(line);
					}
				}
			}
			else if (command.equals("/kick"))
			{
				User target = find(room, rest);
				if (target != null)
				{
					target.leave(room);
					target.send(record("kick").putString("session", room).putString("text", "You were kicked by " + this.nick + "."));
				}
				else
				{
					send(record("line").putString("session", room).putString("text", "*** no user " + rest));
				}
			}
			else if (command.equals("/go") && rest.length() > 0)
			{
				join(rest);
			}
			else if (command.equals("/who"))
			{
				String names = "";
				for (Object user : room(room).toArray())
				{
					names += " " + ((User) user).nick;
				}
				send(record("line").putString("session", room).putString("text", "*** in " + room + ":" + names));
			}
			else if (command.equals("/vote"))
			{
				vote();
			}
			else if (command.equals("/effect"))
			{
				String[] args = rest.split(" ");
				DataRecord effect = record("effect").putString("session", room).putString("kind", args[0]);
				for (int i = 1; i < args.length; i++)
				{
					effect.addValue("entry", entry(args[i]));
				}
				toRoom(room, effect);
			}
			else if (command.equals("/view"))
			{
				String[] args = rest.split(" ");
				DataRecord view = record("view").putString("session", room).putString("name", args[0]);
				int i = 1;
				for (; i < args.length - 1 && args[i].indexOf('=') > 0; i++)
				{
					view.addValue("entry", entry(args[i]));
				}
				send(view.putString("text", rest.split(" ", i + 1)[i]));
			}
			else if (command.equals("/decorate"))
			{
				String[] args = rest.split(" ");
				toRoom(room, record("decoration").putString("table", args[0]).putString("name", args[1]).putBoolean("on", true));
			}
			else
			{
				for (int i = 0; i < features.length; i++)
				{
					if (features[i].command(this, room, command, rest))
					{
						return;
					}
				}
				send(record("line").putString("session", room).putString("text", "*** unknown command " + command));
			}
		}

		void vote()
		{
			DataRecord vote = record("vote").putString("title", "Best fruit").putInt("hints", 5).putInt("minus", 2)
					.putInt("maxplus", 3).putInt("maxminus", 1);
			String[][] words = { { "apple", "red or green" }, { "banana", "yellow" }, { "cherry", "small and red" },
					{ "grape", "in bunches" }, { "melon", "big" } };
			for (int i = 0; i < words.length; i++)
			{
				vote.addValue("entry", record("entry").putString("key", words[i][0]).putString("value", words[i][1]));
			}
			send(vote);
		}
	}
}
