import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SplashCanvas extends GameCanvas
{
   private sleep midlet;

   byte stage = 0;

   // the last stage whose task is scheduled
   byte scheduled = 0;

   public SplashCanvas(sleep midlet)
   {
      super(false);
      setFullScreenMode(true);
      this.midlet = midlet;
   }

   public final void paint(Graphics g)
   {
      try
      {
         g.setColor(0xFFFFFF);
         // Paints over a fixed 240x320 area whatever the real screen size; the splash is centred
         // within that area.
         g.fillRect(0, 0, 240, 320);
         Image image;
         try
         {
            // A missing or unreadable image is ignored, so that stage shows only white.
            image = Image.createImage("/splash" + stage + ".png");
            g.drawImage(image,(240-image.getWidth())/2,(320-image.getHeight())/2,Graphics.TOP|Graphics.LEFT);
         }
         catch (Exception e)
         {
         }
         // Stage 1 shows for 1.2 s before stage 2. Stage 2 shows for 3 s before the game is built.
         // Each stage schedules its task on its first paint only.
         if (stage == 1 && scheduled < 1)
         {
             scheduled = 1;
             SplashTask splashTask = new SplashTask(midlet); splashTask.stage = 1;
             (splashTask.timer = new Timer()).schedule(splashTask, 1200);
         }
         else if (stage == 2 && scheduled < 2)
         {
             scheduled = 2;
             SplashTask splashTask = new SplashTask(midlet); splashTask.stage = 2;
             (splashTask.timer = new Timer()).schedule(splashTask, 3000);
         }
      }
      catch (Exception e) {}
      return;
   }
}
