package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the host first, then the application, then the canvas that shows it.
 */
public class AppMidlet extends MIDlet {
	private AppHost host;

	protected void startApp() {
		if (host != null) {
			host.app.resume();
			return;
		}
		host = new AppHost(this);
		host.app = new AppCanvas(host);
		host.canvas = new ScreenCanvas(host);
		host.canvas.show();
	}

	protected void pauseApp() {
		host.app.pause();
	}

	protected void destroyApp(boolean unconditional) {
		host.running = false;
		host.app.destroy();
		host.app.closeSession();
	}
}
