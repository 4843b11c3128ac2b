package unnamed;

public class OptionFlags {

   public boolean enabled;
   public boolean highlighted;
   public boolean collapsed;


   public OptionFlags() {
      this.enabled = true;
      this.highlighted = false;
      this.collapsed = false;
   }

   public void handleText(DataRecord dr, byte opcode, String text) {}

   public void handleFlag(DataRecord rec, byte opcode, int flag) {
      if (Handlers.matches(opcode, rec, StringTable.get(632))) {
         this.enabled = flag == 1;
      } else if (Handlers.matches(opcode, rec, StringTable.get(646))) {
         this.highlighted = flag == 1;
      } else if (Handlers.matches(opcode, rec, StringTable.get(656))) {
         this.collapsed = flag == 1;
      }

   }
}
