package unnamed;

import java.awt.CardLayout;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

public class PageSelector implements CommandHandler, PropertyChangeListener {

   private FormWindow host;
   private int page;
   private int pageOffset;
   private Map pageValues;


   public PageSelector() {
      this.pageValues = new HashMap();
   }

   public void handle(FormWindow fw, String data) {
      this.host = fw;
      GraphicsUtil main = (GraphicsUtil)fw.lookupComponent(StringTable.get(18340));
      main.changeSource.addPropertyChangeListener(this);
      this.refresh();
      if(data != null) {
         String[] values = data.split(StringTable.get(18338));

         for(int i = 0; i < values.length; ++i) {
            String[] tokens = values[i].split(StringTable.get(2170));
            this.pageValues.put(tokens[0], new Integer(tokens[1]));
         }
      }

   }

   public void propertyChange(PropertyChangeEvent event) {
      String name = event.getPropertyName();
      if(name.startsWith(StringTable.get(18329)) && ((Boolean)event.getNewValue()).booleanValue()) {
         int index = Integer.parseInt(name.substring(StringTable.get(18329).length()));
         if(index < 10) {
            this.page = index;
         } else {
            this.pageOffset = index - 10;
         }

         this.refresh();
      }

   }

   public void refresh() {
      Container container = (Container)this.host.lookupComponent(StringTable.get(18348));
      if(container != null) {
         String name;
         if(this.page == 0 && this.pageOffset > 0) {
            name = StringTable.get(18356);
         } else if(this.page > 0 && this.pageOffset == 0) {
            name = StringTable.get(18365);
         } else {
            name = StringTable.get(18374) + this.page + StringTable.get(453) + this.pageOffset;
         }

         if(container instanceof GraphicsUtil) {
            ((GraphicsUtil)container).cards.showCard(name);
         } else {
            ((CardLayout)container.getLayout()).show(container, name);
         }
      }

      String key = this.page + StringTable.get(453) + this.pageOffset;
      Integer total = (Integer)this.pageValues.get(key);
      if(total != null) {
         this.updateItem(StringTable.get(18380) + this.pageOffset, 102, total);
         this.updateItem(StringTable.get(18383) + this.pageOffset, 103, total);
         this.updateItem(this.page + StringTable.get(18386), 112, total);
      }

   }

   // Shows the percentage by which the stored value for the key falls short of the total.
   private final void updateItem(String key, int buttonId, Integer total) {
      GraphicsUtil main = (GraphicsUtil)this.host.lookupComponent(StringTable.get(18340));
      ActionButton button = main.getButton(buttonId);
      if(button != null) {
         int percent = (int)Math.round(100.0D - ((Integer)this.pageValues.get(key)).intValue() * 100.0D / total.intValue());
         button.setVisible(percent > 0);
         button.setText(StringTable.get(453) + percent + StringTable.get(2038));
      }

   }
}
