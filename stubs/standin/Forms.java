package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.DataRecord;

/**
 * Part of the stand-in server (see ChatServer): the server-defined forms. The
 * layout specs are data files beside it, <code>stubs/standin/forms/NAME.txt</code>
 * (read from the working folder), in UTF-8; their line breaks are dropped,
 * lines starting with <code>//</code> are comments, and <code>\\uXXXX</code>
 * stands for a raw character (colours, sizes). Commands:
 * <pre>
 * /form NAME                 open that form
 * /formupdate ID TEXT        replace the text of view ID in the open forms
 * /formset NAME FORM         lay the form registered as NAME out again as FORM
 * /formindex ID N            highlight line N of view ID
 * /formscript TITLE SCRIPT   run id:command:data on the forms with that title
 * /formclose TITLE           close the forms with that title
 * /viewer                    open the plain text viewer with the room rules
 * </pre>
 * Form replies and the client's form reports are answered with a line in the
 * room where the user last asked for a form.
 */
class Forms implements Feature
{
	static final File FOLDER = new File("stubs/standin/forms");
	static final String RULES = "Room rules\n\n1. Be kind.\n2. No flooding: one line at a time.\n"
			+ "3. Private talk stays private.\n4. The operators' word is final.";

	private final ChatServer server;
	/** the room each user last asked for a form in */
	private final Hashtable rooms = new Hashtable();

	Forms(ChatServer server)
	{
		this.server = server;
	}

	/** @return the layout spec of that form, or null if there is none */
	static String spec(String name) throws IOException
	{
		File file = new File(FOLDER, name + ".txt");
		if (!name.matches("[a-z0-9]+") || !file.isFile())
		{
			return null;
		}
		StringBuilder spec = new StringBuilder();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
		{
			if (!line.startsWith("//"))
			{
				spec.append(line);
			}
		}
		for (int i = spec.indexOf("\\u"); i >= 0; i = spec.indexOf("\\u", i + 1))
		{
			spec.replace(i, i + 6, String.valueOf((char) Integer.parseInt(spec.substring(i + 2, i + 6), 16)));
		}
		return spec.toString();
	}

	public boolean command(ChatServer.User user, String room, String command, String rest)
	{
		String[] args = rest.split(" ", 2);
		try
		{
			if (command.equals("/form"))
			{
				this.rooms.put(user, room);
				String spec = spec(rest);
				user.send(spec == null ? line(room, "*** no form " + rest) : this.server.record("form").putString("layout", spec));
			}
			else if (command.equals("/formscript") && args.length == 2)
			{
				user.send(this.server.record("formscript").putString("name", args[0]).putString("value", args[1]));
			}
			else if (command.equals("/formupdate") && args.length == 2)
			{
				DataRecord entries = this.server.record("entries").addValue("entry",
						this.server.record("entry").putString("key", args[0]).putString("value", args[1]));
				user.send(this.server.record("formupdate").putBoolean("front", true).putRecord("entries", entries));
			}
			else if (command.equals("/formset") && args.length == 2)
			{
				this.rooms.put(user, room);
				String spec = spec(args[1]);
				user.send(spec == null ? line(room, "*** no form " + args[1])
						: this.server.record("formset").putBoolean("front", true).putString("name", args[0]).putString("layout", spec));
			}
			else if (command.equals("/formindex") && args.length == 2)
			{
				user.send(this.server.record("formindex").putString("id", args[0]).putInt("index", Integer.parseInt(args[1].trim())));
			}
			else if (command.equals("/formclose"))
			{
				user.send(this.server.record("formclose").putString("name", rest));
			}
			else if (command.equals("/viewer"))
			{
				user.send(this.server.record("viewer").putString("title", "Room rules").putString("text", RULES));
			}
			else
			{
				return false;
			}
		}
		catch (IOException | NumberFormatException e)
		{
			user.send(line(room, "*** " + command + ": " + e.getMessage()));
		}
		return true;
	}

	public boolean handle(ChatServer.User user, DataRecord record)
	{
		String type = record.lookupTypeName();
		String said;
		if (type.equals("formreply"))
		{
			said = "form reply: " + record.getString("text").replace('\u0001', '|');
		}
		else if (type.equals("openforms"))
		{
			Vector names = record.getValues("name");
			said = "open forms: " + (names == null ? "none" : String.join(", ", names));
		}
		else if (type.equals("formclosed"))
		{
			said = "form closed: " + record.getString("name");
		}
		else if (type.equals("formunknown"))
		{
			said = "no open form " + record.getString("name");
		}
		else
		{
			return false;
		}
		String room = (String) this.rooms.get(user);
		if (room == null)
		{
			System.out.println("stand-in: " + user.nick + " " + said);
		}
		else
		{
			user.send(line(room, "*** " + said));
		}
		return true;
	}

	private DataRecord line(String room, String text)
	{
		return this.server.record("line").putString("session", room).putString("text", text);
	}
}
