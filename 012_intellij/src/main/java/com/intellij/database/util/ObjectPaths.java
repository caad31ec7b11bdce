package com.intellij.database.util;

import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;

import org.jetbrains.annotations.Nullable;

/**
 * Paths of the objects of a model.
 */
public final class ObjectPaths {
  private ObjectPaths() {
  }

  /**
   * The search path that makes the namespace current (null for none).
   */
  public static @Nullable SearchPath searchPathOf(@Nullable DasNamespace namespace) {
    // Only the namespace itself becomes the path's element; its parents are not added as further
    // elements.
    ObjectPath path = of(namespace);
    return path == null ? null : SearchPath.of(path);
  }

  /**
   * The path of the object of the model (see {@link #of(DasObject)}).
   */
  public static @Nullable ObjectPath of(@Nullable DasObject object, @Nullable com.intellij.database.model.basic.BasicModel model) {
    return of(object);
  }

  /**
   * The number of names in the path (the object's and its parents').
   */
  public static int getLength(@org.jetbrains.annotations.NotNull ObjectPath path) {
    int length = 0;
    // A path without a parent has length 1, and database.schema.table has 3.
    for (ObjectPath p = path; p != null; p = p.parent) length++;
    return length;
  }

  /**
   * The path of the object from the top of its model down (its name and kind, under its parents'); null for no object
   * or the model's root.
   */
  public static @Nullable ObjectPath of(@Nullable DasObject object) {
    // The root is never part of a path, so paths of its children start with them.
    if (object == null || object.getKind() == ObjectKind.ROOT) return null;
    // Parents are resolved first so the path is built top-down; the recursion is as deep as the
    // object's nesting.
    ObjectPath parent = of(object.getDasParent());
    return parent == null ? ObjectPath.create(object.getName(), object.getKind()) : parent.append(object.getName(), object.getKind());
  }
}
