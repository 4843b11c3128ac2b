package unnamed;

import java.awt.Component;

public class RepaintTask extends DelayedTask {

   private final Component target;

   public RepaintTask(long delay, Component target, String description) {
      super(delay, description);
      this.target = target;
   }

   public RepaintTask(long delay, Component target) {
      super(delay, StringTable.get(29725));
      this.target = target;
   }

   @Override
   public void execute() {
      this.target.repaint();
   }
}
