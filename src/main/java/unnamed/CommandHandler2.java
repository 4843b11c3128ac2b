package unnamed;

import java.util.StringTokenizer;

public interface CommandHandler2
{
	/**
	 * @param command_arg The arguments of the command
	 */
	void parse(StringTokenizer command_arg);
	
	/** Reset the command handler */
	void reset();
	
	/**
	 * Execute this command.
	 * @param id the id passed to the command
	 */
	void execute(ClientApplet client, ChatWindow log, String id);

}
