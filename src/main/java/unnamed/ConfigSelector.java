/*
 * Drives a configuration form whose choices cascade: a group list fills an item list, the chosen
 * item fills a list of its integer values, and that item's lowest and highest values feed a
 * description shown in a preview area. handle parses one spec string into per-group item lists and
 * per-item value lists, binds the form's controls, then fires synthetic selection events so every
 * dependent control is filled before the user acts. itemStateChanged is the one listener for all
 * controls and calls itself to push a change down the chain. The min and max choices are held on
 * opposite sides of a parsed limit.
 */
package unnamed;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigSelector implements CommandHandler, ItemListener {
    /**
     * Five templates indexed like GROUP_NAMES; makeTag picks one by group position, so valid
     * indexes are 0 to 4.
     */
    public static final String[] OPTIONS;
    /**
     * Fixed group names; group numbers in the spec index into this array, and a name's position
     * here is what indexOfGroup returns.
     */
    private static final String[] GROUP_NAMES;
    /**
     * Maps each group name from the spec to its item names, kept sorted by re-sorting after every
     * insert.
     */
    private Map itemsByGroup;
    /**
     * Maps each item name to its values sorted high to low, so index 0 is the highest and the last
     * entry the lowest.
     */
    private Map bitratesByItem;
    private Choice groupChoice;
    private Choice itemChoice;
    private Choice subChoice;
    private String[] groups;
    private GraphicsUtil preview;
    private FormWindow context;
    /**
     * Bound from the spec's third section: minChoice may not go above it and maxChoice may not go
     * below it.
     */
    private int limit;
    private Choice minChoice;
    private Choice maxChoice;
    private MenuButton rateLabel;
    private Choice bitrateChoice;
    private Checkbox enableCheckbox;
    private GraphicsUtil infoPanel;
    /**
     * Optional defaults from the spec's fourth section: defaultSelected is a group name to
     * preselect, and defaultSub an item to preselect inside that group.
     */
    private String defaultSub;
    private String defaultSelected;
    private Choice modeChoice;
    
    public ConfigSelector() {
        this.itemsByGroup = new HashMap();
        this.bitratesByItem = new HashMap();
    }
    
    /**
     * Expects sections split by one separator: group names, item entries, the limit, and
     * optionally defaults; a missing section 1 or 2 or a non-numeric number throws. Listeners are
     * attached before parsing, so controls are live when the synthetic events run at the end.
     */
    public void handle(final FormWindow formWindow, final String spec) {
        this.context = formWindow;
        this.bindControls(formWindow);
        this.groups = spec.split(StringTable.get(6631))[0].split(StringTable.get(18338));
        // 99 means no spec group matched GROUP_NAMES; the j < groupIndex test keeps the smallest
        // matching position, e.g. spec groups at positions 3 and 1 leave 1.
        int groupIndex = 99;
        for (int i = 0; i < this.groups.length; ++i) {
            this.itemsByGroup.put(this.groups[i], new ArrayList());
            for (int j = 0; j < ConfigSelector.GROUP_NAMES.length; ++j) {
                if (j < groupIndex && this.groups[i].equals(ConfigSelector.GROUP_NAMES[j])) {
                    groupIndex = j;
                }
            }
        }
        // Each entry is a head and a value list; the head is the item name followed by group
        // numbers, each an index into GROUP_NAMES.
        final String[] entries = spec.split(StringTable.get(6631))[1].split(StringTable.get(2170));
        for (int k = 0; k < entries.length; ++k) {
            final String head = entries[k].split(StringTable.get(17300))[0];
            final String itemName = head.split(StringTable.get(18338))[0];
            for (int n = 1; n < head.split(StringTable.get(18338)).length; ++n) {
                // Byte.parseByte throws on non-numbers, and the array lookup throws for numbers
                // outside 0 to 4.
                final byte groupNumber = Byte.parseByte(head.split(StringTable.get(18338))[n]);
                final List<String> list = (List<String>) this.itemsByGroup.get(ConfigSelector.GROUP_NAMES[groupNumber]);
                // A group number whose name was not listed in section 0 has no list, so the item
                // is left out of that group without error.
                if (list != null) {
                    list.add(itemName);
                    Collections.sort(list);
                }
            }
            // If an item appears in more than one entry, its later values replace the earlier ones
            // rather than merging.
            final String[] values = entries[k].split(StringTable.get(17300))[1].split(StringTable.get(18338));
            final List<Integer> bitrates = new ArrayList<Integer>();
            for (int n = 0; n < values.length; ++n) {
                bitrates.add(new Integer(Integer.parseInt(values[n])));
            }
            // Ascending sort then reverse gives high to low, e.g. values 64, 128, 96 become 128,
            // 96, 64.
            Collections.sort(bitrates);
            Collections.reverse(bitrates);
            this.bitratesByItem.put(itemName, bitrates);
        }
        this.limit = Integer.parseInt(spec.split(StringTable.get(6631))[2]);
        // Defaults must be stored before populateGroups, because the group event it fires reads
        // defaultSelected and defaultSub.
        if (spec.split(StringTable.get(6631)).length > 3) {
            final String defaults = spec.split(StringTable.get(6631))[3];
            // The item part is optional; the group part is taken whenever section 3 exists.
            if (defaults.split(StringTable.get(18338)).length > 1) {
                this.defaultSub = defaults.split(StringTable.get(18338))[1].trim();
            }
            this.defaultSelected = defaults.split(StringTable.get(18338))[0].trim();
        }
        this.populateGroups(groupIndex);
        // Runs the bitrate branch once so rateLabel shows a value; bitrateChoice must already hold
        // a numeric selected entry or parseInt throws.
        this.itemStateChanged(new ItemEvent(this.bitrateChoice, 1, this.bitrateChoice.getSelectedItem(), 1));
    }
    
    /**
     * Looks up each control by name and registers this object as listener; only the three
     * cascading choices are emptied, so the bitrate, min and max choices keep their entries, and
     * preview, rateLabel and modeChoice get no listener.
     */
    private final void bindControls(final FormWindow formWindow) {
        this.groupChoice = (Choice)formWindow.lookupComponent(StringTable.get(18981));
        this.groupChoice.addItemListener(this);
        this.groupChoice.removeAll();
        this.itemChoice = (Choice)formWindow.lookupComponent(StringTable.get(18990));
        this.itemChoice.addItemListener(this);
        this.itemChoice.removeAll();
        this.subChoice = (Choice)formWindow.lookupComponent(StringTable.get(18998));
        this.subChoice.addItemListener(this);
        this.subChoice.removeAll();
        this.preview = (GraphicsUtil)formWindow.lookupComponent(StringTable.get(19010));
        this.minChoice = (Choice)formWindow.lookupComponent(StringTable.get(19019));
        this.minChoice.addItemListener(this);
        this.maxChoice = (Choice)formWindow.lookupComponent(StringTable.get(19032));
        this.maxChoice.addItemListener(this);
        this.bitrateChoice = (Choice)formWindow.lookupComponent(StringTable.get(19045));
        this.bitrateChoice.addItemListener(this);
        this.rateLabel = (MenuButton)formWindow.lookupComponent(StringTable.get(19056));
        this.enableCheckbox = (Checkbox)formWindow.lookupComponent(StringTable.get(19073));
        this.enableCheckbox.addItemListener(this);
        (this.infoPanel = (GraphicsUtil)formWindow.lookupComponent(StringTable.get(19081))).layoutAll();
        this.modeChoice = (Choice)formWindow.lookupComponent(StringTable.get(19093));
    }
    
    /**
     * Adds groups in spec order, preselects the default group if one was given, then fires a group
     * event so the item and value lists follow.
     */
    private final void populateGroups(final int groupIndex) {
        for (int i = 0; i < this.groups.length; ++i) {
            this.groupChoice.addItem(this.groups[i]);
        }
        if (this.defaultSelected != null) {
            this.groupChoice.select(this.defaultSelected);
        }
        this.itemStateChanged(new ItemEvent(this.groupChoice, 1, this.groupChoice.getSelectedItem(), 1));
    }
    
    /**
     * Branches on the source control; the group and item branches call this method again with
     * synthetic events so one change ripples group to item to value list, and every call, nested
     * ones included, ends by asking the window to revalidate.
     */
    public void itemStateChanged(final ItemEvent itemEvent) {
        if (itemEvent.getSource().equals(this.groupChoice)) {
            final String group = (String)itemEvent.getItem();
            // The old item is remembered so that switching groups keeps it selected when the new
            // group also holds it.
            final String selectedItem = this.itemChoice.getSelectedItem();
            this.itemChoice.removeAll();
            final List<String> list = (List<String>) this.itemsByGroup.get(group);
            if (list != null) {
                final Iterator<String> iterator = list.iterator();
                while (iterator.hasNext()) {
                    this.itemChoice.add(iterator.next());
                }
                if (list.contains(selectedItem)) {
                    this.itemChoice.select(selectedItem);
                }
                // The default item wins over the remembered one, but only inside the default
                // group.
                if (group.equals(this.defaultSelected) && list.contains(this.defaultSub)) {
                    this.itemChoice.select(this.defaultSub);
                }
            }
            // An empty item list stops the cascade, leaving the value list as it was.
            if (this.itemChoice.getItemCount() > 0) {
                this.itemStateChanged(new ItemEvent(this.itemChoice, 1, this.itemChoice.getSelectedItem(), 1));
            }
        }
        else if (itemEvent.getSource().equals(this.itemChoice)) {
            final String item = (String)itemEvent.getItem();
            // Items starting with this prefix disable the five dependent controls; any other item
            // enables them again.
            if (item.startsWith(StringTable.get(18855))) {
                this.bitrateChoice.setEnabled(false);
                this.minChoice.setEnabled(false);
                this.maxChoice.setEnabled(false);
                this.enableCheckbox.setEnabled(false);
                this.modeChoice.setEnabled(false);
            }
            else {
                this.bitrateChoice.setEnabled(true);
                this.minChoice.setEnabled(true);
                this.maxChoice.setEnabled(true);
                this.enableCheckbox.setEnabled(true);
                this.modeChoice.setEnabled(true);
            }
            // Same keep-if-present rule as for items, applied to the value list.
            final String selectedSub = this.subChoice.getSelectedItem();
            this.subChoice.removeAll();
            final List<Integer> bitrates = (List<Integer>) this.bitratesByItem.get(item);
            if (bitrates != null) {
                final Iterator<Integer> bitrateIterator = bitrates.iterator();
                while (bitrateIterator.hasNext()) {
                    this.subChoice.add(bitrateIterator.next() + "");
                }
                for (int i = 0; i < this.subChoice.getItemCount(); ++i) {
                    if (this.subChoice.getItem(i).equals(selectedSub)) {
                        this.subChoice.select(selectedSub + "");
                        break;
                    }
                }
            }
            // A single value leaves nothing to pick, so the list is disabled; an empty list stays
            // enabled.
            if (this.subChoice.getItemCount() == 1) {
                this.subChoice.setEnabled(false);
            }
            else {
                this.subChoice.setEnabled(true);
            }
            this.preview.clear();
            // This lookup finds a list for any item shown, because each item name enters a group
            // list in the same loop iteration that stores its values.
            final List<Integer> allBitrates = (List<Integer>) this.bitratesByItem.get(item);
            final Integer highest = allBitrates.get(0);
            final Integer lowest = allBitrates.get(allBitrates.size() - 1);
            // The group's position in GROUP_NAMES picks the tag template; a group not in
            // GROUP_NAMES falls back to position 0.
            this.preview.appendText(this.buildDescription(this.indexOfGroup(this.groupChoice.getSelectedItem()), item, lowest, highest));
            // The value list has no branch of its own, so this event only triggers the
            // revalidation at the end.
            this.itemStateChanged(new ItemEvent(this.subChoice, 1, this.subChoice.getSelectedItem(), 1));
        }
        else if (itemEvent.getSource().equals(this.minChoice)) {
            // Snaps back to the limit, e.g. with limit 5 picking 7 selects 5; maxChoice does the
            // reverse below it.
            if (Integer.parseInt((String)itemEvent.getItem()) > this.limit) {
                this.minChoice.select(this.limit + "");
            }
        }
        else if (itemEvent.getSource().equals(this.maxChoice)) {
            if (Integer.parseInt((String)itemEvent.getItem()) < this.limit) {
                this.maxChoice.select(this.limit + "");
            }
        }
        else if (itemEvent.getSource().equals(this.bitrateChoice)) {
            // A fixed substring is removed before parsing; integer division then truncates, e.g.
            // 1000 shows 8 and 300 shows 2.
            final int bitrate = Integer.parseInt(this.bitrateChoice.getSelectedItem().replace(StringTable.get(2159), ""));
            this.rateLabel.setText(bitrate / 125 + "");
        }
        else if (itemEvent.getSource().equals(this.enableCheckbox)) {
            // Checked and unchecked states each replace infoPanel's text with their own fixed
            // message.
            if (this.enableCheckbox.getState()) {
                this.infoPanel.clear();
                this.infoPanel.appendText(StringTable.get(18864));
            }
            else {
                this.infoPanel.clear();
                this.infoPanel.appendText(StringTable.get(18918));
            }
        }
        ClientApplet.validateLater(this.context);
    }
    
    /**
     * Returns 0 for a name not in GROUP_NAMES, the same result as for the first name.
     */
    private final int indexOfGroup(final String name) {
        for (int i = 0; i < ConfigSelector.GROUP_NAMES.length; ++i) {
            if (name.equals(ConfigSelector.GROUP_NAMES[i])) {
                return i;
            }
        }
        return 0;
    }
    
    /**
     * Joins fixed pieces, the item name with one substring replaced, a group tag built with value
     * 20, and the value range.
     */
    private final String buildDescription(final int groupIndex, final String item, final Integer lowest, final Integer highest) {
        String text = StringTable.get(18622);
        text = text + StringTable.get(18698) + item.replace(StringTable.get(5313), StringTable.get(10011)) + StringTable.get(18715);
        text = text + StringTable.get(18746) + makeTag(groupIndex, 20);
        text += StringTable.get(18749);
        String range;
        // Equal ends print one number, e.g. 128; otherwise lowest then highest around a separator,
        // e.g. 64 and 128.
        if (lowest.equals(highest)) {
            range = lowest + "";
        }
        else {
            range = lowest + StringTable.get(453) + highest;
        }
        return text + StringTable.get(18812) + range + StringTable.get(18847);
    }
    
    /**
     * Inserts value in front of every occurrence of a marker in the chosen template, then wraps
     * the result; an index outside 0 to 4 throws.
     */
    public static String makeTag(final int index, final int value) {
        return StringTable.get(18593) + ConfigSelector.OPTIONS[index].replace(StringTable.get(18607), StringTable.get(18612) + value + StringTable.get(18607)) + StringTable.get(18619);
    }
    
    static {
        OPTIONS = new String[] { StringTable.get(18399), StringTable.get(18428), StringTable.get(18458), StringTable.get(18487), StringTable.get(18516) };
        GROUP_NAMES = new String[] { StringTable.get(18540), StringTable.get(18551), StringTable.get(18565), StringTable.get(18576), StringTable.get(18587) };
    }
}
