/*
 * A dialog that lets the user give each word of a fixed set a positive or negative count within
 * shared budgets, then sends the result to the owning applet. Callers feed words in through
 * addWord, and once wordCount words have arrived the dialog packs, shows itself and fills its
 * views. Typing in the text field filters the list by prefix, and an exact match drives the
 * description view. The plus and minus buttons adjust the matched word's count against
 * positiveBudget and negativeBudget and redraw the summary. The done button sends the title with
 * the parallel words and counts arrays, and the LayoutTarget methods expose the inner content
 * panel.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

class WordPickerDialog extends BaseDialog implements ItemListener, KeyListener, FocusListener, LayoutTarget {
  /**
   * Number of words expected. It sizes the three parallel arrays and decides when addWord shows
   * the dialog.
   */
  private int wordCount;
  private int addedCount;
  /**
   * Starts at 100 and drops to the length of the shortest added word. filterWords hides a long
   * result list only while the typed prefix is shorter than this.
   */
  private int minLength = 100;
  private String title;
  /**
   * Parallel to words and descriptions by index. Positive and negative values are the counts the
   * user has assigned.
   */
  private int[] counts;
  private String[] words;
  private String[] descriptions;

  /**
   * Remaining plus steps, starting at hintLimit. Each plus on a count of zero or more spends one,
   * and each minus on a positive count returns one.
   */
  private int positiveBudget;
  /**
   * Remaining minus steps, handled the same way for negative counts.
   */
  private int negativeBudget;
  /**
   * Caps on a single word's count: at most maxPlus above zero and maxMinus below zero.
   */
  private int maxPlus;
  private int maxMinus;
  private int hintLimit;

  private ClientApplet owner;
  private List wordList;
  private TextField inputField;
  private Button plusButton;
  private Button minusButton;
  private Button doneButton;
  private GraphicsUtil wordView;
  private GraphicsUtil detailView;
  private GraphicsUtil summaryView;

  /**
   * Outer container that the LayoutTarget methods add to, remove from and measure.
   */
  private Panel contentPanel = new Panel();

  /**
   * Builds the layout but leaves the dialog hidden. It appears only after addWord has received all
   * wordCount words.
   */
  public WordPickerDialog(int wordCount, int hintLimit, int negativeBudget, int maxPlus, int maxMinus, String title,
          ClientApplet owner) {
    super(owner.getStringById(53) + title);
    this.wordCount = wordCount;
    this.hintLimit = hintLimit;
    this.maxPlus = maxPlus;
    this.maxMinus = maxMinus;
    this.title = title;
    this.owner = owner;
    setBackground(Color.lightGray);
    setResizable(false);
    move(30, 20);
    setLayout(new PaddedLayout(64, 0, 0));

    contentPanel.setLayout(new PaddedLayout(64, 0, 0));
    Panel panel = new Panel(new BorderLayout());
    contentPanel.add(panel);
    add(contentPanel);

    Panel mainPanel = new Panel(new BorderLayout(6, 6));
    panel.add(StringTable.get(7449), mainPanel);
    panel.add(StringTable.get(7443), MenuButton.createButton(6, 6));
    panel.add(StringTable.get(7456), MenuButton.createButton(6, 6));
    panel.add(StringTable.get(8000), MenuButton.createButton(6, 6));
    panel.add(StringTable.get(7995), MenuButton.createButton(6, 6));

    Panel bottomPanel = new Panel(new BorderLayout(6, 6));
    Panel listPanel = new Panel(new GridLayout(1, 2, 6, 6));
    mainPanel.add(StringTable.get(7449), listPanel);

    // The arrays are sized here but hold null words until addWord fills them.
    addedCount = 0;
    this.negativeBudget = negativeBudget;
    positiveBudget = hintLimit;
    counts = new int[this.wordCount];
    words = new String[this.wordCount];
    descriptions = new String[this.wordCount];

    wordView = new GraphicsUtil(owner, 30, 300, true, true, false, null, this, this);
    wordView.setViewSize(580, 95);

    detailView = new GraphicsUtil(owner, 30, 300, true, true, false, null, this, this);
    detailView.setViewSize(200, 80);

    summaryView = new GraphicsUtil(owner, 30, 300, true, true, false, null, this, this);
    summaryView.setViewSize(200, 60);
    summaryView.setBackground(Color.lightGray);

    mainPanel.add(StringTable.get(7443), wordView);
    Font font = GraphicsUtil.createFont(false, false, 16);

    wordList = new List(14);
    wordList.setFont(font);
    wordList.addItemListener(this);
    wordList.add(owner.getStringById(54));

    Panel leftPanel = new Panel(new BorderLayout(6, 6));
    Panel listHolder = new Panel(new BorderLayout(6, 6));
    Panel inputPanel = new Panel(new BorderLayout(6, 6));

    MenuButton label = new MenuButton(owner.getStringById(55));
    label.setFont(GraphicsUtil.createFont(false, false, 20));
    label.setBackground(Color.lightGray);
    label.setForeground(Color.blue);
    leftPanel.add(StringTable.get(7443), label);
    leftPanel.add(StringTable.get(7449), listHolder);
    listHolder.add(StringTable.get(7443), inputPanel);

    Font buttonFont = GraphicsUtil.createFont(false, false, 18);

    inputField = new TextField();
    plusButton = new Button(StringTable.get(21244));
    minusButton = new Button(StringTable.get(20703));
    plusButton.setForeground(Color.green);
    minusButton.setForeground(Color.red);
    plusButton.setFont(buttonFont);
    minusButton.setFont(buttonFont);
    inputField.setFont(buttonFont);
    inputField.addKeyListener(this);
    inputField.addFocusListener(this);

    Panel inputRow = new Panel(new BorderLayout(3, 3));
    inputRow.add(StringTable.get(7995), minusButton);
    inputRow.add(StringTable.get(8000), plusButton);
    inputRow.add(StringTable.get(7449), inputField);

    inputPanel.add(StringTable.get(7443), inputRow);
    inputPanel.add(StringTable.get(7449), detailView);
    inputPanel.setBackground(Color.lightGray);
    listHolder.add(StringTable.get(7449), wordList);

    doneButton = new Button(owner.getStringById(56));
    doneButton.setFont(buttonFont);

    bottomPanel.add(StringTable.get(7449), summaryView);
    bottomPanel.add(StringTable.get(7456), doneButton);

    listPanel.add(leftPanel);
    listPanel.add(bottomPanel);
    wordView.appendText(owner.getStringById(99), true, false);
  }

  /**
   * Copies a picked word into the text field so the plus and minus buttons act on it. Items
   * starting with the stored marker string are not copied. addWord calls this with null, which
   * works because the event is never read.
   */
  public void itemStateChanged(ItemEvent itemEvent) {
    String selectedItem = wordList.getSelectedItem();
    if (selectedItem != null && !selectedItem.startsWith(StringTable.get(8624))) {
      inputField.setText(selectedItem);
    }
    showSelection();
  }

  /**
   * Rebuilds the list from every word whose lowercase form starts with the trimmed, lowercased
   * field text, so an empty field matches every word. It reads every slot of words, so all words
   * must have been added first.
   */
  private final void filterWords() {
    String prefix = inputField.getText().trim().toLowerCase();
    Vector<String> matchingWords = new Vector<>();

    for (int i = 0; i < words.length; i++) {
      String word = words[i];
      if (word.toLowerCase().startsWith(prefix)) {
        matchingWords.addElement(word);
      }
    }

    wordList.clear();
    // When there are more matches than visible rows, the prefix is shorter than the shortest word
    // and there are over 100 words, two message lines with the match count replace the list. For
    // example, an empty prefix over 500 words shows the count 500 instead of 500 items.
    if (wordList.getRows() < matchingWords.size() && prefix.length() < minLength && wordCount > 100) {
      wordList.addItem(owner.getStringById(101));
      wordList.addItem(StringTable.get(21239) + matchingWords.size() + owner.getStringById(102));
    } else if (matchingWords.size() == 0) {
      wordList.addItem(owner.getStringById(100));
    } else {
      for (int i = 0; i < matchingWords.size(); i++) {
        wordList.addItem(matchingWords.elementAt(i));
      }
    }
  }

  /**
   * Shows the description of the word the field names exactly, ignoring case, or a fallback text
   * when no word matches.
   */
  public void showSelection() {
    String prefix = StringTable.get(21230);
    int wordIndex = findWordIndex();

    String text;
    if (wordIndex >= 0) {
      text = prefix + descriptions[wordIndex];
    } else {
      text = prefix + owner.getStringById(103);
    }

    detailView.clear();
    detailView.appendText(text, true, false);
  }

  public void updateSummary() {
    String prefix = owner.getStringById(104);
    String plusSection = owner.getStringById(105) + positiveBudget + StringTable.get(21205);
    String minusSection = owner.getStringById(106) + negativeBudget + StringTable.get(21205);
    // Capped at 7 and reduced by one for each positive word, with the leftover becoming filler
    // lines. For example, hintLimit 10 with 3 positive words adds 4 fillers, while 8 positive
    // words add none.
    int displayLimit = hintLimit > 7 ? 7 : hintLimit;

    for (int i = 0; i < wordCount; i++) {
      if (counts[i] > 0) {
        plusSection += ClientApplet.buildCallExpression(words[i], false, StringTable.get(19418), StringTable.get(2016))
                + StringTable.get(21218) + counts[i] + StringTable.get(21222);
        displayLimit--;
      } else if (counts[i] < 0) {
        minusSection += ClientApplet.buildCallExpression(words[i], false, StringTable.get(19418), StringTable.get(2016))
                + StringTable.get(21218) + counts[i] + StringTable.get(21222);
      }
    }

    // Pad the positive section up to the displayed line count
    for (; displayLimit > 0; displayLimit--) {
      plusSection += StringTable.get(10289);
    }

    // Clear and append happen together under the dialog's lock, so two updates cannot mix their
    // text.
    synchronized (this) {
      summaryView.clear();
      summaryView.appendText(prefix + plusSection + StringTable.get(21226) + minusSection, true, false);
    }
  }

  /**
   * Calls beyond wordCount are ignored. The last accepted word triggers the first show and then
   * fills the selection, summary and list views in that order.
   */
  public void addWord(String word, String description) {
    if (addedCount < wordCount) {
      wordList.add(word);
      words[addedCount] = word;
      descriptions[addedCount] = description;
      counts[addedCount] = 0;
      addedCount++;

      if (word.length() < minLength) {
        minLength = word.length();
      }

      if (addedCount == wordCount) {
        pack();
        show();
        itemStateChanged(null);
        updateSummary();
        filterWords();
      }
    }
  }

  /**
   * Compares the field text against each word, ignoring case, and returns the first matching index
   * or -1.
   */
  private final int findWordIndex() {
    String input = inputField.getText();
    if (input != null) {
      for (int i = 0; i < words.length; i++) {
        if (input.equalsIgnoreCase(words[i])) {
          return i;
        }
      }
    }
    return -1;
  }

  @Override
  public boolean action(Event event, Object arg) {
    ClientApplet.changeSupport.firePropertyChange(StringTable.get(7391), null, event);

    if (event.target == doneButton) {
      // words and counts go out as parallel arrays, with counts[i] belonging to words[i].
      owner.sendArrayCommand(title, words, counts);
      dispose();
      return true;
    }

    if (event.target == plusButton || event.target == minusButton) {
      int wordIndex = findWordIndex();
      // When the field holds no exact word, neither button changes anything.
      if (wordIndex >= 0) {
        if (event.target == plusButton) {
          // A plus on a zero or positive count needs budget left and room under maxPlus. On a
          // negative count it steps toward zero and refunds the minus budget, so -2 becomes -1 and
          // negativeBudget grows by one.
          if (counts[wordIndex] >= 0) {
            if (positiveBudget > 0 && counts[wordIndex] < maxPlus) {
              counts[wordIndex]++;
              positiveBudget--;
            }
          } else {
            counts[wordIndex]++;
            negativeBudget++;
          }
        } else if (counts[wordIndex] <= 0) {
          // Mirror of plus: going below zero needs negative budget and room under maxMinus, while
          // a positive count steps down and refunds positiveBudget.
          if (negativeBudget > 0 && -counts[wordIndex] < maxMinus) {
            counts[wordIndex]--;
            negativeBudget--;
          }
        } else {
          counts[wordIndex]--;
          positiveBudget++;
        }
        updateSummary();
      }
    }

    return super.action(event, arg);
  }

  /** Hands the window's close to handleEvent, which AWT skips once the window has listeners. */
  @Override
  public void processEvent(AWTEvent event) {
    if (event.getSource() == this && event.getID() == WindowEvent.WINDOW_CLOSING) {
      handleEvent(new Event(null, Event.WINDOW_DESTROY, null));
    } else {
      super.processEvent(event);
    }
  }

  @Override
  public boolean handleEvent(Event event) {
    ClientApplet.changeSupport.firePropertyChange(StringTable.get(7391), null, event);
    // Disposes on WINDOW_DESTROY, which processEvent also produces for the window's close, and
    // still passes the event to the superclass.
    if (event.id == Event.WINDOW_DESTROY) {
      dispose();
    }
    return super.handleEvent(event);
  }

  public void keyPressed(KeyEvent e) {
  }

  public void keyReleased(KeyEvent e) {
    // Re-filters and refreshes the description after each key, so both follow the field's current
    // text.
    filterWords();
    showSelection();
  }

  public void keyTyped(KeyEvent e) {
  }

  public void focusGained(FocusEvent e) {
    // Selecting all the text lets typing replace the previous word at once.
    inputField.selectAll();
  }

  public void focusLost(FocusEvent e) {
  }

  public void addComponents(Component[] components) {
    // The LayoutTarget methods act on contentPanel rather than on the dialog itself.
    ViewManager.addAllAt(contentPanel, components, 0);
  }

  public Dimension getContentSize() {
    return contentPanel.getSize();
  }

  public void removeComponents(Component[] components) {
    ViewManager.removeAll(contentPanel, components);
  }

  public Container getContainer() {
    return contentPanel;
  }

  public AuxPanel getRoom() {
    // No room is associated with this dialog.
    return null;
  }
}
