package unnamed;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class PrivateChatWindow extends BaseDialog implements LayoutTarget {
   private static Hashtable checkboxStates;

   static {
      checkboxStates = new Hashtable();
   }

   static Vector instances = new Vector(3);
   private Panel contentPanel;
   private Panel buttonPanel;
   private Checkbox soundCheckbox;
   private Checkbox publicLinesCheckbox;
   private MenuButton spacer;
   private GraphicsUtil outputPane;
   private HintTextField inputField;
   private AuxPanel room;
   private ClientApplet applet;
   private String channelName;
   private String targetName;
   private Vector nameKeys;
   private Vector names;
   private boolean singleTarget;
   private boolean armed;
   private boolean flagged;
   private int flags;
   private String[] inputHistory;
   private int historyIndex;
   private int historyOffset;
   private String lastMessage;
   long lastSendTime;

   public static Vector getInstances() {
      return instances;
   }

   public static PrivateChatWindow findByName(String name) {
      Vector list = instances;
      int index = list.size() - 1;

      while (true) {
         if (index >= 0) {
            PrivateChatWindow window = (PrivateChatWindow)list.elementAt(index);
            if (!window.targetName.toLowerCase().equals(name.toLowerCase())) {
               --index;
               continue;
            }

            return window;
         }

         return null;
      }
   }

   public PrivateChatWindow(ClientApplet applet, AuxPanel room, String channelName, String targetName) {
      this.armed = false;
      this.flagged = false;
      this.flags = 0;
      this.inputHistory = new String[32];
      this.lastMessage = null;
      this.lastSendTime = -1L;
      this.contentPanel = new Panel();
      this.setLayout(new PaddedLayout(64, 0, 0));
      this.add(this.contentPanel);
      this.contentPanel.setLayout(new PaddedLayout(64, 0, 0));
      this.room = room;
      this.applet = applet;
      instances.addElement(this);
      Panel mainPanel = new Panel();
      mainPanel.setLayout(new BorderLayout());
      this.setFont(room.getTitleFont());
      this.contentPanel.add(mainPanel);
      this.historyOffset = 0;
      this.inputHistory[this.historyIndex = 0] = "";
      this.channelName = channelName;
      this.targetName = targetName;
      this.nameKeys = new Vector(2);
      this.names = new Vector(2);
      this.addNameList(targetName);
      this.buttonPanel = new Panel(new FlowLayout(0, 5, 0));
      this.spacer = new MenuButton("");
      this.publicLinesCheckbox = new Checkbox(applet.getStringById(76), applet.settings.checkboxDefaults.firstDefault);
      this.publicLinesCheckbox.setFont(GraphicsUtil.createFont(false, false, 12));
      this.soundCheckbox = new Checkbox(applet.getStringById(77), applet.settings.checkboxDefaults.secondDefault);
      this.soundCheckbox.setFont(GraphicsUtil.createFont(false, false, 12));
      this.inputField = new HintTextField();
      this.refreshInput();
      this.inputField.setBackground(Color.white);
      this.inputField.setForeground(Color.black);
      this.outputPane = new GraphicsUtil(applet, 1000, 5000, false, false, false, null, this, this);
      this.outputPane.view.configure(applet, false, false, 14);
      this.outputPane.setOwnerFrame(this);
      this.outputPane.setViewSize(480, 280);
      this.outputPane.setOptions(false, true, false, false);
      this.buttonPanel.add(this.publicLinesCheckbox);
      this.buttonPanel.add(this.soundCheckbox);
      mainPanel.add(StringTable.getString(7443), this.buttonPanel);
      mainPanel.add(StringTable.getString(7449), this.outputPane);
      mainPanel.add(StringTable.getString(7456), this.inputField);
      this.applyColors();
      this.move(150, 80);
      this.pack();
      this.restoreCheckboxState();
   }

   public void refreshInput() {
      String hint = ChatWindow.globalMessage;
      if (hint != null) {
         hint = hint.replace(StringTable.getString(7436), this.targetName);
      }

      this.inputField.setHint(hint);
      this.inputField.repaint();
   }

   public void saveCheckboxState() {
      if (this.names.size() == 1) {
         checkboxStates.put(this.names.elementAt(0).toString().toLowerCase(), new Byte((byte)((this.publicLinesCheckbox.getState() ? 1 : 0) | (this.soundCheckbox.getState() ? 2 : 0))));
      }

   }

   public void restoreCheckboxState() {
      if (this.names.size() == 1) {
         Byte state = (Byte)checkboxStates.get(this.names.elementAt(0).toString().toLowerCase());
         if (state != null) {
            this.publicLinesCheckbox.setState((state.byteValue() & 1) != 0);
            this.soundCheckbox.setState((state.byteValue() & 2) != 0);
         }
      }

   }

   public void focusInput() {
      if (this.inputField != null) {
         this.inputField.requestFocus();
      }

   }

   private final void arm() {
      this.armed = true;
      this.flagged = false;
   }

   private final void commitIfArmed() {
      if (this.armed) {
         if (this.soundCheckbox.getState() && !this.flagged) {
            this.applet.playSound(StringTable.getString(7426));
         }

         this.flagged = true;
         this.onChanged();
      }

   }

   private final void disarm() {
      this.flagged = false;
      this.armed = false;
   }

   public void onChanged() {
      ++this.flags;
      this.updateTitle();
      if (this.flagged) {
         this.applet.addDialogListener(this);
      }

   }

   public static void broadcastNotice(String name, String text) {
      Vector list = instances;
      int index = list.size() - 1;

      while (index >= 0) {
         PrivateChatWindow window = (PrivateChatWindow)list.elementAt(index);
         window.showNotice(name, text);
         --index;
      }

   }

   public static boolean routeToAll(boolean highlight, String sender, String target, String message) {
      boolean delivered = false;
      Vector list = instances;
      int index = list.size() - 1;

      while (index >= 0) {
         PrivateChatWindow window = (PrivateChatWindow)list.elementAt(index);
         if (window.isSingleTarget()) {
            delivered |= window.routeMessage(highlight, sender, target, message);
         }

         --index;
      }

      return delivered;
   }

   public void addNameList(String list) {
      this.applyNameList(list, true);
   }

   public void removeNameList(String list) {
      this.applyNameList(list, false);
   }

   public void applyNameList(String list, boolean add) {
      StringTokenizer tokenizer = new StringTokenizer(list, StringTable.getString(755));
      if (add) {
         while (tokenizer.hasMoreTokens()) {
            this.addName(tokenizer.nextToken().trim());
         }
      } else {
         while (tokenizer.hasMoreTokens()) {
            this.removeName(tokenizer.nextToken().trim());
         }
      }

   }

   public void addName(String name) {
      if (name.length() > 0 && !this.matchesTarget(name)) {
         this.nameKeys.addElement(this.makeKey(name));
         this.names.addElement(name);
         this.rebuildTargets();
      }
   }

   public void removeName(String name) {
      if (this.nameKeys.size() > 1) {
         int index = this.nameKeys.indexOf(this.makeKey(name));
         if (index >= 0) {
            this.nameKeys.removeElementAt(index);
            this.names.removeElementAt(index);
            this.rebuildTargets();
         }
      }
   }

   private final String makeKey(String name) {
      return StringTable.getString(7423) + name.toLowerCase() + StringTable.getString(755);
   }

   private final void rebuildTargets() {
      this.singleTarget = this.nameKeys.size() == 1 && this.matchesTarget(this.channelName);
      String joined = "";

      for(int i = 0; i < this.names.size(); ++i) {
         joined = joined + (i > 0 ? StringTable.getString(7423) : "") + this.names.elementAt(i);
      }

      this.targetName = joined;
      this.updateTitle();
   }

   private final void updateTitle() {
      String title = (this.flagged ? StringTable.getString(7420) : "") + this.applet.getStringById(19) + this.targetName + (this.flagged && (this.flags & 4) == 0 ? this.applet.getStringById(88) : "");
      this.setTitle(title);
   }

   public static void refreshAll() {
      Vector list = getInstances();

      for(int i = list.size() - 1; i >= 0; --i) {
         ((PrivateChatWindow)list.elementAt(i)).applyColors();
      }

   }

   public void applyColors() {
      if (this.room.isDisposed()) {
         this.dispose();
      } else {
         Color textColor = this.room.getTextColor();
         Color panelColor = this.room.getPanelColor();
         this.publicLinesCheckbox.setBackground(panelColor);
         this.publicLinesCheckbox.setForeground(textColor);
         this.soundCheckbox.setBackground(panelColor);
         this.soundCheckbox.setForeground(textColor);
         this.spacer.setBackground(panelColor);
         this.buttonPanel.setBackground(panelColor);
         GraphicsUtil mainView = this.room.getMainView();
         this.outputPane.setTextColor(textColor);
         this.outputPane.setBackground(panelColor);
         this.outputPane.timeout = mainView.timeout;
         this.outputPane.scrollMode = mainView.scrollMode;
         this.outputPane.textModel.setText(mainView.getModeText());
         this.outputPane.textModel.refresh();
         this.outputPane.userName = mainView.userName;
         this.outputPane.channelName = mainView.channelName;
         this.outputPane.serverName = mainView.serverName;
         this.outputPane.dirty = true;
         this.outputPane.repaint();
      }

   }

   public boolean isSingleTarget() {
      return this.singleTarget;
   }

   public GraphicsUtil getOutput() {
      return this.outputPane;
   }

   public void showNotice(String name, String text) {
      if (this.matchesTarget(name)) {
         this.outputPane.appendText(StringTable.getString(7418) + this.outputPane.serverName + StringTable.getString(7418) + text);
      }

   }

   public boolean sendIfChecked(boolean highlight, String sender, String message) {
      return this.publicLinesCheckbox.getState() ? this.deliver(highlight, sender, sender, message, true) : false;
   }

   public boolean routeMessage(boolean highlight, String sender, String target, String message) {
      if (target == null) {
         this.sendIfChecked(highlight, sender, message);
         return false;
      }

      return this.deliver(highlight, sender, target, message, false);
   }

   public boolean deliver(boolean highlight, String sender, String target, String message, boolean direct) {
      String lowerTarget = target.toLowerCase();
      if (this.singleTarget) {
         if (message.toLowerCase().indexOf(lowerTarget.toLowerCase()) != -1) {
            this.commitIfArmed();
            this.outputPane.appendText(StringTable.getString(2438) + sender + StringTable.getString(7415) + message);
            return true;
         }
      } else if (this.matchesTarget(sender) || sender.toLowerCase().equals(this.channelName.toLowerCase()) && this.matchesTarget(lowerTarget)) {
         String line = this.applet.buildScriptStatement(sender, target, message, direct, "", this, false, false);
         if (this.isNewMessage(line)) {
            this.outputPane.appendText(line, highlight, true);
            this.commitIfArmed();
            this.lastMessage = line;
            this.lastSendTime = System.currentTimeMillis();
         }

         return true;
      }

      return false;
   }

   private final boolean isNewMessage(String line) {
      return FloodGuard.isStale(this.lastSendTime) ? true : !line.equals(this.lastMessage);
   }

   final boolean matchesTarget(String name) {
      String key = this.makeKey(name);

      for(int i = 0; i < this.nameKeys.size(); ++i) {
         if (key.indexOf((String)this.nameKeys.elementAt(i)) >= 0) {
            return true;
         }
      }

      return false;
   }

   @Override
   public void dispose() {
      instances.removeElement(this);
      ClientApplet.removeFrame(this);
      super.dispose();
   }

   @Override
   public boolean action(Event event, Object arg) {
      ClientApplet.changeSupport.firePropertyChange(StringTable.getString(7391), null, event);
      if (event.target == this.inputField) {
         String rawText = this.inputField.getText();
         String command = this.applet.escapeBackticks(this.inputField.getText()).trim();
         if (command.length() > 0) {
            if (!command.startsWith(StringTable.getString(2453))) {
               command = StringTable.getString(7408) + this.targetName + StringTable.getString(2170) + command;
            }

            this.inputField.setText("");
            if (ClientApplet.executeCommand(this.applet, this.room, this, this.outputPane, command, true) || this.room.processInput(command, false, false)) {
               this.inputHistory[this.historyIndex++] = rawText;
               this.historyIndex &= 31;
               this.inputHistory[this.historyIndex] = "";
               this.historyOffset = 0;
               return true;
            }
         }
      }

      return super.action(event, arg);
   }

   @Override
   public void processEvent(AWTEvent event) {
      if (event.getSource() == this && event instanceof WindowEvent && event.getID() == WindowEvent.WINDOW_CLOSING) {
         this.handleEvent(new Event(null, Event.WINDOW_DESTROY, null));
      } else {
         super.processEvent(event);
      }

   }

   @Override
   public boolean handleEvent(Event event) {
      ClientApplet.changeSupport.firePropertyChange(StringTable.getString(7391), null, event);
      boolean handled;
      if (event.id != Event.WINDOW_MOVED && event.id != Event.WINDOW_DEICONIFY && event.id != Event.WINDOW_EXPOSE && event.id != Event.GOT_FOCUS) {
         if (event.id == Event.LOST_FOCUS) {
            this.outputPane.onFocusLost();
            this.arm();
            handled = true;
         } else if (event.id == Event.WINDOW_DESTROY) {
            this.dispose();
            handled = true;
         } else if (event.id == Event.KEY_PRESS && event.target == this.inputField && event.key == 1 && event.controlDown()) {
            this.inputField.selectAll();
            handled = true;
         } else if (event.id != Event.KEY_ACTION || event.target != this.inputField) {
            handled = super.handleEvent(event);
         } else {
            if (event.key == Event.UP && this.historyOffset < 31) {
               if (this.historyOffset == 0) {
                  this.inputHistory[this.historyIndex] = this.inputField.getText();
               }

               ++this.historyOffset;
            } else if (event.key != Event.DOWN || this.historyOffset <= 0) {
               return super.handleEvent(event);
            } else {
               --this.historyOffset;
            }

            String entry = this.inputHistory[this.historyIndex - this.historyOffset & 31];
            if (entry == null) {
               --this.historyOffset;
            } else {
               this.inputField.setText(entry);
            }

            handled = true;
         }
      } else {
         this.disarm();
         handled = true;
         if (!ClientApplet.isThrottled(this, 2000)) {
            if (event.target instanceof Checkbox) {
               this.applet.setFocusComponent(this);
            } else {
               this.inputField.requestFocus();
            }
         }
      }

      if (event.target == this.publicLinesCheckbox || event.target == this.soundCheckbox) {
         this.saveCheckboxState();
      }

      return handled;
   }

   public void addComponents(Component[] components) {
      ViewManager.addAllAt(this.contentPanel, components, 0);
   }

   public Dimension getContentSize() {
      return this.contentPanel.getSize();
   }

   public void removeComponents(Component[] components) {
      ViewManager.removeAll(this.contentPanel, components);
   }

   public Container getContainer() {
      return this.contentPanel;
   }

   public AuxPanel getRoom() {
      return this.room;
   }
}
