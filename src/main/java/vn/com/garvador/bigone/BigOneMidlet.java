/*
 * MIDlet entry point: it starts the shared game canvas only on the first startApp and shuts it
 * down on destroy.
 */
package vn.com.garvador.bigone;

import javax.microedition.midlet.MIDlet;

public class BigOneMidlet extends MIDlet
{

	public void startApp()
	{
		if (GameCanvas.canvas == null)
		{
			GameCanvas.start(this);
		}
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		GameCanvas.shutdown();
	}
}
