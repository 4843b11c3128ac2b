package unnamed;

/**
 * An event carrying a line of text; it is dispatched on the {@link EventBus}
 * under the key {@link Flag#OFF} ({@link ShortCodeEntry} uses {@link Flag#ON}).
 */
public class TextEvent implements ValueSource
{
	public final String text;

	public TextEvent(String text)
	{
		this.text = text;
	}

	public Object getEventKey()
	{
		return Flag.OFF;
	}
}
