package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * The engine of a minigame played in a room window: it puts a stage (a
 * {@link DocumentCanvas} of the game's size, "width" and "height" in the
 * parameters, 800x600 if not given) into the room's container, calls the
 * game's frame hook on each frame while running, its drawing hooks under and
 * over the stage's items, and its pointer hook when the pointer moves over
 * the stage. The room's own components are hidden while the game is played.
 */
public abstract class GameBase implements ActionListener {

	/** The client, for images, records and tasks */
	protected final AppContext resources;

	/** The stage */
	protected final DocumentCanvas stage;

	private final GameView view;

	private final Container container;

	/** The room's components, hidden while the game is played */
	private final Component[] hidden;

	/** Their places in the container's layout, to put them back */
	private final Object[] places;

	private volatile boolean running = true;

	private volatile boolean open = true;

	private int lastX = -1, lastY = -1;

	public GameBase(GameView view, AppContext resources, Container container,
			Hashtable parameters) {
		this.view = view;
		this.resources = resources;
		this.container = container;
		Integer width = (Integer) parameters.get("width");
		Integer height = (Integer) parameters.get("height");
		stage = new DocumentCanvas(resources, width == null ? 800 : width
				.intValue(), height == null ? 600 : height.intValue());
		ButtonItem.setContext(resources);
		stage.addItem(new CanvasItem(Integer.MIN_VALUE, null, 0, 0) {
			protected void paint(Graphics2D g, ImageObserver observer) {
				GameBase.this.drawUnder(g, 0, 0, observer);
				if (running) {
					GameBase.this.updateFrame(g, 0, 0, observer);
				}
			}
		});
		stage.addItem(new CanvasItem(Integer.MAX_VALUE, null, 0, 0) {
			protected void paint(Graphics2D g, ImageObserver observer) {
				GameBase.this.drawOver(g, 0, 0, observer);
			}
		});
		MouseAdapter pointer = new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				int x = e.getX() * getStageWidth() / Math.max(1, stage.getWidth());
				int y = e.getY() * getStageHeight() / Math.max(1, stage.getHeight());
				pointerMoved(lastX, lastY, x, y);
				lastX = x;
				lastY = y;
			}
		};
		stage.addMouseMotionListener(pointer);
		stage.setPreferredSize(stage.getBaseSize());
		hidden = container.getComponents();
		places = new Object[hidden.length];
		for (int i = 0; i < hidden.length; i++) {
			places[i] = ((BorderLayout) container.getLayout()).getConstraints(hidden[i]);
			hidden[i].setVisible(false);
		}
		// drawn in a buffer: the frames of an AWT panel's Swing child flicker
		stage.setDoubleBuffered(true);
		container.add(stage);
		container.validate();
	}

	/**
	 * Sets whether the stage is drawn on every frame, or only while
	 * something on it changes or moves.
	 */
	protected void setDrawEveryFrame(boolean everyFrame) {
		stage.setAutoRefresh(everyFrame);
	}

	/**
	 * Sets the time between frames, in microseconds.
	 */
	protected void setFrameMicros(int frameMicros) {
		stage.setFrameRate(1000000 / Math.max(1, frameMicros));
	}

	/**
	 * @return the stage's background, a gradient from top to bottom
	 */
	protected Color[] getBackgroundColors() {
		return new Color[] { new Color(24, 40, 72), Color.black };
	}

	/**
	 * @return the room the game is played in
	 */
	protected GameView getView() {
		return view;
	}

	/**
	 * @return true until the game is closed
	 */
	protected boolean isOpen() {
		return open;
	}

	/**
	 * Closes the game: stops it and takes the stage out of the room.
	 */
	protected void close() {
		running = false;
		open = false;
		container.remove(stage);
		for (int i = 0; i < hidden.length; i++) {
			((BorderLayout) container.getLayout()).addLayoutComponent(hidden[i], places[i]);
			hidden[i].setVisible(true);
		}
		container.validate();
		container.repaint();
	}

	/**
	 * @return the width of the stage's content
	 */
	public int getStageWidth() {
		return stage.getBaseWidth();
	}

	/**
	 * @return the height of the stage's content
	 */
	public int getStageHeight() {
		return stage.getBaseHeight();
	}

	/**
	 * The frame hook: called before each frame is drawn, while running, in
	 * the stage's content coordinates.
	 */
	public abstract void updateFrame(Graphics g, int x, int y, ImageObserver observer);

	/**
	 * Draws under the stage's items.
	 */
	public abstract void drawUnder(Graphics g, int x, int y, ImageObserver observer);

	/**
	 * Draws over the stage's items.
	 */
	protected abstract void drawOver(Graphics g, int x, int y, ImageObserver observer);

	/**
	 * The pointer hook: the pointer moved over the stage from (oldX, oldY),
	 * -1 at first, to (x, y), in the stage's content coordinates.
	 */
	protected abstract void pointerMoved(int oldX, int oldY, int x, int y);
}
