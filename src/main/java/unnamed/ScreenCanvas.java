/*
 * A full-screen MIDP canvas that forwards lifecycle, key and pointer events to the host's Screen
 * and runs its own thread for ticking and repainting. Each pass of the loop ticks the screen and
 * checks the sprite timer. It also reads the host's dirty region under the host lock. It then asks
 * for a repaint of the dirty area, or of the whole canvas, when something needs drawing. paint
 * points the shared Renderer at the given Graphics before handing it to the screen.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

class ScreenCanvas extends Canvas implements Runnable {
	Renderer renderer;

	AppHost host;

	Screen screen;

	Display display;

	private boolean visible;

	private int paintCount;

	public ScreenCanvas(AppHost host) {
		setFullScreenMode(true);

		this.host = host;
		this.screen = this.host.getScreen();
		this.renderer = new Renderer(this.host);
		this.display = Display.getDisplay(this.host.getMidlet());
		new Thread(this).start();
	}

	public void show() {
		display.setCurrent(this);
		this.setFullScreenMode(true);
	}

	protected void showNotify() {
		visible = true;
		this.screen.resume();
	}

	protected void hideNotify() {
		visible = false;
		this.screen.pause();
	}

	protected void sizeChanged(int width, int height) {
		this.screen.sizeChanged(width, height);
	}

	public void paint(Graphics g) {
		int width = this.host.getWidth();
		int height = this.host.getHeight();
		renderer.setTarget(g, width, height);
		this.renderer.nextFrame();
		this.screen.paint(this.renderer);
		paintCount++;
	}

	/**
	 * Codes below 32, including negative device codes, pass char 0.
	 */
	protected void keyPressed(int keyCode) {
		char c = 0;
		if (keyCode >= 32) {
			c = (char) keyCode;
		}
		screen.keyPressed(keyCode, c);
	}

	protected void keyReleased(int keyCode) {
		char c = 0;
		if (keyCode >= 32) {
			c = (char) keyCode;
		}
		screen.keyReleased(keyCode, c);
	}

	protected void pointerPressed(int x, int y) {
		// host.click() runs before the press reaches the screen.
		host.click();
		screen.pointerPressed(x, y, 0);
	}

	protected void pointerReleased(int x, int y) {
		screen.pointerReleased(x, y, 0);
	}

	protected void pointerDragged(int x, int y) {
		screen.pointerDragged(x, y, 0);
	}

	public void run() {
		Log.println("******      cCanvas.run : BEGIN");
		try {
			while (this.host.isRunning()) {
				try {
					// While another Displayable is current or the device is paused, only tickIdle
					// runs, every 25 ms, with no repaint.
					if ((this.display.getCurrent() != this) || (this.host.getDevice().isPaused())) {
						this.screen.tickIdle();
						Thread.sleep(25L);

						continue;
					}
					this.screen.tick();
					long time = System.currentTimeMillis();
					// Once SpriteSet.nextEventTime has passed, it is set to Long.MAX_VALUE, so
					// this pass consumes the event.
					boolean shouldSprites = SpriteSet.nextEventTime <= time;
					if (shouldSprites) {
						SpriteSet.nextEventTime = Long.MAX_VALUE;
					}
					int x = 0;
					int y = 0;
					int w = getWidth();
					int h = getHeight();

					// A pending dirty region limits the repaint to that area
					boolean ready;
					// The read and the clear share one synchronized block, so no other holder of
					// the host lock can mark a region between them.
					synchronized (this.host.getLock()) {
						ready = this.host.isDirty();
						if (ready) {
							x = this.host.getDirtyX();
							y = this.host.getDirtyY();
							w = this.host.getDirtyRight() - x;
							h = this.host.getDirtyBottom() - y;
						}
						this.host.clearDirty();
					}
					// A dirty rect from 10..50 by 0..30 becomes repaint(10, 0, 40, 30). The other
					// triggers repaint the whole canvas.
					if ((this.host.getDevice().isAnimating()) || (ready) || (shouldSprites)
							|| (!(this.screen.isFrameRateKnown()))) {
						System.out.println(new StringBuffer().append("repaint ").append(this.paintCount).toString());
						if (ready)
							repaint(x, y, w, h);
						else {
							repaint();
						}
					}

					Thread.sleep(20L);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} finally {
			Log.println("******      cCanvas.run : END");
		}
	}
}
