/*
 * An AWT Rectangle that also carries a text label, a public highlight flag, a fixed flag fixed at
 * construction, a level, a span, and row and column indices.
 */
package unnamed;

import java.awt.Rectangle;

public class LabeledRectangle extends Rectangle {
   private static final long serialVersionUID = 5268420370367861959L;
   private String label;
   public boolean highlighted = false;
   private final boolean fixed;
   /**
    * Starts at -1, as does columnIndex, until a setter assigns a position.
    */
   private int rowIndex = -1;
   private int columnIndex = -1;
   private int level;
   private final int span;

   /**
    * The label starts null and highlighted starts false. Span and fixed cannot change afterwards,
    * while level has no setter.
    */
   public LabeledRectangle(int x, int y, int width, int height, int level, int span, boolean fixed) {
      super(x, y, width, height);
      this.level = level;
      this.span = span;
      this.fixed = fixed;
   }

   public String getLabel() {
      return this.label;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public boolean isFixed() {
      return this.fixed;
   }

   public boolean isMovable() {
      return !this.fixed;
   }

   public void setColumnIndex(int columnIndex) {
      this.columnIndex = columnIndex;
   }

   public int getColumnIndex() {
      return this.columnIndex;
   }

   public int getRowIndex() {
      return this.rowIndex;
   }

   public void setRowIndex(int rowIndex) {
      this.rowIndex = rowIndex;
   }

   public int getLevel() {
      return this.level;
   }

   public int getSpan() {
      return this.span;
   }
}
