/*
 * These tests drive the colorbig applet end to end: open loads the page into a window through
 * AppletViewer, click posts mouse presses on the system event queue, and each check paints the
 * applet into an offscreen image and reads pixels. Because painting and event handling run
 * asynchronously, every expectation is polled through waitFor rather than asserted right after a
 * click. The applet field holds the one open applet per test, and close tears it down after each
 * test. One test starts main in a child JVM so that the window's System.exit call ends that
 * process and not the test run.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.Applet;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// Each test opens web/colorbig.html through the host's stand-in, clicks like a user (a
// MOUSE_PRESSED event, which AWT hands to mouseDown) and reads what the applet paints.
@SuppressWarnings("removal")
class ColorbigTest {
	/**
	 * Colours are 24-bit RGB values, because pixel masks off the alpha byte.
	 */
	static final int WHITE = 0xffffff, BLACK = 0;
	// page 0 (web/img/page_0.gif), in the applet's coordinates: two regions (the circle's index is 200) and a line
	static final Point SQUARE = new Point(colorbig.i_PAGE_X + 90, colorbig.i_PAGE_Y + 80);
	static final Point CIRCLE = new Point(colorbig.i_PAGE_X + 250, colorbig.i_PAGE_Y + 80);
	static final Point LINE = new Point(colorbig.i_PAGE_X + 21, colorbig.i_PAGE_Y + 80);
	static final Point MIX_PAD = new Point(colorbig.i_MIX_PAD_X0 + colorbig.i_MIX_PAD_COLOR_MID_X, colorbig.i_MIX_PAD_Y0 + colorbig.i_MIX_PAD_COLOR_MID_Y);
	static final Point RAG = new Point(580, 140), NEXT = new Point(460, 270), PREVIOUS = new Point(432, 270);
	static final Point SOUND = new Point(8, 135), PLUS_MINUS = new Point(507, 266), PRINT = new Point(4, 247);
	static final Point BACKGROUND = new Point(30, 20);

	/**
	 * Set by open and null until a test opens a page, which lets close return early for tests that
	 * never open one.
	 */
	Applet applet;

	interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Each parameter is a "name=value" string that sets or replaces a <param>. The wait for pad 0
	 * to stop being white holds the test back until the tray has actually been painted.
	 */
	void open(String... params) throws Exception {
		applet = AppletViewer.open("web/colorbig.html", params);
		waitFor(() -> pixel(pad(0)) != WHITE);
	}

	@AfterEach
	void close() {
		if (applet == null)
			return;
		// The applet's parent is the Frame that AppletViewer creates. Disposing it keeps windows
		// from piling up across tests.
		applet.stop();
		applet.destroy();
		((Window) applet.getParent()).dispose();
	}

	static Point pad(int i) {
		return new Point(colorbig.i_SMALL_PAD_MID_X[i], colorbig.i_SMALL_PAD_MID_Y[i]);
	}

	/**
	 * Posting the event, rather than calling a handler directly, delivers it on the event dispatch
	 * thread as real input would. The applet is the event source, so x and y are in applet
	 * coordinates.
	 */
	void click(Point p) {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(applet, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
	}

	// Polls until the condition holds, then lets the animation's last step end.
	static void waitFor(Condition c) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!c.holds()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(5);
		}
		Thread.sleep(200);
	}

	/**
	 * Painting happens inside invokeAndWait, so it runs on the event thread and cannot interleave
	 * with a click being handled.
	 */
	BufferedImage snapshot() throws Exception {
		BufferedImage image = new BufferedImage(colorbig.i_APPLET_W, colorbig.i_APPLET_H, BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> {
			Graphics g = image.getGraphics();
			applet.paint(g);
			g.dispose();
		});
		return image;
	}

	int pixel(Point p) throws Exception {
		// getRGB returns the alpha channel in the top byte (0xff for an RGB image), so the mask is
		// needed for equality with WHITE or BLACK.
		return snapshot().getRGB(p.x, p.y) & 0xffffff;
	}

	int[] page() throws Exception {
		// Row-major, with a scan width equal to the page width, so the pixel at (x, y) is at index
		// y * i_PAGE_W + x.
		return snapshot().getRGB(colorbig.i_PAGE_X, colorbig.i_PAGE_Y, colorbig.i_PAGE_W, colorbig.i_PAGE_H, null, 0, colorbig.i_PAGE_W);
	}

	// Picks pad i, onto a clear pad or in Mode 0, and waits until the mixing pad shows its colour.
	int pickOntoPad(int i) throws Exception {
		// The colour is read before the click so the wait compares against the pad's own colour.
		int colour = pixel(pad(i));
		click(pad(i));
		waitFor(() -> pixel(MIX_PAD) == colour);
		return colour;
	}

	// Add_MixPad's step: a tenth of the way from the pad's colour a towards b, channel by channel
	static int tenthTowards(int a, int b) {
		int c = 0;
		for (int shift = 16; shift >= 0; shift -= 8) {
			int ca = (a >> shift) & 0xff, cb = (b >> shift) & 0xff;
			c |= (ca + (cb - ca) / 10) << shift;
		}
		return c;
	}

	@Test
	void startShowsTrayAndWhitePage() throws Exception {
		open();
		Set<Integer> colours = new HashSet<>();
		for (int i = 0; i < colorbig.i_NUM_COLOR; i++)
			colours.add(pixel(pad(i)));
		// Equal sizes mean no two pads share a colour.
		assertEquals(colorbig.i_NUM_COLOR, colours.size());
		assertFalse(colours.contains(pixel(BACKGROUND)), "a pad shows the background");
		assertEquals(WHITE, pixel(SQUARE));
		assertEquals(BLACK, pixel(LINE));
	}

	@Test
	void solidModeReplacesPadColour() throws Exception {
		open("Mode=0");
		pickOntoPad(0);
		// The second wait needs the mixing pad to equal pad 7's colour exactly, which a blend
		// would not reach.
		pickOntoPad(7);
	}

	@Test
	void mixingModeMovesATenthTowardsNewColour() throws Exception {
		open("Mode=1");
		int a = pickOntoPad(0);
		int b = pixel(pad(7));
		click(pad(7));
		waitFor(() -> pixel(MIX_PAD) != a);
		assertEquals(tenthTowards(a, b), pixel(MIX_PAD));
	}

	@Test
	void minusModeMovesAwayFromPickedColour() throws Exception {
		open("Mode=2");
		int a = pickOntoPad(0);
		int plus = pixel(PLUS_MINUS);
		// The wait below confirms this click changed the image at PLUS_MINUS before the next pick.
		click(new Point(520, 280));
		waitFor(() -> pixel(PLUS_MINUS) != plus);
		int b = pixel(pad(7));
		click(pad(7));
		waitFor(() -> pixel(MIX_PAD) != a);
		// the target is b mirrored through a, each channel kept within 0..255
		int away = 0;
		// For example, with a = 200 and b = 50 in one channel, 2*200-50 = 350 is clamped to 255.
		// The tenth step then gives 200 + 55/10 = 205.
		for (int shift = 16; shift >= 0; shift -= 8)
			away |= Math.max(0, Math.min(255, 2 * ((a >> shift) & 0xff) - ((b >> shift) & 0xff))) << shift;
		assertEquals(tenthTowards(a, away), pixel(MIX_PAD));
	}

	@Test
	void fillColoursRegionsButNotLines() throws Exception {
		open();
		int clear = pixel(MIX_PAD);
		int a = pickOntoPad(0);
		click(SQUARE);
		waitFor(() -> pixel(SQUARE) == a);
		assertEquals(WHITE, pixel(CIRCLE));
		click(CIRCLE);
		waitFor(() -> pixel(CIRCLE) == a);
		// Clicking the line changes nothing. The rag then clears the pad, so the next click on the
		// square paints it back to white.
		click(LINE);
		click(RAG);
		waitFor(() -> pixel(MIX_PAD) == clear);
		assertEquals(BLACK, pixel(LINE));
		click(SQUARE);
		waitFor(() -> pixel(SQUARE) == WHITE);
		assertEquals(BLACK, pixel(LINE));
	}

	@Test
	void ragClearsPad() throws Exception {
		open();
		int clear = pixel(MIX_PAD);
		pickOntoPad(3);
		click(RAG);
		waitFor(() -> pixel(MIX_PAD) == clear);
	}

	@Test
	void pagesTurnAndWrapKeepingColours() throws Exception {
		open();
		int a = pickOntoPad(0);
		click(SQUARE);
		waitFor(() -> pixel(SQUARE) == a);
		int[] first = page();
		click(NEXT);
		waitFor(() -> !Arrays.equals(page(), first));
		int[] second = page();
		click(NEXT);
		waitFor(() -> !Arrays.equals(page(), second));
		int[] last = page();
		assertFalse(Arrays.equals(last, first));
		// The third NEXT returns to the first page with its square still coloured, and PREVIOUS
		// from there goes to the last page.
		click(NEXT);
		waitFor(() -> Arrays.equals(page(), first));
		click(PREVIOUS);
		waitFor(() -> Arrays.equals(page(), last));
	}

	@Test
	void soundButtonHidesAndShowsItsImage() throws Exception {
		open();
		int background = pixel(BACKGROUND);
		assertNotEquals(background, pixel(SOUND));
		// The same point is clicked twice. The first click hides the image and the second shows it
		// again.
		click(new Point(20, 150));
		waitFor(() -> pixel(SOUND) == background);
		click(new Point(20, 150));
		waitFor(() -> pixel(SOUND) != background);
	}

	@Test
	void productsAsksHostToShowLink() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// AppletViewer prints showDocument requests to System.out, which is captured here and
		// restored in finally.
		System.setOut(new PrintStream(printed, true));
		try {
			open();
			click(new Point(590, 280));
			waitFor(() -> printed.toString().contains("showDocument https://www.example.com/products.html _blank"));
		} finally {
			System.setOut(out);
		}
	}

	@Test
	void printButtonAnswersOnlyWhenShown() throws Exception {
		open("Print=1");
		int up = pixel(PRINT);
		assertNotEquals(pixel(BACKGROUND), up);
		click(new Point(20, 270));
		waitFor(() -> pixel(PRINT) != up);
		// close runs by hand here, and the @AfterEach close later disposes the second applet.
		close();
		open("Print=0");
		assertEquals(pixel(BACKGROUND), pixel(PRINT));
	}

	@Test
	void closingWindowEndsProgram() throws Exception {
		// A separate JVM is needed because the window's close handler calls System.exit, which
		// would otherwise end the test run. It uses the same class path so that ColorbigTest.main
		// can be found.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "ColorbigTest")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		boolean ended = p.waitFor(60, TimeUnit.SECONDS);
		p.destroyForcibly();
		assertTrue(ended, "the program goes on after its window is closed");
		assertEquals(0, p.exitValue());
	}

	// closingWindowEndsProgram runs this in a JVM of its own: open the page, then close its window.
	public static void main(String[] args) throws Exception {
		Window window = (Window) AppletViewer.open("web/colorbig.html").getParent();
		// The Frame's listener stops and destroys the applet, then exits with status 0, which is
		// the value the parent process checks.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
	}
}
