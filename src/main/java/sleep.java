import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class sleep extends MIDlet
{
    DatePickerCanvas game;
    SplashCanvas canvas;
    boolean splashStarted;

    public final void startApp()
    {
        // On resume after a pause the splash has started already, and may have built the game, so it is skipped.
        if(splashStarted)
        {
            return;
        }
        else
        {
            splashStarted = true;
            canvas = new SplashCanvas(this); 
            Display.getDisplay(this).setCurrent(canvas);
            SplashTask task = new SplashTask(this);
            task.stage = 0;
            (task.timer = new Timer()).schedule(task, 1200L);
            return;
        }
    }

    public final void pauseApp()
    {
    }

    public final void destroyApp(boolean flag)
    {
        // The game is null if the app is destroyed during the splash.
        if(game != null)
            game.exit(false);
        System.gc();
    }

}
