/*
 * Describes one node of the meta tree: an object kind, its API, modifiable-API and implementation
 * classes, its property descriptors and its child nodes. The field myParent holds either the
 * parent node or, for a root, the owning model, and getParent and getModel tell the two apart by
 * type. The constructor links its children to itself, and BasicMetaModel later links the root
 * through setModel, after which getModel can climb to the model. newDataObject builds a modifiable
 * element of this kind by reflection.
 */
package com.intellij.database.model.meta;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.util.ExceptionUtil;
import com.intellij.util.ObjectUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BasicMetaObject {
  private static final BasicMetaObject[] EMPTY_ARRAY = new BasicMetaObject[0];
  private static final BasicMetaProperty[] EMPTY_PROPS_ARRAY = new BasicMetaProperty[0];
  public final ObjectKind kind;
  public final Class<? extends BasicElement> apiClass;
  public final Class<? extends BasicModElement> modApiClass;
  public final Class<? extends BasicModElement> implClass;
  public final BasicMetaProperty[] properties;
  public final BasicMetaObject[] children;
  /**
   * Holds either a BasicMetaObject parent or, on a root, the BasicMetaModel; it is null until the
   * node is linked.
   */
  private Object myParent;

  public BasicMetaObject(ObjectKind kind,
                         Class<? extends BasicElement> apiClass,
                         Class<? extends BasicModElement> modApiClass,
                         Class<? extends BasicModElement> implClass,
                         BasicMetaProperty[] properties,
                         BasicMetaObject[] children) {
    this.kind = kind;
    this.apiClass = apiClass;
    this.modApiClass = modApiClass;
    this.implClass = implClass;
    // Null arrays are replaced with shared empty arrays, so callers can iterate without null
    // checks.
    this.properties = properties == null ? EMPTY_PROPS_ARRAY : properties;
    this.children = children == null ? EMPTY_ARRAY : children;
    for (BasicMetaObject child : this.children) {
      // With assertions on, a node reused under a second parent fails here, so each node belongs
      // to exactly one parent.
      assert child.myParent == null;
      child.myParent = this;
    }
  }

  @Nullable
  public BasicMetaObject getParent() {
    // Gives null for a root, because a root's link is the model and not a node.
    return ObjectUtils.tryCast(myParent, BasicMetaObject.class);
  }

  @Nullable
  public BasicMetaModel getModel() {
    Object o = myParent;
    while (o instanceof BasicMetaObject) o = ((BasicMetaObject)o).myParent;
    return ObjectUtils.tryCast(o, BasicMetaModel.class);
  }

  void setModel(@NotNull BasicMetaModel model) {
    assert myParent == null;
    myParent = model;
  }

  public boolean kindOf(@Nullable Class<?> clazz) {
    // Tests against modApiClass rather than apiClass; a null class gives false.
    return clazz != null && clazz.isAssignableFrom(modApiClass);
  }

  public @NotNull BasicModElement newDataObject() {
    if (kind == ObjectKind.ROOT) throw new AssertionError("Unsupported for roots");
    try {
      // implClass must declare a constructor that takes a BasicMetaObject; setAccessible lets a
      // non-public one be used.
      Constructor<? extends BasicModElement> c = implClass.getDeclaredConstructor(BasicMetaObject.class);
      c.setAccessible(true);
      return c.newInstance(this);
    }
    catch (InvocationTargetException e) {
      // Rethrows the exception raised inside the constructor rather than the reflective wrapper
      // around it.
      ExceptionUtil.rethrowAllAsUnchecked(e.getCause());
      throw new AssertionError(e);
    }
    catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  @Override
  public @NotNull String toString() {
    // Builds a dotted path up to the model. For example, a root r attached to a model, with a
    // child c, prints the child as "<display name>: r.c".
    if (myParent instanceof BasicMetaObject) {
      return myParent.toString() + "." + kind.code();
    }
    if (myParent instanceof BasicMetaModel) {
      return ((BasicMetaModel)myParent).dbms.getDisplayName() + ": " + kind.code();
    }
    return kind.code();
  }
}
