/*
 * Runs one thread that draws the current screen every 40 ms. Each frame it reads the volatile
 * screen field once and, if the screen changed, calls onHide on the old and onShow on the new. It
 * then calls update and paint while holding the screen's lock, and flushes.
 */
package engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import platform.Shell;

/**
 * The one canvas. Its thread draws the current screen frame after frame.
 */
public final class AppCanvas extends GameCanvas implements Runnable {

	public volatile Screen screen;

	private Screen shown;

	public AppCanvas() {
		super(true);
		setFullScreenMode(true);
		Shell.canvas = this;
	}

	public final void start() {
		new Thread(this).start();
	}

	public final void run() {
		Graphics g = getGraphics();
		for (;;) {
			Screen s = screen;
			synchronized (s) {
				if (s != shown) {
					if (shown != null) {
						shown.onHide();
					}
					s.onShow();
					shown = s;
				}
				s.update();
				s.paint(g);
			}
			flushGraphics();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				// the MIDlet has ended
				return;
			}
		}
	}
}
