/*
 * Draws a loading bar as an engine Screen: a framed box with a three-band stripe that either grows
 * with progress (staticBar) or moves across as a segment that wraps around. setSteps splits
 * innerWidth into total equal steps, reset makes the bar the current screen and zeroes it, and
 * each advance adds one step. A Timer paces advance: after each call ready stays false until delay
 * ms have passed, and the next advance waits for it.
 */
package box;

import engine.Screen;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import platform.Shell;

public final class ProgressBar implements Screen {

	private Timer timer = new Timer();

	public int width, height, x, y, padding, innerWidth, progress, step, delay,
			total, ticks, segmentWidth;

	private int offset;

	public static String pendingMessage = "";
	public static int messageY;

	public boolean dirty, staticBar, clickable;

	public volatile boolean ready;

	public ProgressBar(int width, int height, int padding, boolean clickable,
			boolean staticBar, int segmentWidth) {
		this.clickable = clickable;
		this.width = width;
		this.height = height;
		this.padding = padding;
		// innerWidth is the width inside the padding and the one-pixel frame on each side: width
		// 100 with padding 2 gives 100 - 4 - 2 = 94.
		innerWidth = this.width - this.padding * 2 - 2;
		progress = 0;
		offset = 0;
		this.staticBar = staticBar;
		this.segmentWidth = segmentWidth;
	}

	public final void setSteps(int total, int delay) {
		this.delay = delay;
		this.total = total;
		// Integer division, and total must be positive: innerWidth 94 with total 7 gives step 13,
		// only 91 pixels after seven steps, which the last tick makes up by setting progress to
		// innerWidth.
		step = innerWidth / total;
	}

	public final void advance() {
		while (!ready) Thread.yield();
		progress += step;
		ticks++;
		ready = false;
		dirty = true;
		timer.schedule(new TimerTask() {
			public void run() {
				ready = true;
			}
		}, delay);
		if (ticks == total) {
			progress = innerWidth;
			while (!ready) Thread.yield();
		}
	}

	public final void reset() {
		Shell.canvas.screen = this;
		progress = 0;
		ticks = 0;
		ready = false;
		dirty = true;
		timer.schedule(new TimerTask() {
			public void run() {
				ready = true;
			}
		}, delay);
	}

	public final void onHide() {}

	public final void onShow() {
		dirty = true;
	}

	public final void paint(Graphics g) {
		if (pendingMessage != "") {
			MainScreen.instance.font.drawString(g, 10, messageY, pendingMessage);
			pendingMessage = "";
			messageY += MainScreen.instance.font.lineHeight;
		}
		if (staticBar) {
			// The static bar repaints only when dirty, which advance, reset and onShow set to
			// request one redraw; the clip width of progress reveals only the filled part.
			if (dirty) {
				g.setColor(0x5a3429);
				g.fillRect(x, y, width - 1, height - 1);
				g.setColor(0xc7882b);
				g.drawRect(x, y, width - 1, height - 1);
				g.setClip(x + padding + 1, y + padding + 1, progress, height - padding * 2 - 2);
				g.setColor(0xffedbb);
				g.fillRect(x + padding + 1, y + padding + 1, width - padding * 2 - 2, 1);
				g.setColor(0x8b4931);
				g.fillRect(x + padding + 1, y + padding + 1 + 1, width - padding * 2 - 2, 2);
				g.setColor(0xffe086);
				g.fillRect(x + padding + 1, y + padding + 1 + 3, width - padding * 2 - 2, 1);
				g.setClip(0, 0, 240, 320);
				dirty = false;
			}
		} else {
			g.setColor(0x5a3429);
			g.fillRect(x, y, width - 1, height - 1);
			g.setColor(0xc7882b);
			g.drawRect(x, y, width - 1, height - 1);
			g.setClip(x + padding + 1, y + padding + 1, width - padding * 2 - 2, height
					- padding * 2 - 2);
			g.setColor(0xffedbb);
			g.fillRect(x + padding + 1 + offset, y + padding + 1, segmentWidth, 1);
			g.setColor(0x8b4931);
			g.fillRect(x + padding + 1 + offset, y + padding + 1 + 1, segmentWidth, 2);
			g.setColor(0xffe086);
			g.fillRect(x + padding + 1 + offset, y + padding + 1 + 3, segmentWidth, 1);
			g.setClip(0, 0, 240, 320);
		}
	}

	public final void update() {
		int keys = Shell.canvas.getKeyStates();
		if ((keys & GameCanvas.LEFT_PRESSED) != 0 && clickable) {
			MainScreen.instance.onBack();
		}
		// the moving segment wraps around when it leaves the bar
		if (!staticBar) {
			offset += 5;
			// The segment moves 5 px per update; with width 100 and segmentWidth 20 it jumps to
			// -20 once offset reaches 105.
			if (offset > width) {
				offset = -segmentWidth;
			}
		}
	}

}
