package standin;

import unnamed.DataRecord;

/**
 * Part of the stand-in chat server (see ChatServer): the document editor and
 * the minigame.
 * <pre>
 * /doc                          a document of three sections (profile, notes, rows)
 * /game [duration ms] [count]   a round of the target game (20000 ms, 8 targets)
 * </pre>
 * A <code>save</code> is answered with <code>documentsaved</code> (accepted);
 * <code>gameclicks</code> is only kept in {@link ChatServer#received}.
 * Items are placed in the editor's canvas (content area x 222-643, y 104-477).
 */
class Documents implements Feature
{
	private final ChatServer server;

	Documents(ChatServer server)
	{
		this.server = server;
	}

	public boolean command(ChatServer.User user, String room, String command, String rest)
	{
		if (command.equals("/doc"))
		{
			user.send(document(user.nick));
			return true;
		}
		if (command.equals("/game"))
		{
			String[] args = rest.isEmpty() ? new String[0] : rest.split(" +");
			user.send(this.server.record("game").putString("session", room).putInt("seed", (int) System.nanoTime())
					.putInt("duration", args.length > 0 ? Integer.parseInt(args[0]) : 20000)
					.putInt("count", args.length > 1 ? Integer.parseInt(args[1]) : 8));
			return true;
		}
		return false;
	}

	public boolean handle(ChatServer.User user, DataRecord record)
	{
		if (record.isNamed("save"))
		{
			user.send(this.server.record("documentsaved").putString("id", record.getString("id")).putBoolean("accepted", true));
			return true;
		}
		return record.isNamed("gameclicks");
	}

	private DataRecord document(String nick)
	{
		DataRecord style = this.server.record("style").putInt("size", 13).putInt("color", 0x203040).putInt("spacing", 2);
		DataRecord doc = this.server.record("document").putRecord("selected", this.server.record("selected"))
				.putRecord("focus", this.server.record("focus")).putString("user", nick)
				.putRecord("header", this.server.record("header").putRecord("style", style));
		// section: id, icon image (title), tab text
		DataRecord profile = section("profile", "mail.gif", "Profile");
		profile.addValue("item", item("nameLabel", "label", 240, 120, 120, 20, "Your name", null, null));
		profile.addValue("item", item("name", "text", 330, 140, 240, 24, nick, null, "format", "limit(20)"));
		profile.addValue("item", item("public", "check", 330, 180, 16, 16, "true", "Public", null));
		profile.addValue("item", item("level", "meter", 240, 220, 300, 22, null, null, "percent", "70"));
		DataRecord notes = section("notes", "mail_new.gif", "Notes");
		notes.addValue("item", item("about", "text", 240, 120, 380, 48, "", null, null));
		notes.addValue("item", item("help", "list", 240, 200, 380, 60, "Write what you like.\nSave keeps it.", null, null));
		DataRecord rows = section("rows", "check.gif", "Rows");
		rows.addValue("item", item("rowcheck~1", "check", 240, 124, 24, 24, null, null, null));
		rows.addValue("item", item("rowtext~1", "text", 270, 120, 260, 24, "", null, null));
		rows.addValue("item", item("rowremove~1", "button", 540, 120, 80, 24, "Remove", null, null).putString("command", "removerow"));
		rows.addValue("item", item("rowadd", "button", 240, 160, 100, 24, "Add row", null, "rows", "rowcheck,rowtext,rowremove:5"));
		return doc.addValue("section", profile).addValue("section", notes).addValue("section", rows);
	}

	private DataRecord section(String id, String icon, String text)
	{
		return this.server.record("section").putString("id", id).putString("title", icon).putString("text", text);
	}

	/**
	 * @param key an attribute's key, or null for none
	 */
	private DataRecord item(String name, String kind, int x, int y, int width, int height, String text, String caption, String key,
			String... value)
	{
		DataRecord attributes = this.server.record("attributes");
		if (key != null)
		{
			attributes.addValue("entry", this.server.record("entry").putString("key", key).putString("value", value[0]));
		}
		return this.server.record("item").putString("name", name).putString("kind", kind).putInt("x", x).putInt("y", y)
				.putInt("width", width).putInt("height", height).putInt("size", 12).putString("text", text)
				.putString("caption", caption).putRecord("attributes", attributes);
	}
}
