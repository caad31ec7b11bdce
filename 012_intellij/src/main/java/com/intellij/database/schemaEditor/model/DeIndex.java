/*
 * Models an editable index: a uniqueness flag plus an ordered list of items, each pairing a
 * possibly null column with a sort direction. Columns are derived from the items, copying rebuilds
 * the items through a DeCopier, and change detection checks uniqueness and per-position sorting
 * before deferring to the base class.
 */
package com.intellij.database.schemaEditor.model;

import com.intellij.database.model.DasIndex;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicIndex;
import com.intellij.openapi.util.Comparing;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeIndex extends DeColumnListBase {
  public boolean unique;
  /**
   * Item order is the index's column order, and isSortingAltered compares entries by position.
   */
  public final List<Item> items = ContainerUtil.newArrayList();

  protected DeIndex(@NotNull DeModel model) {
    super(model);
  }

  public DeIndex(@NotNull String name, @NotNull DeTable table, @NotNull final DeModel model) {
    super(name, table, model);
  }

  @Override
  @Nullable
  public DeIndex getEditedDeObject() {
    return (DeIndex)super.getEditedDeObject();
  }

  @Override
  @Nullable
  public BasicIndex getEditedBasic() {
    return (BasicIndex)super.getEditedBasic();
  }

  @Override
  @NotNull
  public Iterable<DeColumn> getColumns() {
    // Lazily maps each item to its column, so an item with a null column yields a null element.
    return JBIterable.from(items).transform(it -> it.column);
  }

  @Override
  @NotNull
  public DeObject copyFrom(@NotNull DeObject obj, boolean withChildren, @NotNull DeCopier copier) {
    super.copyFrom(obj, withChildren, copier);
    DeIndex idx = (DeIndex)obj;
    unique = idx.unique;
    // Cleared first so that copying into an already filled index replaces its items instead of
    // appending to them.
    items.clear();
    for (Item item : idx.items) {
      // Each column is passed through the copier with false as the second argument, so the new
      // item refers to the copier's counterpart column; the sorting value is carried over
      // unchanged.
      items.add(new Item(copier.copy(item.column, false), item.sorting));
    }
    return this;
  }

  @Override
  @NotNull
  public DeObject emptyClone(@NotNull DeModel model) {
    return new DeIndex(model);
  }

  @Override
  @NotNull
  public ObjectKind getKind() {
    return ObjectKind.INDEX;
  }

  @Override
  public boolean isAlteredIgnoringChild(@NotNull DeObject other,
                                        @NotNull Collection<? extends DeObject> children,
                                        @NotNull Collection<? extends DeObject> otherChildren) {
    // Short-circuits: a uniqueness or sorting change reports an alteration without running the
    // base comparison.
    return unique != ((DeIndex)other).unique ||
           isSortingAltered(this, ((DeIndex)other)) ||
           super.isAlteredIgnoringChild(other, children, otherChildren);
  }

  protected static boolean isSortingAltered(@NotNull DeIndex a, @NotNull DeIndex b) {
    // Differing counts settle the result at once; for example, 2 items against 3 returns true
    // before any sorting is read.
    if (a.items.size() != b.items.size()) return true;

    for (int i = 0; i < a.items.size(); i++) {
      // Only directions at matching positions are compared, not columns: directions (x, y) against
      // (x, x) differ at position 1 and return true.
      if (a.items.get(i).sorting != b.items.get(i).sorting) return true;
    }

    return false;
  }

  public static class Item {
    @Nullable public final DeColumn column;
    public final DasIndex.Sorting sorting;

    public Item(@Nullable DeColumn column, DasIndex.Sorting sorting) {
      this.column = column;
      this.sorting = sorting;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Item item = (Item)o;

      if (!Comparing.equal(column, item.column)) return false;
      if (sorting != item.sorting) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = Comparing.hashcode(column);
      result = 31 * result + sorting.hashCode();
      return result;
    }
  }
}
