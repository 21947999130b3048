/*
 * Screen that fills the canvas black and draws image centred. startTimer and finishWait form a
 * handshake: finishWait blocks the caller until the delay has passed, and the timer thread then
 * waits for finishWait's proceed signal before cancelling itself. Each startTimer therefore needs
 * one matching finishWait.
 */
package box;

import engine.AppCanvas;
import engine.Screen;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashScreen implements Screen {
	
		public Image image;
		private AppCanvas canvas;

		public SplashScreen(AppCanvas canvas) {
			this.canvas = canvas;
		}
		
		private volatile boolean timerFinished;
		
		private volatile boolean proceed;
		
		public final void startTimer(int delay) {
			timerFinished = false;
			proceed = false;
			
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public final void run() {
					timerFinished = true;
					while (!proceed) Thread.yield();
					timer.cancel();
				}
				}, delay);
		}
		
		public final void finishWait() {
			while (!timerFinished) Thread.yield();
			proceed = true;
		}

		public final void onShow() { }

		public final void paint(Graphics graphics) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
			graphics.drawImage(image, canvas.getWidth() >> 1, canvas.getHeight() >> 1,
					Graphics.HCENTER | Graphics.VCENTER);
		}
		public final void update() {}

		public final void onHide() {}
	
}
