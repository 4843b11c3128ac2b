package unnamed;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MessageCache implements ActionHandler {

   private final Hashtable codeToText = new Hashtable();
   private final Hashtable sentTimes = new Hashtable();
   private final ClientApplet client;
   private final DataRecord baseRecord;


   public MessageCache(ClientApplet client, DataRecord baseRecord) {
      this.client = client;
      this.baseRecord = baseRecord;
   }

   // Replaces each marker plus two-character code with its cached text; returns null and
   // requests the missing codes when any of them is not cached yet.
   public synchronized String expand(String src) {
      if(src.indexOf(StringTable.get(1510)) >= 0) {
         Hashtable missing = null;
         StringBuffer out = new StringBuffer(src.length() << 1);

         int i = 0;
         while(i >= 0) {
            int v = src.indexOf(StringTable.get(1510), i);
            if(v < 0) {
               out.append(src.substring(i, src.length()));
               i = -1;
            } else {
               out.append(src.substring(i, v));
               int k = this.decodeBase255(src, v + StringTable.get(1510).length(), 2);
               Integer kr = new Integer(k);
               String str = (String)this.codeToText.get(kr);
               if(str == null) {
                  if(missing == null) {
                     missing = new Hashtable();
                  }

                  missing.put(kr, kr);
               } else {
                  out.append(str);
               }
               i = v + StringTable.get(1510).length() + 2;
            }
         }

         if(missing == null) {
            src = out.toString();
         } else {
            src = null;
            this.requestMissingEntries(missing);
         }
      }

      return src;
   }

   // Each character holds one base-255 digit, stored offset by one.
   private final int decodeBase255(String text, int start, int length) {
      int result = 0;

      for(int n = 0; n < length; ++n) {
         result = result * 255 + ((text.charAt(start + n) & 255) - 1);
      }

      return result;
   }

   private final void requestMissingEntries(Hashtable missing) {
      DataRecord resp = this.baseRecord.subtypeNamed(StringTable.get(1495));
      int count = 0;

      Enumeration e = missing.keys();
      while(e.hasMoreElements()) {
         Integer k = (Integer)e.nextElement();
         if(!this.sentTimes.containsKey(k)) {
            this.sentTimes.put(k, new Long(System.currentTimeMillis()));
            resp.addValue(StringTable.get(1481), new Short(k.shortValue()));
            ++count;
         }
      }

      if(count > 0) {
         this.client.postRecord(resp);
      }

   }

   public boolean open(DataRecord resp) {
      if(resp.isNamed(StringTable.get(1461))) {
         Vector entries = resp.getValues(StringTable.get(1474));

         for(int i = 0; i < entries.size(); ++i) {
            DataRecord entry = (DataRecord)entries.elementAt(i);
            short code = entry.getShort(StringTable.get(1481));
            String text = entry.getString(StringTable.get(1490));
            this.codeToText.put(new Integer(code & 0xFFFF), text);
         }

         return true;
      } else {
         return false;
      }
   }

   public void start(AppContext context, DataRecord record) {}

   public void show() {}

   public void actionPerformed(ActionEvent event) {}
}
