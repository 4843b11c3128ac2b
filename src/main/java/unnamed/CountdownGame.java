/*
 * A timed click game. The constructor builds two label-and-button pairs and two image buttons,
 * draws a set of distinct random target ids from the seed, and starts a flush loop. Each frame,
 * updateFrame shows the countdown and, when an interval is due, spawns the next id as a falling
 * sprite; the interval spreads the time left, minus a 15 second reserve, over the ids still
 * waiting. Clicking a sprite removes it, raises the click count, floats a label and queues its id
 * in clickedIds, which flushPending hands to the resources every two seconds while the game is
 * open. When time runs out, a final label and a button appear, and that button closes the game.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

public class CountdownGame extends GameBase
{
    /**
     * Ids still waiting to spawn, in the order they were drawn. Being a set, it drops repeated
     * random draws, so the constructor loop runs until targetCount distinct ids exist.
     */
    private final LinkedHashSet spawnIds = new LinkedHashSet();
    /**
     * Ids clicked since the last flush. flushPending replaces this set with a new one rather than
     * clearing it.
     */
    private Set clickedIds = new LinkedHashSet();
    private final Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    /**
     * Seeded in the constructor, so one seed gives the same ids, start positions, drift, scale and
     * fall speed.
     */
    private final Random random;
    /**
     * When true, extra hint labels show the number of ids left and the spawn interval.
     */
    private boolean showHints = false;
    /**
     * Absolute deadline in milliseconds: construction time plus duration.
     */
    private long endTime;
    /**
     * Time of the last spawn. It starts at construction time, so the first target waits one full
     * interval.
     */
    private long lastSpawn;
    /** Number of targets clicked during the round. */
    private int clicks = 0;
    int tick = 0;

    /**
     * Constructs the minigame.
     *
     * @param gameView     the parent view that owns this minigame
     * @param eventHandler the event handler providing images
     * @param container    the parent container for UI wiring
     * @param seed         the RNG seed
     * @param duration     duration limit in milliseconds
     * @param targetCount  amount of clickable elements
     */
    public CountdownGame(GameView gameView, AppContext eventHandler,
                         Container container, int seed, int duration, int targetCount)
    {
        super(gameView, eventHandler, container, new Hashtable());
        setDrawEveryFrame(true);
        // 10 000 microseconds is 10 ms per frame.
        setFrameMicros(10000);
        super.stage.setAutoRefresh(true);
        super.stage.addActionListener(this);
        super.stage.setFocusable(false);
        super.stage.setScalable(true);
        super.stage.setBackgroundColors(getBackgroundColors());
        super.stage.setFrameRate(100);
        // Labels
        int buttonWidth = 230;
        int buttonHeight = 30;
        int marginX = 5;
        int marginY = 5;
        if (showHints)
        {
            TextLabel hintA = new TextLabel(StringTable.get(22876),
                                            100, StringTable.get(22876), null, 18, Font.BOLD, Color.BLUE, Color.WHITE, 0, 0);
            super.stage.addItem(hintA);
            hintA.applyBounds(new ItemBounds(marginX + buttonWidth / 2, 54));
        }
        if (showHints)
        {
            TextLabel hintB = new TextLabel(StringTable.get(22854),
                                            100, StringTable.get(22854), null, 18, Font.BOLD, Color.BLUE, Color.WHITE, 0, 0);
            super.stage.addItem(hintB);
            hintB.applyBounds(new ItemBounds(marginX + buttonWidth / 2, 80));
        }
        // The label named 22824 is the countdown that updateFrame rewrites each frame, and the one
        // named 22730 below is the click counter. Each label is centred over its button: x = 5 +
        // 115 = 120, y = 5 + 15 = 20.
        TextLabel label = new TextLabel(StringTable.get(22824),
                                        100, StringTable.get(23062), StringTable.get(17964), 18, Font.PLAIN, Color.WHITE, null, 0, 0);
        super.stage.addItem(label);
        label.applyBounds(new ItemBounds(marginX + (buttonWidth / 2), marginY + (buttonHeight / 2)));
        ButtonSprite buttonA = new ButtonSprite(90, StringTable.get(23086),
                                                buttonWidth, buttonHeight, new Color(47, 77, 122), null);
        super.stage.addItem(buttonA);
        buttonA.applyBounds(new
                  ItemBounds(marginX + (buttonWidth / 2), marginY + (buttonHeight / 2)));
        // Second column: 5 + 230 + 5 = 240, so its centre is at 240 + 115 = 355.
        int nextX = marginX + (buttonWidth + 5);
        TextLabel label2 = new TextLabel(StringTable.get(22730),
                                         100, StringTable.get(23099), StringTable.get(17964), 18, Font.PLAIN, Color.WHITE, null, 0, 0);
        super.stage.addItem(label2);
        label2.applyBounds(new ItemBounds(nextX + (buttonWidth / 2), marginY + (buttonHeight / 2)));
        ButtonSprite buttonB = new ButtonSprite(90, StringTable.get(23115),
                                                buttonWidth, buttonHeight, new Color(47, 77, 122), null);
        super.stage.addItem(buttonB);
        buttonB.applyBounds(new
                  ItemBounds(nextX + (buttonWidth / 2), marginY + (buttonHeight / 2)));
        // Buttons
        ImageButtonItem button1 = new ImageButtonItem(-10, StringTable.get(23127), eventHandler.getImage(StringTable.get(23133)),
                                      null, null, null);
        super.stage.addItem(button1);
        button1.applyBounds(new ItemBounds(400, 300));
        ImageButtonItem button2 = new ImageButtonItem(10, StringTable.get(23195), eventHandler.getImage(StringTable.get(23204)),
                                      null, null, null);
        super.stage.addItem(button2);
        button2.applyBounds(new ItemBounds(400, 550));
        // Targets
        this.random = new Random(seed + 42);
        // A do-while, so at least one id is drawn even when targetCount is zero or negative.
        do
        {
            spawnIds.add(Math.abs(this.random.nextInt()));
        }
        while (this.spawnIds.size() < targetCount);
        this.lastSpawn = System.currentTimeMillis();
        this.endTime = lastSpawn + duration;
        // Starts the two-second flush cycle; each run reschedules itself.
        flushPending();
    }

    /**
     * Sends all accumulated clicked ids in a single bundle and, while
     * {@code isOpen()} holds, schedules itself again after two seconds.
     */
    private final void flushPending()
    {
        if (!clickedIds.isEmpty())
        {
            // The set is swapped before iterating, so ids clicked while the bundle is built go
            // into the fresh set and wait for the next flush.
            Set pending = this.clickedIds;
            this.clickedIds = new LinkedHashSet();
            System.out.println(StringTable.get(23025) + pending.size());
            DataRecord bundle = this.resources.getConfig().
                                  subtypeNamed(StringTable.get(23035));
            bundle.putString(StringTable.get(1395), getView().getSessionId());
            for (Integer integer : (Set<Integer>)pending)
            {
                bundle.addValue(StringTable.get(23051), integer);
            }
            this.resources.loadConfig(bundle);
        }
        // The loop ends on the first run that finds the game closed. The cast requires the
        // resources to be a ClientApplet.
        if (isOpen())
        {
            ((ClientApplet)this.resources).eventQueue.addTask(new
                                                DelayedRunnable(2000L,
                                                            new Runnable()
            {
                public void run(){flushPending();}
            }));
        }
    }

    /**
     * Renders the minigame frame.
     * Once time is up, shows a final label and button; otherwise updates the
     * countdown and spawns the next target when due.
     *
     * @param graphics the graphics context
     * @param i        base x offset
     * @param j        base y offset
     * @param observer image observer
     */
    @Override
    public void updateFrame(Graphics graphics, int i, int j, ImageObserver observer)
    {
        long currentTimeMillis = System.currentTimeMillis();
        long remaining = this.endTime - currentTimeMillis;
        long reserveMs = 15000L;
        // Past the deadline, the time-up label and its close button are added only if the label is
        // not already on the stage, so later frames add nothing twice. The early return stops all
        // further spawning.
        if (remaining < 0L)
        {
            if (super.stage.getItem(StringTable.get(22761)) == null)
            {
                CanvasItem timeUpLabel = new
                                         TextLabel(StringTable.get(22761), 500, StringTable.get(22770), null, 50, Font.BOLD,
                                                   Color.BLACK, Color.WHITE, 0, 0);
                super.stage.addItem(timeUpLabel);
                timeUpLabel.applyBounds(new ItemBounds(400, 300));
                CanvasItem timeUpButton = new ButtonItem(500,
                                                          StringTable.get(22780), StringTable.get(22795), StringTable.get(22807), 45, 15,
                                                          StringTable.get(92), 20, Color.BLACK, Color.WHITE, StringTable.get(4228));
                super.stage.addItem(timeUpButton);
                timeUpButton.applyBounds(new ItemBounds(400, 360));
            }
            return;
        }
        if (remaining < 0L)
        {
            remaining = 0L;
        }
        ((TextLabel)super.stage.getItem(StringTable.get(22824)))
        .setText(StringTable.get(22834) + remaining / 1000L + StringTable.get(5319));
        // Time left beyond the 15 s reserve. Example: 45 000 ms left and 10 ids waiting gives 30
        // 000 ms, so perItem is 3 000 ms. Under 15 s left, spareMs and perItem go negative, the
        // spawn test below holds on every frame, and one target spawns per frame.
        long spareMs = remaining - reserveMs;
        int size = this.spawnIds.size();
        if (showHints)
        {
            ((TextLabel)super.stage.getItem(StringTable.get(22854)))
            .setText(StringTable.get(22864) + size);
        }
        // Once every id has spawned, per-frame redrawing is turned off and the method returns
        // before dividing by size.
        if (size <= 0)
        {
            if (showHints)
            {
                ((TextLabel)super.stage.getItem(StringTable.get(22876)))
                .setText(StringTable.get(22882));
            }
            setDrawEveryFrame(false);
            return;
        }
        long perItem = spareMs / size;
        if (showHints)
        {
            ((TextLabel)super.stage.getItem(StringTable.get(22876)))
            .setText(StringTable.get(22891)
               + perItem);
        }
        if (this.lastSpawn + perItem < currentTimeMillis)
        {
            this.lastSpawn = currentTimeMillis;
            // Takes the oldest waiting id and removes it so it can never spawn twice.
            Iterator iterator = this.spawnIds.iterator();
            int intValue = (Integer)iterator.next();
            iterator.remove();
            // The item name and action command are the prefix plus the id; actionPerformed matches
            // the prefix and parses the id back out of the command.
            ImageButtonItem spawned = new ImageButtonItem(0, StringTable.get(22722)
                                          + intValue, this.resources.getImage(StringTable.get(22899)),
                                          this.resources.getImage(StringTable.get(22959)), null, StringTable.get(22722) + intValue);
            spawned.setCursor(this.handCursor);
            spawned.setActionListener(this);
            spawned.setActionCommand(StringTable.get(22722)
                      + intValue);
            super.stage.addItem(spawned);
            int originX = 0;
            int fieldWidth = 800;
            int fieldHeight = 600;
            // startX is in 0..799 and drift in -250..249. If the end point, padded by 20 px, would
            // leave 0..800, the drift is mirrored. Example: startX 780 with drift 100 would end at
            // 900, so drift becomes -100 and the target ends at 680.
            int startX = this.random.nextInt(fieldWidth) + originX;
            int drift = this.random.nextInt(500) - 250;
            if (startX + drift - 20 < 0 || startX + drift + 20 > 800)
            {
                drift = -drift;
            }
            float minScale = 0.7F;
            // Scale falls in 0.7 up to (but not including) 1.0.
            float scale = minScale +
                          this.random.nextFloat() * (1.0F - minScale);
            // The slope grows with the horizontal drift. Example: drift 100 gives -100 / 600 / 4 ≈
            // -0.042.
            float slope = (float)-drift / fieldHeight / 4.0F;
            // The first bounds place the sprite just above the field at y -20 at once; the second
            // animate it over duration ms down to y 575 at startX + drift.
            spawned.applyBounds(new ItemBounds(0, startX, -20, scale, slope,
                                 255, false));
            // The shift applies after the division. The divisor is 50..149, so duration runs from
            // 2 × 600000/149 = 8052 ms up to 2 × 12000 = 24000 ms; a divisor of 100 gives 12000
            // ms.
            int duration = (fieldHeight + (originX << 1)) * 1000 / (100 + this
                    .random.nextInt(100) - 50) << 1;
            spawned.applyBounds(new ItemBounds(duration, startX + drift, fieldHeight - 25, scale,
                                 slope, 255, true));
        }
    }

    /** Handles target-button clicks and the final button. */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        String actionCommand = event.getActionCommand();
        // Target sprites carry the id prefix in their command.
        if (actionCommand.startsWith(StringTable.get(22722)))
        {
            this.clicks++;
            // The sprite is fetched before it is removed, so its position can still be read for
            // the float label.
            CanvasItem sprite = super.stage.
                                 getItem(
                                         actionCommand);
            // removeItem reports false if the item is no longer on the stage; only then are the
            // counter text, float label and queued id skipped. clicks is incremented before this
            // check.
            if (super.stage.removeItem(actionCommand))
            {
                ((
                            TextLabel)super.stage.getItem(StringTable.get(22730)))
                .setText(StringTable.get(22739)
                   + this.clicks);
                TextLabel floatLabel = new TextLabel(StringTable.get(22754)
                                                     + actionCommand, 10, StringTable.get(22758), null, 24, Font.BOLD, Color.BLACK,
                        Color.WHITE, 0, 0);
                super.stage.addItem(floatLabel);
                Point2D position = sprite.getBounds();
                // The float label appears at the sprite's position, then two 500 ms steps move it
                // up 50 px each.
                floatLabel.applyBounds(new ItemBounds((int)position.getX(), (int)position
                                        .
                                        getY()));
                floatLabel.applyBounds(new ItemBounds(500, (int)position.getX(), (int)position.getY() - 50));
                floatLabel.applyBounds(new ItemBounds(500,
                                        (int)position.getX(), (int)position.getY() - 100, 0, true));
                // The id comes from stripping the prefix; commands built in updateFrame always end
                // in an integer.
                int id = Integer.parseInt(actionCommand
                                          .substring(StringTable.get(22722).length()));
                clickedIds.add(id);
            }
        }
        else if (actionCommand.equals(StringTable.get(4228)))
        {
            close();
        }
    }

    /**
     * Reacts to a horizontal move of the pointer: left of 800 the scroller
     * group is created if needed and moved there, otherwise it fades out.
     *
     * @param oldX previous horizontal position
     * @param oldY previous vertical position
     * @param x    current horizontal position
     * @param y    current vertical position
     */
    @Override
    protected void pointerMoved(int oldX, int oldY, int x, int y)
    {
        CanvasItem scroller = super.stage.getItem(StringTable
                                         .get(22685));
        // Only a change in the horizontal position acts; a purely vertical move is ignored.
        if (x
                != oldX)
        {
            if (x < 800)
            {
                // The group is built on first use with eight slots, indices 1..8, at y = index *
                // 60 + 30, that is 90 to 510.
                if (scroller == null)
                {
                    scroller = super.stage.addGroup(StringTable.get(22685));
                    for (int index = 1; index < 9; index++)
                    {
                        ImageButtonItem slot = new ImageButtonItem(1000, StringTable.get(22692)
                                                   + index, this.resources.getImage(StringTable.get(22698)),
                                                   this.resources.getImage(StringTable.get(22698)), null, null);
                        super.stage.addItem(slot);
                        slot.setGroup(StringTable.get(22685));
                        slot.applyBounds(new ItemBounds(0, index * 600 / 10 + 30));
                    }
                    super.stage.relayout();
                }
                // Clearing the bounds first replaces any running move or fade, then the group
                // slides to x - 30 over 250 ms.
                scroller.resetBounds();
                scroller.applyBounds(new ItemBounds(250, x - 30, 0));
            }
            else
            {
                if (scroller != null)
                {
                    // Right of 800, an existing group fades out over 250 ms; if none was built,
                    // nothing happens.
                    scroller.resetBounds();
                    scroller.applyBounds(new FadeOut(250, 0, false));
                }
            }
        }
    }

    /** Draws nothing. */
    @Override
    protected void drawOver(Graphics graphics, int x, int y, ImageObserver observer){}

    /** Draws nothing. */
    @Override
    public void drawUnder(Graphics graphics, int x, int y, ImageObserver observer){}

    @Override
    public int getStageHeight(){return super.getStageHeight();}
    @Override
    public int getStageWidth(){return super.getStageWidth();}
}
