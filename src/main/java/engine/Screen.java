package engine;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the AppCanvas. The canvas thread calls onHide and onShow when the screen changes,
 * then update and paint once a frame.
 */
public interface Screen {

	public void onShow();

	public void onHide();

	public void update();

	public void paint(Graphics graphics);

}
