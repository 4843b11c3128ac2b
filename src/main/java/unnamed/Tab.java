package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One tab of a {@link TabManager}: a window that shows the synced page (its
 * {@link SyncedConfig}) at the tab's current URL, the page's pictures above its
 * entries. An entry that refers to another page loads that page in this tab.
 * As a {@link Store} it keeps the URLs it asked for and the names of their pages.
 */
public class Tab implements Store, ActionListener
{
	public final int id;
	private final TabManager manager;
	private ClientApplet core;
	private BaseDialog window;
	private final List entries = new List();
	private final Vector links = new Vector();
	private final Vector urls = new Vector();
	private final Hashtable names = new Hashtable();
	private String url;
	private String title;

	private final Panel pictures = new Panel()
	{
		public Dimension getPreferredSize()
		{
			return new Dimension(300, 72);
		}

		public void paint(Graphics g)
		{
			SyncedConfig config = getConfig();
			if (config == null)
			{
				return;
			}
			int x = 4;
			int width = 0;
			if (config.getPrimaryIcon() != null)
			{
				width = config.getPrimaryIcon().draw(g, x, 4, core, this);
			}
			if (config.getOverlayIcon() != null)
			{
				width = Math.max(width, config.getOverlayIcon().draw(g, x, 4, core, this));
			}
			x += width + 4;
			if (config.getSecondaryIcon() != null)
			{
				x += config.getSecondaryIcon().draw(g, x, 4, core, this) + 4;
			}
			if (config.getIcon(title) != null)
			{
				config.getIcon(title).draw(g, x, 4, core, this);
			}
		}
	};

	public Tab(int id, TabManager manager)
	{
		this.id = id;
		this.manager = manager;
	}

	/**
	 * Build the tab's window and show it.
	 *
	 * @param ui the record the {@link TabManager} was made with
	 */
	public void initialize(ClientApplet core, DataRecord ui)
	{
		this.core = core;
		window = new BaseDialog();
		window.setLayout(new BorderLayout());
		window.add(pictures, BorderLayout.NORTH);
		window.add(entries, BorderLayout.CENTER);
		entries.addActionListener(this);
		window.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				manager.closeTab(id);
				window.setVisible(false);
			}
		});
		window.setSize(320, 400);
		window.setVisible(true);
	}

	public void setVisible(boolean visible)
	{
		window.setVisible(visible);
	}

	public boolean isVisible()
	{
		return window != null && window.isVisible();
	}

	public int getId()
	{
		return id;
	}

	/**
	 * @return the name of the page shown, or null before the first page
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * @return the URL of the page shown, or null before the first page
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * @return the config of the page shown, or null before the first page
	 */
	public SyncedConfig getConfig()
	{
		return url == null ? null : manager.lookup(url, id, null, false, title, 0, false);
	}

	/**
	 * Show the page at a URL.
	 *
	 * @param name of the page, or null for the name it was given last
	 * @param force show it again if it is the page shown now
	 */
	public void navigate(String url, String name, boolean force)
	{
		if (!force && url.equals(this.url))
		{
			return;
		}
		this.url = url;
		this.title = name != null ? name : (String) names.get(url);
		window.setTitle(title != null ? title : url);
		SyncedConfig config = getConfig();
		Vector list;
		synchronized (config)
		{
			list = new Vector(config.getEntries());
		}
		entries.removeAll();
		links.removeAllElements();
		for (int i = 0; i < list.size(); i++)
		{
			String entry = (String) list.elementAt(i);
			String label = config.getLabel(entry);
			entries.add(label != null ? label : entry);
			links.addElement(config.getValue(entry));
			if (entry.equals(config.getSelection()))
			{
				entries.select(i);
			}
		}
		pictures.repaint();
	}

	/**
	 * An entry was chosen: load the page it refers to in this tab.
	 */
	public void actionPerformed(ActionEvent e)
	{
		int index = entries.getSelectedIndex();
		String link = index < 0 ? null : (String) links.elementAt(index);
		if (link != null)
		{
			manager.loadUrlWithTab(link, null, 0, id, false, false, true, false);
		}
	}

	/**
	 * The page at a URL was asked for by this tab.
	 */
	public void append(String url)
	{
		urls.addElement(url);
	}

	public boolean contains(String url)
	{
		return urls.contains(url);
	}

	public int size()
	{
		return urls.size();
	}

	/**
	 * Name a page; the page is shown again if it is the one shown now.
	 */
	public void putValue(String url, String name)
	{
		if (name != null)
		{
			names.put(url, name);
		}
		if (url.equals(this.url))
		{
			navigate(url, name, true);
		}
	}

	/**
	 * A page this tab asked for has arrived or changed: show it.
	 */
	public void appendValue(String url, String name)
	{
		if (name != null)
		{
			names.put(url, name);
		}
		navigate(url, name, true);
	}

	/**
	 * @return the entries shown, one a line
	 */
	public String getText()
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < entries.getItemCount(); i++)
		{
			text.append(entries.getItem(i)).append('\n');
		}
		return text.toString();
	}
}
