/*
 * A one-shot timer task that advances the splash sequence by its stage. Stage 0 shows the second
 * image, stage 1 the third and clears the midlet's canvas, and stage 2 builds and starts the game.
 */
import java.util.Timer;
import java.util.TimerTask;

public final class SplashTask extends TimerTask
{
   sleep midlet;

   byte stage = 0;

   // the timer that runs this task alone; it is cancelled once the task has run
   Timer timer;

   SplashTask(sleep midlet)
   {
      this.midlet = midlet;
   }

   public final void run()
   {
      if(this.stage == 0)
      {
         this.midlet.canvas.stage = 1;
         this.midlet.canvas.repaint();
         System.gc();
      }
      else if(this.stage == 1)
      {
         this.midlet.canvas.stage = 2;
         this.midlet.canvas.repaint();
         midlet.canvas = null;
         System.gc();
      }
      else if(this.stage == 2)
      {
         this.midlet.game = new DatePickerCanvas(midlet);
         midlet.game.memSamples[0] = Runtime.getRuntime().freeMemory();
         System.gc();
         midlet.game.memSamples[1] = Runtime.getRuntime().freeMemory();

         midlet.game.start();
      }
      // Stops this task's own timer after any stage, so each timer runs once.
      timer.cancel();
   }
}
