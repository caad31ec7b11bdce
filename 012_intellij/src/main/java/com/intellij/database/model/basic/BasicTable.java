package com.intellij.database.model.basic;

import com.intellij.database.model.DasColumn;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.families.Family;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table: columns, keys, foreign keys, indices, checks and triggers.
 */
public interface BasicTable extends BasicTableOrView {
  /**
   * The table's keys, foreign keys, indices and checks, where the database has them.
   */
  default @NotNull Family<? extends BasicKey> getKeys() {
    return emptyFamily(ObjectKind.KEY);
  }

  default @NotNull Family<? extends BasicForeignKey> getForeignKeys() {
    return emptyFamily(ObjectKind.FOREIGN_KEY);
  }

  default @NotNull Family<? extends BasicIndex> getIndices() {
    return emptyFamily(ObjectKind.INDEX);
  }

  default @NotNull Family<? extends BasicCheck> getChecks() {
    return emptyFamily(ObjectKind.CHECK);
  }

  default @NotNull Family<? extends BasicTrigger> getTriggers() {
    return emptyFamily(ObjectKind.TRIGGER);
  }

  /**
   * The primary key, or null.
   */
  default @Nullable BasicKey getPrimaryKey() {
    // The first primary key found wins; the result is also null when the table has no keys.
    for (BasicKey key : getKeys()) {
      if (key.isPrimary()) return key;
    }
    return null;
  }

  @Override
  default @NotNull Set<DasColumn.Attribute> getColumnAttrs(@NotNull DasColumn column) {
    // Matching is by column name only, through each constraint's dependsOnColumn.
    String name = column.getName();
    EnumSet<DasColumn.Attribute> attrs = EnumSet.noneOf(DasColumn.Attribute.class);
    for (BasicKey key : getKeys()) {
      // A key gives PRIMARY_KEY if it is primary, else CANDIDATE_KEY. A column in keys of both
      // kinds gets both attributes.
      if (key.dependsOnColumn(name)) attrs.add(key.isPrimary() ? DasColumn.Attribute.PRIMARY_KEY : DasColumn.Attribute.CANDIDATE_KEY);
    }
    for (BasicForeignKey fk : getForeignKeys()) {
      if (fk.dependsOnColumn(name)) attrs.add(DasColumn.Attribute.FOREIGN_KEY);
    }
    for (BasicIndex index : getIndices()) {
      if (index.dependsOnColumn(name)) attrs.add(DasColumn.Attribute.INDEX);
    }
    // The instanceof checks let a plain DasColumn through with key, foreign key and index
    // attributes only.
    if (column instanceof BasicTableColumn && ((BasicTableColumn)column).isAutoInc()) attrs.add(DasColumn.Attribute.AUTO_GENERATED);
    if (column instanceof BasicTableOrViewColumn && ((BasicTableOrViewColumn)column).isComputed()) attrs.add(DasColumn.Attribute.COMPUTED);
    return attrs;
  }

  /**
   * Returns a new empty family on each call: size 0, indexOf -1, no model. All five getters above
   * use it, so a table that overrides none of them reports no attributes beyond its columns' own.
   */
  private static <E extends BasicElement> Family<E> emptyFamily(ObjectKind kind) {
    return new Family<E>() {
      @Override
      public @NotNull ObjectKind getKind() {
        return kind;
      }

      @Override
      public int size() {
        return 0;
      }

      @Override
      public int indexOf(@Nullable Object element) {
        return -1;
      }

      @Override
      public @NotNull List<E> toList() {
        return Collections.emptyList();
      }

      @Override
      public @NotNull Iterator<E> iterator() {
        return Collections.emptyIterator();
      }

      @Override
      public @Nullable BasicModel getModel() {
        return null;
      }
    };
  }
}
