/*
 * Draws a shimmer over a row's name by repeating frame images clipped to the name's width, while
 * its other hooks return false. The constructor queues one delayed task per delay on the applet's
 * event queue, and each task fetches that delay's frame. The task with the largest delay sets the
 * shared static flag that lets paintOverlay draw.
 */
package unnamed;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;

public class ShimmerTextPainter implements TextPainter
{
	ClientApplet applet = null;
	static volatile boolean framesLoaded = false;
	static long startTime = System.currentTimeMillis();
	/**
	 * Per-frame vertical pixel shifts, paired by index with delays; both arrays must stay the same
	 * length.
	 */
	static int[] offsets = new int[] { 0, -3, 2, -1, 3, -2 };
	static int[] delays = new int[] { 0, 150, 300, 450, 600, 750 };
	
	public ShimmerTextPainter(ClientApplet applet)
	{
		this.applet = applet;
		scheduleFrames(applet);
	}
	public boolean skipsBackground()
	{
	    return false;
	}
	public boolean usesPlainText()
	{
	    return true;
	}
	public boolean paintBackground(Graphics g, String name, 
	String text, int rowTop, int x, int viewWidth, 
	Rectangle bounds, int textLeft, 
	int baseline)
	{
	    return false;
	}
	public boolean paintText(
	Graphics g, 
	String text, 
	String name, 
	int x, 
	int y, 
	Rectangle bounds)
	{
	    return false;
	}
	
	public boolean paintOverlay(Graphics g, String text, 
	String name, int x, int y, Rectangle bounds)
	{
		if(!framesLoaded) return true;
		FontMetrics fm = (FontMetrics) GraphicsUtil.fontMetrics(g.getFont())[0];
		int lineHeight = fm.getHeight();
		
		ImageHolder src = frameImage(0);
	
		Shape clip = g.getClip();
			
		int framew = src.getWidth(null);
		int frameh = src.getHeight(null);
		
		Image image = src.getImage();
			
		// Centres the frame on the text line: with y 100, line height 16, frame height 10 and
		// descent 4 it gives 100 - 8 - 5 + 4 = 91.
		int baseline = y - lineHeight/2 - frameh/2 + fm.getDescent();
		int drawX = x;
		int limit = x + bounds.width;
		
		Rectangle textRect = new Rectangle(drawX, baseline,
			fm.stringWidth(name), frameh);

		g.setClip(textRect);			
		
		// Text narrower than one and a half frames gets frame 0 repeated at full opacity;
		// Math.max(1, ...) keeps a zero-width frame from looping forever.
		if(textRect.width < (framew * 1.5)) {
			for(; drawX < limit; drawX+=Math.max(1, framew)) {				
    			g.drawImage(image, drawX, baseline, null);
			}
			
			g.drawImage(image, drawX, baseline, null);	
		} else {
			long ts = System.currentTimeMillis();
			
			int j = 0;
			// Steps two-thirds of a frame width so frames overlap, e.g. 20 pixels for a 30-pixel
			// frame; j advances first, so drawing starts at index 1.
			for(; drawX < limit; drawX+=Math.max(1, (framew<<1)/3)) {				
				j=(j+1)%offsets.length;
    			
				image = frameImage(delays[j]).getImage();
				
				// Opacity follows a sine of elapsed milliseconds over 3000, shifted per frame by
				// its delay; times 1.3 and capped at 1, it is opaque once the sine's magnitude
				// passes about 0.77.
				float phase = (float)Math.sin((float)((ts - startTime 
					+ delays[j])/3000.0));
					
				float alpha = Math.min(1, Math.abs(phase)*1.3f);
						
				int yy = baseline + offsets[j];
						
				ClientApplet.setNativeAlpha(g, alpha);							
				g.drawImage(image, drawX, yy, null);
			}
			
			g.drawImage(image, drawX, baseline, null);
			ClientApplet.setNativeAlpha(g, 1.0f);			
		}

		g.setClip(clip);			
		
		
	    return true;
	}
	
	final void scheduleFrames(ClientApplet applet) {
		if(framesLoaded) {
			return;
		}
		int maxDelay = 0;
		for(int i =  0; i < offsets.length; i++) {
			maxDelay = Math.max(maxDelay, delays[i]);
		}
		
		for(int i =  0; i < offsets.length; i++) {
			applet.eventQueue.addTask(new FrameTask(
				delays[i], delays[i] == maxDelay));
		}
	}
	
	private final ImageHolder frameImage(long delay) {
		return loadFrame(applet, delay);
	}
	
	private static ImageHolder loadFrame(ClientApplet applet, long delay) {
		return applet.getImage(StringTable.get(29334) + delay + StringTable.get(29392));
	}
	
	private class FrameTask extends DelayedTask {
		boolean isLast = false;
		public FrameTask(long delay, boolean last) {
			// Due time is now plus the delay in nanoseconds, e.g. 150 ms adds 150,000,000; the
			// delay doubles as the task name parsed back in execute.
			super(ClientApplet.getNanoTime() + (delay * (1000 * 1000)), "" + delay);
			isLast = last;
		}

		@Override
		public void execute() {
			frameImage(Long.parseLong(getName()));
			if(isLast) {
				framesLoaded = true;
			}
		}
	}
	public boolean paintLast(Graphics g, String text, 
	String name, int x, int y, Rectangle bounds, int iconsEnd)
	{
	    return false;
	}
	public boolean redrawsIcons()
	{
	    return false;
	}
	public boolean paintAfterIcons(Graphics g, String text, 
	String name, int x, int y, Rectangle bounds, int iconsEnd)
	{
	    return false;
	}
}
