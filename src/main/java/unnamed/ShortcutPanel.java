/*
 * Adds one action button to a chat container and keeps it in step with session records, and also
 * places or clears a one-at-a-time notice in each chat window's south panel. The constructor runs
 * a setup script, builds the button disabled and registers one listener for several record names
 * and event keys. That listener posts records for button-related events and sets the button's text
 * and enabled state from status records. On the clear-all key it removes every notice and
 * unregisters itself. The static helpers find a notice by its BorderLayout constraint.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ShortcutPanel {
   private final ValueListener listener;

   public ShortcutPanel(final ClientApplet app, Container parent) {
      app.evalScript(StringTable.getString(24414));
      final ActionButton button = new ActionButton(app, StringTable.getString(24484));
      ActionButton.applyDefaultStyle(button);
      // Stays disabled until a status record reports 0 or 1.
      button.setEnabled(false);
      button.addListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            app.postRecord(app.session.createRecord(StringTable.getString(24527)));
         }
      });
      this.listener = new ValueListener() {
         public boolean accept(ValueSource event) {
            if (StringTable.getString(24510).equals(event.getEventKey())) {
               Object[] dialogs = app.activeDialogs.values().toArray();

               for(int i = 0; i < dialogs.length; ++i) {
                  // Entries that are not ChatWindow instances, or whose panel cannot be cleared,
                  // are skipped, so one bad dialog does not stop the rest.
                  try {
                     ChatWindow window = (ChatWindow)dialogs[i];
                     ShortcutPanel.clearPanel(app, window);
                  } catch (Exception e) {
                     ;
                  }
               }

               // After the clear-all key the listener unregisters itself, so no later record
               // reaches this panel.
               app.session.remove(null, this);
            } else {
               if (event instanceof ShortCodeEntry) {
                  ShortCodeEntry entry = (ShortCodeEntry)event;
                  ShortcutPanel.showNotice(app, entry.parent, entry.code, entry.secondValue);
               } else {
                  if (event instanceof TextEvent) {
                     DataRecord textRecord = app.session.createRecord(StringTable.getString(24527));
                     textRecord.putString(StringTable.getString(24539), ((TextEvent)event).text);
                     app.postRecord(textRecord);
                     // Text events are the only case that returns true; every other path ends in
                     // false.
                     return true;
                  }

                  if (event instanceof DataRecord) {
                     DataRecord record = (DataRecord)event;
                     if (record.isNamed(StringTable.getString(342)) || record.isNamed(StringTable.getString(361))) {
                        app.postRecord(app.session.createRecord(StringTable.getString(24557)));
                        button.setText(StringTable.getString(24577));
                     } else if (record.isNamed(StringTable.getString(24496))) {
                        // Example: status 1 enables the button with one label, and status 2
                        // disables it with another.
                        short status = record.getShort(StringTable.getString(24607));
                        if (status == 0 || status == 1) {
                           button.setText(StringTable.getString(24619));
                           button.setEnabled(true);
                        } else {
                           button.setText(StringTable.getString(24633));
                           button.setEnabled(false);
                        }
                     }
                  }
               }

               return false;
            }

            return false;
         }
      };
      app.session.register(new Object[]{StringTable.getString(361), StringTable.getString(342), StringTable.getString(24496), Flag.ON, Flag.OFF, StringTable.getString(24510)}, this.listener);
      // East: the list of users is in the Center, notices go North
      parent.add(StringTable.getString(8000), button);
      if (app.isOnline()) {
         // created after the server accepted: ask for the state now
         this.listener.accept(app.session.createRecord(StringTable.getString(342)));
      }
   }

   private static void clearPanel(ClientApplet app, ChatWindow w) {
      // Panels with any other layout are left untouched, since constraints are read through
      // BorderLayout.
      if (w.southPanel.getLayout() instanceof BorderLayout) {
         Component[] components = w.southPanel.getComponents();

         for(int i = 0; i < components.length; ++i) {
            // A notice is recognised only by its layout constraint, compared ignoring case; the
            // panel is revalidated after each removal so the layout closes the gap.
            if (StringTable.getString(7443).equalsIgnoreCase((String)((BorderLayout)w.southPanel.getLayout()).getConstraints(components[i]))) {
               w.southPanel.remove(components[i]);
               w.southPanel.validate();
            }
         }
      }

   }

   private static void showNotice(ClientApplet app, ChatWindow w, String code, Short secondValue) {
      if (w.southPanel.getLayout() instanceof BorderLayout) {
         Component[] components = w.southPanel.getComponents();

         // only one notice at a time
         for(int i = 0; i < components.length; ++i) {
            if (StringTable.getString(7443).equalsIgnoreCase((String)((BorderLayout)w.southPanel.getLayout()).getConstraints(components[i]))) {
               return;
            }
         }

         GraphicsUtil notice = new GraphicsUtil(app, 100, 10000, true, false, true);
         notice.setColors(new Color(255, 255, 244), new Color(184, 207, 239));
         // A null code falls back to a fixed room label; a secondValue of exactly 1 picks the
         // first wording pair, while null or any other value picks the second.
         String chatRoomName = code != null?code:StringTable.getString(24210);
         String orderType;
         String action;
         if (secondValue != null && secondValue.intValue() == 1) {
            orderType = StringTable.getString(24215);
            action = StringTable.getString(24231);
         } else {
            orderType = StringTable.getString(24242);
            action = StringTable.getString(24260);
         }

         notice.appendText(StringTable.getString(24273) + chatRoomName + StringTable.getString(24323) + orderType + StringTable.getString(24328) + action + ".");
         w.southPanel.add(StringTable.getString(7443), notice);
      }

   }
}
