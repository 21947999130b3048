package platform;

import engine.AppCanvas;

public final class Shell {

	/**
	 * The canvas of the running MIDlet, set when it is created.
	 */
	public static AppCanvas canvas;

}
