package standin;

import unnamed.DataRecord;

/**
 * Part of the stand-in chat server: the records and commands of one part of
 * the client (forms, documents and the game, pages and the other records).
 */
interface Feature
{
	/**
	 * A user typed a command in a room.
	 *
	 * @return true if this part handled it
	 */
	boolean command(ChatServer.User user, String room, String command, String rest);

	/**
	 * A user sent a record.
	 *
	 * @return true if this part handled it
	 */
	boolean handle(ChatServer.User user, DataRecord record);
}
