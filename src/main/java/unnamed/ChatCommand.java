package unnamed;

import java.util.StringTokenizer;

public interface ChatCommand
{
	/**
	 * @param args The arguments of the command
	 */
	void parse(StringTokenizer args);
	
	/** Reset the command handler */
	void reset();
	
	/**
	 * Execute this command.
	 * @param id the id passed to the command
	 */
	void execute(ClientApplet client, ChatWindow log, String id);

}
