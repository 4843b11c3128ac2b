package unnamed;

public class StringSetting {

   public String value;
   public boolean flag;


   public StringSetting() {
      this.value = StringTable.get(790);
      this.flag = false;
   }

   public void setValue(DataRecord record, byte opcode, String value) {
      if (Handlers.matchesPair(opcode, record, StringTable.get(671), StringTable.get(777))) {
         this.value = value;
      }

   }

   public void setFlag(DataRecord rec, byte opcode, int flag) {
      if (Handlers.matches(opcode, rec, StringTable.get(766))) {
         this.flag = flag == 1;
      }

   }
}
