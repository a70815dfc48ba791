/*
 * Runs the MIDlet under test from JUnit. start boots it inside MicroEmulator with a display
 * component that shows no window, and startApp first launches a GameServer on a free port and
 * passes its address to the MIDlet through a temporary JAD. Key presses, typing and waits all go
 * through the MIDlet's display, and each ends with flush so the event thread has handled
 * everything queued before the test checks any state. The static server field is shared by every
 * test class: startApp must set it before any server-side check, and stop ends both the server and
 * the app.
 */
package vn.com.garvador.bigone;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import stubs.GameServer;

/** Runs a MIDlet inside the test JVM the way MicroEmulator's Headless does, with no window. */
public final class MidletHarness {

	public static MIDlet start(String midletClass, String... extraArgs) {
		EmulatorContext ctx = new EmulatorContext() {
			final DisplayComponent dc = new NoUiDisplayComponent();
			final InputMethod im = new J2SEInputMethod();
			final DeviceDisplay dd = new J2SEDeviceDisplay(this);
			final FontManager fm = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return dc; }
			public InputMethod getDeviceInputMethod() { return im; }
			public DeviceDisplay getDeviceDisplay() { return dd; }
			public FontManager getDeviceFontManager() { return fm; }
			// Resources are looked up through the class of the MIDlet currently registered with
			// MIDletBridge, so this lookup works only once that MIDlet exists.
			public InputStream getResourceAsStream(String n) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(n); }
			public boolean platformRequest(String url) { return false; }
		};
		Common emu = new Common(ctx);
		// The system class loader lets the MIDlet and the test share the same classes and static
		// fields, which is why tests can read GameCanvas state directly; the memory RMS keeps
		// record stores off the disk.
		List<String> p = new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--rms", "memory"));
		p.add(midletClass);
		p.addAll(Arrays.asList(extraArgs));
		emu.initParams(p, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		emu.initMIDlet(true);
		return MIDletBridge.getCurrentMIDlet();
	}

	public static GameServer server;

	/** Starts the stand-in server on a free port and the MIDlet with its address setting pointing there. */
	public static BigOneMidlet startApp() throws IOException {
		// Port 0 lets the server pick any free port; server.port() reads the chosen one back for
		// the JAD line.
		server = GameServer.start(0);
		File jad = File.createTempFile("app", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		w.write("Server-Address: 127.0.0.1:" + server.port() + "\n");
		w.close();
		return (BigOneMidlet) start("vn.com.garvador.bigone.BigOneMidlet", "--propertiesjad", jad.getPath());
	}

	/** Waits up to 5 s for a condition that another thread makes true. */
	public static void await(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms; once 5000 ms pass without the condition, the test fails with the
		// given name in the message.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
		// Even after the condition holds, events queued on the display thread may not have run
		// yet; flush drains them before the caller goes on.
		flush();
	}

	/** Fire on the focused text box opens the phone's editor; this types the text there and presses OK. */
	public static void type(String text) throws InterruptedException {
		key(-5);
		await("the editor", () -> display().getCurrent() instanceof InputDialog);
		InputDialog d = (InputDialog) display().getCurrent();
		d.setString(text);
		// Calling commandAction directly commits the text as the editor's OK key would, after
		// which the display returns to the canvas.
		d.commandAction(new Command("OK", Command.OK, 1), d);
		await("the canvas", () -> display().getCurrent() == GameCanvas.canvas);
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Waits until every queued event (keys, repaints) has run. */
	public static void flush() throws InterruptedException {
		final CountDownLatch l = new CountDownLatch(1);
		// callSerially runs only after every event already queued, so the latch opens once those
		// have been handled.
		display().getDisplay().callSerially(new Runnable() { public void run() { l.countDown(); } });
		if (!l.await(5, TimeUnit.SECONDS)) throw new AssertionError("event thread stuck");
	}

	public static void key(int code) throws InterruptedException {
		// A press with no release would leave the key held, so both are sent for every code.
		display().keyPressed(code);
		display().keyReleased(code);
		flush();
	}

	public static Image paintCurrent() throws InterruptedException {
		flush();
		Displayable d = display().getCurrent();
		Image img = Image.createImage(d.getWidth(), d.getHeight());
		display().paint(img.getGraphics());
		return img;
	}

	public static int pixel(Image img, int x, int y) {
		int[] a = new int[1];
		img.getRGB(a, 0, 1, x, y, 1, 1);
		// getRGB gives ARGB; the mask drops the alpha byte so colours compare as 0xRRGGBB.
		return a[0] & 0xFFFFFF;
	}

	public static void stop() {
		if (server != null) server.stop();
		try {
			// Errors from destroying the app are ignored, so teardown still finishes after the
			// server has been stopped.
			MIDletBridge.getMIDletAccess().destroyApp(true);
		} catch (Exception e) {
		}
	}
}
