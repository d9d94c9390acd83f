/*
 * Base MIDlet for a game loop. The constructor shows a FullCanvas whose paint calls render, so
 * each waitFrame call repaints at once and then sleeps out the rest of the frame. render draws the
 * shared SpriteLayers lists and the OptionMenu stack in a fixed order. Keys go to the newest menu
 * while one is open and otherwise to the subclass's keyPressed2. Subclasses supply initGame, the
 * key handlers and run, which startApp starts on its own thread.
 */
package moon.hlayer;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import moon.parallax.OptionMenu;
import moon.parallax.SpriteLayers;

public abstract class GameLoop extends MIDlet implements Runnable {
	protected boolean running = false;
	long startTime;
	protected int clipX;
	protected int clipY;
	protected int clipWidth;
	protected int clipHeight;
	/**
	 * 0xff000000 means no clear is pending: render fills only when clearColor differs from it and
	 * then resets it, so each setClearColor call clears the area once.
	 */
	protected int clearColor = 0xff000000;
	Screen screen = null;
	int frameRate = 15; // frames per second
	long frameDelay;
	long lastFrameTime;
	long frameStart;
	long frameElapsed;
	Thread thread = null;

	public GameLoop() {
		screen = new GameLoop.Screen();
		Display.getDisplay(this).setCurrent(screen.getCanvas());
		frameDelay = 1000 / frameRate;
		initGame();
		startTime = System.currentTimeMillis();
	}

	public void startApp() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * Dropping the thread reference lets the next startApp start a fresh thread.
	 */
	public void pauseApp() {
		running = false;
		thread = null;
	}

	public void destroyApp(boolean unconditional) {

	}

	abstract public void initGame();

	abstract public void keyPressed2(int keyCode);

	abstract public void keyReleased2(int keyCode);

	public void render(Graphics g) {
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		if (clearColor != 0xff000000) {
			g.setColor(clearColor);
			g.fillRect(0, 0, 176, 208);
			clearColor = 0xff000000;
		}
		SpriteLayers.drawSprites(g);
		SpriteLayers.drawClipSprites(g);
		// Only sprites and clip sprites are limited to the clip rectangle; back images, text and
		// menus get the whole 176 by 208 area, each drawn over the one before.
		g.setClip(0, 0, 176, 208);
		SpriteLayers.drawBack(g);
		SpriteLayers.drawText(g);
		OptionMenu.drawAll(g);
	}
	
	public void waitFrame() {
		screen.getCanvas().repaint();
		screen.getCanvas().serviceRepaints();
		frameStart = System.currentTimeMillis();
		frameElapsed = frameStart - lastFrameTime;
		// With frameDelay 66 ms, a frame that took 40 ms waits 26 ms more and a slower one does
		// not wait; lastFrameTime starts at 0, so the first call never waits.
		if (frameElapsed < frameDelay) {
			try {
				synchronized (this) {
					wait(frameDelay - frameElapsed);
				}
			} catch (InterruptedException e) {
			}
		}
		lastFrameTime = System.currentTimeMillis();
	}
	
	public void setClearColor(int argb) {
		clearColor = argb;
	}
	
	public void setClip(int x, int y, int width, int height) {
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}
	
	public void exit() {
		this.destroyApp(false);
		notifyDestroyed();
	}
	
	abstract public void run();
	
	class Screen {
		FullCanvas canvas = new FullCanvas() {
			public void paint(Graphics g) {
				render(g);
			}
			
			public void keyPressed(int keyCode) {
				if (OptionMenu.isActive()) {
					OptionMenu.handleKey(keyCode);
				}
				else {
					keyPressed2(keyCode);
				}
			}
			
			public void keyReleased(int keyCode) {
				keyReleased2(keyCode);
			}
		};
		
		Canvas getCanvas() {
			return(canvas);
		}
	}

}
