/*
 * Screen contract; subclasses read the canvas field in paint and update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Screen
{
	public GameLoopCanvas canvas;
	
	public abstract void paint(Graphics g);
	
	public abstract void update();
	
	public abstract void load();
	
	public abstract void unload();
}
