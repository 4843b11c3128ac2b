package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.DataRecord;

/**
 * Part of the stand-in server (see ChatServer): synced pages shown in tabs,
 * settings, coded texts, popups, the shortcut button and usage reports.
 * Commands:
 * <pre>
 * /page NAME          open page NAME in a new tab, or update it in the tab that has it
 * /removepage NAME    remove page NAME: the tabs that have it load it again (not found now)
 * /settings K V ...   send settings (cachesize 40, enabled 0, status away, items a,b ...)
 * /coded              a word vote whose hints are coded texts, sent on request
 * /popup              a popup window
 * /shortcut on|off    make the shortcut button usable or not
 * /shortcode private|public [TEXT]   a notice of the room the shortcut opens (with TEXT, use it)
 * </pre>
 * The pages are a fixed set, data beside this in <code>stubs/standin/pages.txt</code>;
 * any other name is answered not found. Each page shows its pictures (web/img/pages:
 * NAME.gif, secondary.gif, overlay.gif, and badge.gif at the frame of its version),
 * whose revisions are the page's version. The shortcut button
 * joins the room <code>shortcut</code>; popup buttons and usage reports are
 * answered with a line in the room where the user last typed one of these commands.
 */
class Records implements Feature
{
	static final String[] FRUITS = { "apple", "banana", "cherry" };
	/** the coded texts: code to text */
	static final String[][] PHRASES = { { "300", "sweet" }, { "301", "red" }, { "302", "grows on trees" } };

	private final ChatServer server;
	/** the rows of each page, read from pages.txt */
	private final Hashtable pages = new Hashtable();
	/** the version of each page, raised by /page */
	private final Hashtable versions = new Hashtable();
	/** per user: the tab each page was loaded into */
	private final Hashtable tabs = new Hashtable();
	/** per user: the room of the last command, and whether the shortcut is usable */
	private final Hashtable rooms = new Hashtable(), shortcutOff = new Hashtable();

	Records(ChatServer server) throws IOException
	{
		this.server = server;
		for (String line : Files.readAllLines(new File("stubs/standin/pages.txt").toPath(), StandardCharsets.UTF_8))
		{
			if (!line.startsWith("//"))
			{
				this.pages.put(line.substring(0, line.indexOf('|')), line.substring(line.indexOf('|') + 1).split("\\|"));
			}
		}
	}

	/** @return the text with that code as the client's marker and two base-255 digits */
	static String code(int code)
	{
		return "\u0001" + (char) (code / 255 + 1) + (char) (code % 255 + 1);
	}

	public boolean command(ChatServer.User user, String room, String command, String rest)
	{
		String[] args = rest.split(" ");
		if (command.equals("/page") && rest.matches("[a-z]+"))
		{
			this.versions.put(rest, Integer.valueOf(version(rest) + 1));
			Integer tab = (Integer) tabs(user).get(rest);
			if (tab == null)
			{
				// the client opens a new tab for it, numbering its tabs from 0, the lowest free one first
				for (tab = Integer.valueOf(0); tabs(user).contains(tab); tab = Integer.valueOf(tab.intValue() + 1));
				tabs(user).put(rest, tab);
				user.send(page("newpage", rest));
			}
			else
			{
				user.send(page("page", rest).putInt("tab", tab.intValue()));
			}
		}
		else if (command.equals("/removepage") && this.pages.remove(rest) != null)
		{
			user.send(this.server.record("pageremoved").putString("name", rest));
		}
		else if (command.equals("/settings") && args.length % 2 == 0)
		{
			DataRecord settings = this.server.record("settings");
			for (int i = 0; i < args.length; i += 2)
			{
				if (args[i].matches("enabled|highlight|collapsed|cachesize|showstatus") && args[i + 1].matches("-?[0-9]+"))
				{
					settings.addValue("intsetting", this.server.record("intsetting").putTyped("option", args[i])
							.putInt("number", Integer.parseInt(args[i + 1])));
				}
				else if (args[i].matches("items|heading|status"))
				{
					settings.addValue("textsetting", this.server.record("textsetting").putTyped("textoption", args[i])
							.putString("value", args[i + 1]));
				}
			}
			user.send(settings);
		}
		else if (command.equals("/coded"))
		{
			DataRecord vote = this.server.record("vote").putString("title", "Coded fruit").putInt("hints", 3)
					.putInt("minus", 1).putInt("maxplus", 2).putInt("maxminus", 1);
			String[] hints = { code(300) + " and " + code(301), code(300), code(302) };
			for (int i = 0; i < FRUITS.length; i++)
			{
				vote.addValue("entry", this.server.record("entry").putString("key", FRUITS[i]).putString("value", hints[i]));
			}
			user.send(vote);
		}
		else if (command.equals("/popup"))
		{
			user.send(this.server.record("popup").putString("id", "news").putString("body", "Fruit news\nThe cherry vote opens at noon.")
					.putRecord("headingstyle", style("headingstyle", 16, 0x336699)).putRecord("bodystyle", style("bodystyle", 12, 0))
					.putRecord("buttonstyle", style("buttonstyle", 12, 0x336699)));
		}
		else if (command.equals("/shortcode") && args[0].matches("private|public"))
		{
			// the data "00" decodes to a private room, "X0" to a public one; a text uses the shortcut at once
			user.send(this.server.record("shortcode").putString("session", room).putString("name", "shortcut")
					.putString("value", args[0].equals("private") ? "00" : "X0")
					.putString("text", args.length > 1 ? rest.substring(args[0].length()).trim() : null));
		}
		else if (command.equals("/shortcut") && rest.matches("on|off"))
		{
			if (rest.equals("on"))
			{
				this.shortcutOff.remove(user);
			}
			else
			{
				this.shortcutOff.put(user, user);
			}
			user.send(shortcutState(user));
		}
		else
		{
			return false;
		}
		this.rooms.put(user, room);
		return true;
	}

