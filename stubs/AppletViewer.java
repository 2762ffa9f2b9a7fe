// Stand-in for the browser's applet plug-in (the host), which no JDK here runs any more.
// It reads a page's <applet> tag and <param>s, shows the applet in a Frame and answers what the
// applet asks of its host: parameters, document and code base, images, sounds, status, documents.
// Start: java -cp target/classes stubs/AppletViewer.java web/colorbig.html [name=value ...]

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class AppletViewer implements AppletStub, AppletContext {
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

	private final URL page;
	private final Map<String, String> params = new HashMap<>();

	private AppletViewer(URL page) {
		this.page = page;
	}

	public static void main(String[] args) throws Exception {
		String[] overrides = new String[args.length - 1];
		System.arraycopy(args, 1, overrides, 0, overrides.length);
		open(args[0], overrides);
	}

	// Opens the page's applet as a browser does: shown in its window, then init() and start().
	// Each override "name=value" sets or replaces a <param>. Closing the window ends the program.
	public static Applet open(String path, String... overrides) throws Exception {
		File file = new File(path);
		String html = Files.readString(file.toPath());
		AppletViewer host = new AppletViewer(file.getAbsoluteFile().toURI().toURL());
		Matcher tag = Pattern.compile("<applet\\s([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
		if (!tag.find())
			throw new IllegalArgumentException("no <applet> tag in " + path);
		Map<String, String> appletTag = attributes(tag.group(1));
		Matcher param = Pattern.compile("<param\\s([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
		while (param.find()) {
			Map<String, String> a = attributes(param.group(1));
			host.params.put(a.get("name").toLowerCase(), a.get("value"));
		}
		for (String o : overrides) {
			int eq = o.indexOf('=');
			host.params.put(o.substring(0, eq).toLowerCase(), o.substring(eq + 1));
		}

		String code = appletTag.get("code").replaceFirst("\\.class$", "");
		int width = Integer.parseInt(appletTag.get("width"));
		int height = Integer.parseInt(appletTag.get("height"));
		Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
		applet.setStub(host);

		// The applet is displayable for init() but painted only from start() on, as in a browser.
		Frame frame = new Frame(file.getName());
		frame.setLayout(null);
		applet.setVisible(false);
		frame.add(applet);
		frame.addNotify();
		Insets in = frame.getInsets();
		frame.setSize(width + in.left + in.right, height + in.top + in.bottom);
		applet.setBounds(in.left, in.top, width, height);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		frame.setVisible(true);
		applet.init();
		applet.setVisible(true);
		applet.start();
		return applet;
	}

	private static Map<String, String> attributes(String s) {
		Map<String, String> a = new HashMap<>();
		Matcher m = ATTRIBUTE.matcher(s);
		while (m.find())
			a.put(m.group(1).toLowerCase(), m.group(2));
		return a;
	}

	// AppletStub
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return page; }
	public URL getCodeBase() {
		try {
			return new URL(page, ".");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	public String getParameter(String name) { return params.get(name.toLowerCase()); }
	public AppletContext getAppletContext() { return this; }
	/**
	 * The request is ignored here, while a browser resizes the applet.
	 */
	public void appletResize(int width, int height) { }

	// AppletContext
	public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	/**
	 * Always null here, even for this applet's own name; a browser returns the named applet on the
	 * page.
	 */
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
	/**
	 * Does nothing here, while a browser replaces the page with the one at url.
	 */
	public void showDocument(URL url) { }
	// No browser runs here: the request is printed, nothing is fetched.
	public void showDocument(URL url, String target) { System.out.println("showDocument " + url + " " + target); }
	public void showStatus(String status) { System.out.println(status); }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
