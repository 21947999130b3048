package box;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.Message;
import org.microemu.app.util.MIDletTimer;

/**
 * Runs the MIDlet in the emulator, from the packaged JAD and jar, with the pictures of stubs/
 * served on 127.0.0.1. Its state is read through the MIDlet's own class loader.
 */
final class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	static final Path JAD = Paths.get("target/test.jad");

	/** the paths the picture server was asked for, and the URLs handed to the phone */
	static final List<String> requests = new CopyOnWriteArrayList<>(), handled = new CopyOnWriteArrayList<>();

	/** milliseconds the server waits before each 16 bytes of a picture */
	static volatile int delay;

	private static boolean running;

	/** Starts the MIDlet anew, the phone's memory kept; the first start makes the JAD. */
	static void start() throws Exception {
		if (!running) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				requests.add(exchange.getRequestURI().getPath());
				Path file = Paths.get("stubs/pictures" + exchange.getRequestURI().getPath());
				if (!Files.isRegularFile(file)) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					byte[] data = Files.readAllBytes(file);
					exchange.sendResponseHeaders(200, data.length);
					try (OutputStream out = exchange.getResponseBody()) {
						for (int i = 0; i < data.length; i += 16) {
							Thread.sleep(delay);
							out.write(data, i, Math.min(16, data.length - i));
							out.flush();
						}
					} catch (Exception e) {
					}
				}
				exchange.close();
			});
			server.start();
			String jad = new String(Files.readAllBytes(Paths.get("target/SmsBox.jad")), StandardCharsets.UTF_8);
			Files.write(JAD, jad.replace("Trurl: http://localhost:8765/", "Trurl: http://127.0.0.1:"
					+ server.getAddress().getPort() + "/").getBytes(StandardCharsets.UTF_8));
			Message.addListener((level, title, text, error) -> handled.add(text));
			Thread waker = new Thread(Phone::wakeTimers);
			waker.setDaemon(true);
			waker.start();
			running = true;
			Headless.main(new String[] { "--resizableDevice", "240", "320", JAD.toString() });
		} else {
			if (!(MIDletBridge.getCurrentMIDlet() instanceof Launcher)) {
				((MIDlet) get("SmsBox", "app")).notifyDestroyed();
			}
			waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher
					&& display().getCurrent() instanceof javax.microedition.lcdui.List);
			// the launcher's list: start its MIDlet again
			Thread user = new Thread(() -> display().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND,
					display().getCurrent()));
			user.start();
			user.join();
		}
		waitFor(() -> get("MainScreen", "instance") != null
				&& get("MainScreen", "instance") == get("platform.Shell", "canvas", "screen"));
	}

	/**
	 * The emulator's Timer loses the wake-up of a task that is scheduled while its new thread is
	 * between two looks at its queue, and then waits for ever: each timer is woken now and then.
	 */
	private static void wakeTimers() {
		while (true) {
			try {
				Thread.sleep(500);
				Field midlets = MIDletTimer.class.getDeclaredField("midlets"), tasks = MIDletTimer.class.getDeclaredField("tasks");
				midlets.setAccessible(true);
				tasks.setAccessible(true);
				for (Object timers : ((Map<?, ?>) midlets.get(null)).values().toArray()) {
					for (Object timer : ((Map<?, ?>) timers).keySet().toArray()) {
						Object queue = tasks.get(timer);
						synchronized (queue) {
							queue.notifyAll();
						}
					}
				}
			} catch (Exception e) {
				// the emulator changed its maps meanwhile: again at the next turn
			}
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** One press of a key, then time for the canvas to act on it. */
	static void key(int... codes) throws InterruptedException {
		for (int code : codes) {
			display().keyPressed(code);
			display().keyReleased(code);
			Thread.sleep(150);
		}
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out " + MIDletBridge.getCurrentMIDlet() + " " + get("MainScreen", "instance") + " " + get("platform.Shell", "canvas", "screen"));
		}
	}

	/** The MainScreen's view: 0 the root, 1 a list, 2 a text, 3 an item. */
	static int view() {
		return (Integer) call("MainScreen", "view", get("MainScreen", "instance"));
	}

	static Class<?> type(String name) throws ClassNotFoundException {
		ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		return loader.loadClass(name.contains(".") ? name : "box." + name);
	}

	/** A static field of the app's class, then fields of that value. */
	static Object get(String type, String... names) {
		try {
			Object value = null;
			Class<?> owner = type(type);
			for (String name : names) {
				Field field = owner.getDeclaredField(name);
				field.setAccessible(true);
				value = field.get(value);
				owner = value == null ? null : value.getClass();
			}
			return value;
		} catch (ClassNotFoundException | NoSuchFieldException | NullPointerException e) {
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void set(String type, String name, Object value) throws Exception {
		Field field = type(type).getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** A method of the app's class by its name, on target (null for a static one). */
	static Object call(String type, String name, Object target, Object... args) {
		try {
			for (Method method : type(type).getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == args.length) {
					method.setAccessible(true);
					return method.invoke(target, args);
				}
			}
			throw new NoSuchMethodException(name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
