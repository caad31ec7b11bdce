package com.intellij.database.schemaEditor.model;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Copies editor objects into a model, each object once: an object met again (as a child, a parent, a referenced column or
 * table) gives the same copy, so the copies refer to each other as the originals do.
 */
public class DeCopier {
  private final DeModel myModel;
  /**
   * Keyed by identity, so two distinct objects that compare equal still get separate copies.
   */
  private final Map<DeObject, DeObject> myCopies = new IdentityHashMap<>();
  private final Set<DeObject> myWithChildren = new HashSet<>();

  public DeCopier(@NotNull DeModel model) {
    myModel = model;
  }

  /**
   * The copy of the object (null for null); with children, its children are copied too (also when it was copied before
   * without them).
   */
  @SuppressWarnings("unchecked")
  public <T extends DeObject> @Nullable T copy(@Nullable T obj, boolean withChildren) {
    if (obj == null) return null;
    DeObject copy = myCopies.get(obj);
    if (copy == null) {
      copy = obj.emptyClone(myModel);
      // Registered before copyFrom runs, so a reference back to this object (a child's table, say)
      // gets this copy, not a new one.
      myCopies.put(obj, copy);
      if (withChildren) myWithChildren.add(obj);
      copy.copyFrom(obj, withChildren, this);
    }
    else if (withChildren && myWithChildren.add(obj)) {
      // Children are copied at most once per object; add returns false when they already were.
      copy.copyChildrenFrom(obj, this);
    }
    return (T)copy;
  }
}