	public boolean handle(ChatServer.User user, DataRecord record)
	{
		String type = record.lookupTypeName();
		if (type.equals("loadpage"))
		{
			String name = record.getString("name");
			tabs(user).put(name, Integer.valueOf(record.getInt("tab")));
			user.send(page("page", name).putInt("tab", record.getInt("tab")));
		}
		else if (type.equals("textrequest"))
		{
			DataRecord reply = this.server.record("textreply");
			Vector codes = record.getValues("textcode");
			for (int i = 0; i < codes.size(); i++)
			{
				short code = ((Short) codes.elementAt(i)).shortValue();
				for (int k = 0; k < PHRASES.length; k++)
				{
					if (PHRASES[k][0].equals(String.valueOf(code)))
					{
						reply.addValue("phrase", this.server.record("phrase").putShort("textcode", code).putString("text", PHRASES[k][1]));
					}
				}
			}
			user.send(reply);
		}
		else if (type.equals("shortcutquery"))
		{
			user.send(shortcutState(user));
		}
		else if (type.equals("shortcutuse"))
		{
			user.join("shortcut");
		}
		else if (type.equals("popupaction"))
		{
			tell(user, "*** popup " + record.getString("id") + ": button " + record.getShort("choice"));
		}
		else if (type.equals("usage"))
		{
			tell(user, "*** usage report: " + record.getRecord("entries").getValues("entry").size() + " entries");
		}
		else
		{
			return false;
		}
		return true;
	}

	private void tell(ChatServer.User user, String text)
	{
		if (this.rooms.get(user) != null)
		{
			user.send(this.server.record("line").putString("session", (String) this.rooms.get(user)).putString("text", text));
		}
	}

	private Hashtable tabs(ChatServer.User user)
	{
		Hashtable tabs = (Hashtable) this.tabs.get(user);
		if (tabs == null)
		{
			tabs = new Hashtable();
			this.tabs.put(user, tabs);
		}
		return tabs;
	}

	private int version(String name)
	{
		Integer version = (Integer) this.versions.get(name);
		return version == null ? 1 : version.intValue();
	}

	private DataRecord shortcutState(ChatServer.User user)
	{
		return this.server.record("shortcutstate").putShort("state", this.shortcutOff.containsKey(user) ? 2 : 0);
	}

	/** @return a record of that type holding a style in that size and colour */
	private DataRecord style(String type, int size, int color)
	{
		return this.server.record(type).putRecord("style",
				this.server.record("style").putInt("size", size).putInt("color", color).putInt("spacing", 2));
	}

	/**
	 * @return a page record (page or newpage) with the page's content and pictures at its version,
	 *         or not found
	 */
	private DataRecord page(String type, String name)
	{
		String[] rows = (String[]) this.pages.get(name);
		int version = rows == null ? 0 : version(name);
		DataRecord list = this.server.record("list");
		for (int i = 0; rows != null && i < rows.length; i++)
		{
			String[] row = rows[i].replace("%v", String.valueOf(version)).split(">");
			list.addValue("row", this.server.record("row").putString("id", name + i).putString("label", row[0])
					.putRecord("reference", this.server.record("reference").putString("id", row.length > 1 ? row[1] : null)));
		}
		DataRecord content = this.server.record("content").putRecord("info", this.server.record("info").putString("id", name))
				.putRecord("list", list);
		String[] pictures = { "primary", "secondary", "badge", "overlay" };
		String[] images = { name + ".gif", "secondary.gif", "badge.gif.frame=" + version, "overlay.gif" };
		for (int i = 0; i < pictures.length; i++)
		{
			DataRecord picture = this.server.record(pictures[i]);
			if (rows != null)
			{
				picture.addValue("style", this.server.record("style").putString("image", "img/pages/" + images[i])
						.putInt("size", 0).putInt("color", 0).putInt("spacing", 0));
			}
			content.putRecord(pictures[i], picture);
		}
		return this.server.record(type).putString("name", name).putRecord("content", content).putRecord("versions",
				this.server.record("versions").putBoolean("found", rows != null).putInt("listrev", version)
						.putInt("primaryrev", version).putInt("secondaryrev", version).putInt("counter", version)
						.putInt("overlayrev", version));
	}
}
