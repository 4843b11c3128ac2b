package standin;

import unnamed.DataRecord;

/**
 * Part of the stand-in chat server (see ChatServer).
 */
class Records implements Feature
{
	private final ChatServer server;

	Records(ChatServer server)
	{
		this.server = server;
	}

	public boolean command(ChatServer.User user, String room, String command, String rest)
	{
		return false;
	}

	public boolean handle(ChatServer.User user, DataRecord record)
	{
		return false;
	}
}
