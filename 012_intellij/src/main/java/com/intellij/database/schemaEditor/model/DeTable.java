/*
 * Models one table in the editable schema tree: its columns, indices, foreign keys, constraints
 * and keys, plus an optional parent and a temporary flag. copyFrom copies the fields and the
 * parent, and copyChildrenFrom rebuilds every child collection through the shared DeCopier.
 * isAlteredIgnoringChild pairs each child with its edited object and compares the two tables,
 * skipping the listed children on both sides.
 */
package com.intellij.database.schemaEditor.model;

import com.intellij.database.model.ObjectKind;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeTable extends DeObject {
  /**
   * Shared placeholder table named STUB with no parent, bound to the stub model.
   */
  public static final DeTable STUB = new DeTable("STUB", null, DeModel.STUB);

  public final List<DeColumn> columns = ContainerUtil.newArrayList();
  public final ListSet<DeIndex> indices = ListSetImpl.create();
  public final ListSet<DeForeignKey> foreignKeys = ListSetImpl.create();
  public final ListSet<DeConstraint> constraints = ListSetImpl.create();
  public final DeKeysSet keys = new DeKeysSet();
  public boolean temporary;
  @Nullable public DeObject parent;

  public DeTable(@NotNull DeModel model) {
    super(model);
  }

  public DeTable(@NotNull String name, @Nullable DeObject parent, @NotNull DeModel model) {
    super(name, model);
    this.parent = parent;
  }

  @Nullable
  @Override
  public DeTable getEditedDeObject() {
    return (DeTable)super.getEditedDeObject();
  }

  @Override
  @NotNull
  public DeObject copyFrom(@NotNull DeObject obj, boolean withChildren, @NotNull DeCopier copier) {
    super.copyFrom(obj, withChildren, copier);
    final DeTable tab = (DeTable)obj;
    // The parent is copied with withChildren set to false, and tab.parent may be null.
    this.parent = copier.copy(tab.parent, false);
    this.temporary = tab.temporary;
    return this;
  }

  @Override
  @NotNull
  public DeObject emptyClone(@NotNull DeModel model) {
    return new DeTable(model);
  }

  @Override
  public void copyChildrenFrom(@NotNull DeObject obj, @NotNull DeCopier copier) {
    super.copyChildrenFrom(obj, copier);

    DeTable tab = (DeTable)obj;
    // Each collection is cleared before it is refilled, so existing children are replaced rather
    // than merged.
    columns.clear();
    for (DeColumn column : tab.columns) {
      columns.add(copier.copy(column, true));
    }
    indices.clear();
    for (DeIndex index : tab.indices) {
      indices.add(copier.copy(index, true));
    }
    foreignKeys.clear();
    for (DeForeignKey foreignKey : tab.foreignKeys) {
      foreignKeys.add(copier.copy(foreignKey, true));
    }
    constraints.clear();
    for (DeConstraint constraint : tab.constraints) {
      constraints.add(copier.copy(constraint, true));
    }
    // Keys are gathered into a fresh list and installed with setKeys, and the primary key is then
    // copied and set on its own.
    List<DeTableKey> newKeys = ContainerUtil.newSmartList();
    for (DeTableKey key : tab.keys) {
      newKeys.add(copier.copy(key, true));
    }
    keys.setKeys(newKeys);
    keys.setPrimaryKey(copier.copy(tab.keys.getPrimaryKey(), true));
  }

  @Override
  @NotNull
  public JBIterable<DeObject> getChildren() {
    // Children are walked in this fixed order: columns, indices, foreign keys, constraints, then
    // keys.
    return JBIterable.<DeObject>from(columns).append(indices).append(foreignKeys).append(constraints).append(keys);
  }

  @Override
  @Nullable
  public DeObject getParent() {
    return parent;
  }

  @Override
  public boolean isAlteredIgnoringChild(@NotNull DeObject other,
                                        @NotNull Collection<? extends DeObject> children,
                                        @NotNull Collection<? extends DeObject> otherChildren) {
    DeTable table = (DeTable)other;
    Collection<Object> editedIgnore;
    // With no ignored children here, otherChildren alone is the other side's ignore set, used
    // as-is.
    if (children.isEmpty()) {
      editedIgnore = (Collection<Object>)(Collection)otherChildren;
    }
    else {
      // Otherwise the other side skips the edited counterparts of the ignored children plus
      // otherChildren, and children with no edited object add nothing.
      editedIgnore = ContainerUtil.newHashSet();
      for (DeObject child : children) {
        if (child.getEditedObject() != null) editedIgnore.add(child.getEditedObject());
      }
      editedIgnore.addAll(otherChildren);
    }
    // The checks stop at the first difference, starting with the inherited fields.
    return super.isAlteredIgnoringChild(other, children, otherChildren) ||
           isAltered(columns, table.columns, children, editedIgnore) ||
           isAltered(indices, table.indices, children, editedIgnore) ||
           isAltered(foreignKeys, table.foreignKeys, children, editedIgnore) ||
           isAltered(constraints, table.constraints, children, editedIgnore) ||
           isAltered(keys, table.keys, children, editedIgnore);
  }

  /**
   * Ignores order: it reports altered if an item's edited object is missing from b, if b holds an
   * item that nothing maps to, or if a matched item has changed.
   */
  private static boolean isAltered(@NotNull Collection<? extends DeObject> a,
                                   @NotNull Collection<? extends DeObject> b,
                                   @NotNull Collection<? extends DeObject> ignore,
                                   @NotNull Collection<?> editedIgnore) {
    Set<DeObject> edited = ContainerUtil.newHashSet();
    for (DeObject object : a) {
      if (ignore.contains(object)) continue;
      DeObject editedObject = (DeObject)object.getEditedObject();
      if (!b.contains(editedObject)) return true;
      edited.add(editedObject);
    }
    for (DeObject object : b) {
      if (editedIgnore.contains(object)) continue;
      if (!edited.contains(object)) return true;
    }
    for (DeObject object : a) {
      if (ignore.contains(object)) continue;
      // The first loop already found this edited object in b, so it is asserted non-null here.
      if (object.isAltered((DeObject)ObjectUtils.assertNotNull(object.getEditedObject()))) return true;
    }
    return false;
  }

  /**
   * Two nulls match and a single null does not; otherwise b must be a's edited object by identity,
   * and a must be unaltered from it.
   */
  private static boolean isAltered(@Nullable DeObject a, @Nullable DeObject b) {
    if (a == null || b == null) return a != b;
    return a.getEditedObject() != b || a.isAltered((DeObject)a.getEditedObject());
  }

  private static boolean isAltered(@NotNull List<? extends DeObject> a,
                                   @NotNull List<? extends DeObject> b,
                                   @NotNull Collection<? extends DeObject> ignore,
                                   @NotNull Collection<?> editedIgnore) {
    int i = 0, j = 0;
    while (i < a.size() && j < b.size()) {
      boolean skip = false;
      // When both sides hold an ignored item, both cursors advance in the same pass.
      if (ignore.contains(a.get(i))) {
        i++;
        skip = true;
      }
      if (editedIgnore.contains(b.get(j))) {
        j++;
        skip = true;
      }
      if (skip) continue;
      if (isAltered(a.get(i), b.get(j))) return true;
      i++;
      j++;
    }
    while (i < a.size() && ignore.contains(a.get(i))) i++;
    while (j < b.size() && editedIgnore.contains(b.get(j))) j++;
    // Leftover non-ignored items mean the counts differ. For a = [c1, c2] and b = [e1, x, e2] with
    // x ignored, c1 meets e1, x is skipped and c2 meets e2, so both cursors end at their list
    // sizes.
    return i != a.size() || j != b.size();
  }

  @Override
  @NotNull
  public ObjectKind getKind() {
    return ObjectKind.TABLE;
  }

  public void removeChild(@NotNull DeObject child) {
    // The type checks are independent rather than else-if, so an object matching several types is
    // removed from each matching collection.
    if (child instanceof DeColumn) {
      columns.remove(child);
    }
    if (child instanceof DeIndex) {
      indices.remove(child);
    }
    if (child instanceof DeForeignKey) {
      foreignKeys.remove(child);
    }
    if (child instanceof DeConstraint) {
      constraints.remove(child);
    }
    if (child instanceof DeTableKey) {
      keys.remove(child);
    }
  }
}
