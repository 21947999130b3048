/*
 * Tests drive the emulated app through the Phone helpers: they start it, check values it derived
 * from its JAD, pause and resume it through MIDletBridge, then exit back to the launcher. The
 * second test edits the JAD file on disk and starts again.
 */
package box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class StartTest {

	@Test
	public void startShowsMainScreenWithTheJadValuesAndSurvivesAPause() throws Exception {
		Phone.start();
		assertEquals("+79001234567", Phone.get("AppConfig", "friendNumber"));
		assertEquals("http://localhost:8765/wap", Phone.get("AppConfig", "wapLink"));
		assertEquals(2, Phone.call("AppConfig", "getReleaseCount", null));
		assertEquals("SmsBox New Year", Phone.call("AppConfig", "getReleaseName", null, 1));
		assertEquals("NY 5555", Phone.call("AppConfig", "getReleaseCode", null, 1));
		assertNull(Phone.get("AppConfig", "voteUrl"));

		// After a pause and a resume, the same MainScreen object must remain, and the shell's
		// canvas must still show it.
		Object screen = Phone.get("MainScreen", "instance");
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		assertSame(screen, Phone.get("MainScreen", "instance"));
		assertSame(screen, Phone.get("platform.Shell", "canvas", "screen"));

		Phone.call("SmsBox", "exitApp", Phone.get("SmsBox", "app"));
		// Exiting through the SmsBox app object should leave the emulator running its Launcher.
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}

	@Test
	public void releasesStopAtAMissingCode() throws Exception {
		Phone.start();
		String jad = new String(Files.readAllBytes(Phone.JAD), StandardCharsets.UTF_8);
		// The replace matches only the exact line with its newline; with Release-Code-2 gone, the
		// count drops from 2 to 1.
		Files.write(Phone.JAD, jad.replace("Release-Code-2: NY 5555\n", "").getBytes(StandardCharsets.UTF_8));
		Phone.start();
		assertEquals(1, Phone.call("AppConfig", "getReleaseCount", null));
	}
}
