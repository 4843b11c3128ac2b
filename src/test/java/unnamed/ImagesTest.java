package unnamed;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.ChatServer;

/** Images, skins and the image side of ClientApplet, with a Start whose codebase is a temp folder. */
public class ImagesTest {
	@Rule
	public TemporaryFolder codebase = new TemporaryFolder();
	ChatServer server;
	Start applet;

	@Before
	public void setUp() throws Exception {
		server = new ChatServer(0);
		applet = new Start();
		AppletHost host = new AppletHost(server, "img");
		host.codebase = codebase.getRoot();
		applet.setStub(host);
		applet.init();
	}

	@After
	public void tearDown() throws Exception {
		applet.stop();
		applet.destroy();
		server.close();
	}

	static BufferedImage solid(Color color, int w, int h, int type) {
		BufferedImage image = new BufferedImage(w, h, type);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.dispose();
		return image;
	}

	File file(String name) {
		File f = new File(codebase.getRoot(), name);
		f.getParentFile().mkdirs();
		return f;
	}

	void png(String name, BufferedImage image) throws Exception {
		ImageIO.write(image, "png", file(name));
	}

	@Test
	public void anAnimatedGifNamedWithAFrameDrawsThatFrame() throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(ios);
			writer.prepareWriteSequence(null);
			for (Color c : new Color[] { Color.RED, Color.GREEN, Color.BLUE }) {
				writer.writeToSequence(new IIOImage(solid(c, 2, 2, BufferedImage.TYPE_INT_RGB), null, null), null);
			}
			writer.endWriteSequence();
		}
		java.nio.file.Files.write(file("img/anim.gif").toPath(), out.toByteArray());
		// the frame by index or by percent, and grey
		String[] names = { "img/anim.gif.frame=2", "img/anim.gif.frame=50%", "img/anim.gif.frame=0.gray=1" };
		int[] expected = { Color.BLUE.getRGB(), Color.GREEN.getRGB(), 0xff828282 }; // red in grey
		for (int i = 0; i < names.length; i++) {
			ImageHolder holder = applet.getImage(names[i]);
			BufferedImage canvas = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
			int rgb = expected[i];
			AppletHost.await(() -> {
				holder.draw(canvas.getGraphics(), 0, 0, null);
				return holder.getFrameCount() == 1 && canvas.getRGB(1, 1) == rgb;
			});
		}
	}

	/** The grey is made of the loaded picture, also for a holder only drawn through getImage(), as TextBanner draws. */
	@Test
	public void aPictureNamedGreyIsGreyedOnceLoaded() throws Exception {
		png("img/red.png", solid(Color.RED, 1500, 1500, BufferedImage.TYPE_INT_RGB));
		ImageHolder holder = applet.getImage("img/red.png.gray=1");
		AppletHost.await(() -> holder.getImage() instanceof BufferedImage && ((BufferedImage) holder.getImage()).getRGB(1, 1) == 0xff828282);
	}

	@Test
	public void styleTilesPaintIntoAnImage() throws Exception {
		String[] tiles = { "tl", "t", "tr", "l", "c", "r", "bl", "b", "br" };
		Color[] colors = new Color[tiles.length];
		for (int i = 0; i < tiles.length; i++) {
			colors[i] = new Color(20 * i, 255 - 20 * i, 100);
			png("img/basic/imagestest_" + tiles[i] + ".png", solid(colors[i], 2, 2, BufferedImage.TYPE_INT_ARGB));
		}
		ResourceManager style = ResourceManager.getInstance("imagestest");
		BufferedImage canvas = new BufferedImage(6, 6, BufferedImage.TYPE_INT_ARGB);
		AppletHost.await(() -> {
			style.paint(canvas.getGraphics(), 0, 0, 6, 6, null, null);
			for (int i = 0; i < tiles.length; i++) {
				if (canvas.getRGB(1 + 2 * (i % 3), 1 + 2 * (i / 3)) != colors[i].getRGB()) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void getImageForGivesPlaceholderThenImageAndRepaints() throws Exception {
		png("img/late.png", solid(Color.RED, 4, 3, BufferedImage.TYPE_INT_ARGB));
		CountDownLatch repainted = new CountDownLatch(1);
		Component view = new Component() {
			public void repaint() {
				repainted.countDown();
			}
		};
		assertSame(ImageHolder.PLACEHOLDER, applet.getImageFor("img/late.png", view));
		assertTrue(repainted.await(5, TimeUnit.SECONDS));
		ImageHolder loaded = applet.getImageFor("img/late.png", view);
		assertTrue(loaded.isRealImage());
		AppletHost.await(() -> loaded.getWidth(null) == 4 && loaded.getHeight(null) == 3);
		// its painted pixels are hit, those beside it not; two holders of the image hold the same image
		assertTrue(ImageHitCache.containsPoint(loaded, new java.awt.Point(1, 1)));
		assertFalse(ImageHitCache.containsPoint(loaded, new java.awt.Point(5, 1)));
		assertTrue(ImageHolder.sameImage(loaded, new ImageHolder(loaded.getImage(), "copy")));
		// a name missing from the codebase stays the blank placeholder
		applet.getImageFor("img/none.png", null);
		AppletHost.await(() -> KeyedTask.pendingCount() == 0);
		assertSame(ImageHolder.PLACEHOLDER, applet.getImageFor("img/none.png", null));
	}
}
