package com.intellij.database.model;

/**
 * A column that is an element too.
 */
public interface PsiColumn extends PsiObject, DasColumn {
  /**
   * The column's position in its table, from 1 (0 when it has no table).
   */
  @Override
  default short getPosition() {
    DasTable table = getTable();
    if (table == null) return 0;
    short position = 0;
    // Counts from 1 in the table's child order and compares by identity. It returns 0 if this
    // column is not among the children.
    for (DasObject column : table.getDasChildren(ObjectKind.COLUMN)) {
      position++;
      if (column == this) return position;
    }
    return 0;
  }
}
