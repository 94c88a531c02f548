import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class sleep extends MIDlet
{
    DatePickerCanvas game;
    SplashCanvas canvas;

    public final void startApp()
    {
        // On resume after a pause the game already exists, so the splash is skipped.
        if(game != null)
        {
            return;
        }
        else
        {
            canvas = new SplashCanvas(this); 
            Display.getDisplay(this).setCurrent(canvas);
            SplashTask task = new SplashTask(this);
            task.stage = 0;
            (new Timer()).schedule(task, 1200L);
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
