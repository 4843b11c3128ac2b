package unnamed;

import java.awt.Component;

public class RepaintTask extends DelayedTask {

   private final Component target;

   public RepaintTask(long time, Component target, String description) {
      super(time, description);
      this.target = target;
   }

   public RepaintTask(long time, Component target) {
      super(time, StringTable.get(29725));
      this.target = target;
   }

   @Override
   public void execute() {
      this.target.repaint();
   }
}
