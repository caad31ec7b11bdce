/*
 * Represents a container object of a given kind that holds child objects and an optional parent
 * namespace. Copying is split in two: copyFrom takes the kind and the parent, while
 * copyChildrenFrom copies each child through the DeCopier.
 */
package com.intellij.database.schemaEditor.model;

import com.intellij.database.model.ObjectKind;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeNamespace extends DeObject {
  /**
   * Stays NONE when built through the protected constructor, until copyFrom assigns a kind.
   */
  @NotNull public ObjectKind kind = ObjectKind.NONE;
  /**
   * Unordered hash set, so getChildren yields children in no fixed order.
   */
  public final Set<DeObject> children = ContainerUtil.newHashSet();
  @Nullable public DeNamespace parent;

  protected DeNamespace(@NotNull DeModel model) {
    super(model);
  }

  @Override
  public void copyChildrenFrom(@NotNull DeObject obj, @NotNull DeCopier copier) {
    super.copyChildrenFrom(obj, copier);
    DeNamespace namespace = (DeNamespace)obj;
    children.clear();
    for (DeObject child : namespace.children) {
      // Children are copied with true as the second argument, unlike the parent and index columns,
      // which use false.
      children.add(copier.copy(child, true));
    }
  }

  @Override
  @NotNull
  public DeObject copyFrom(@NotNull DeObject obj, boolean withChildren, @NotNull DeCopier copier) {
    super.copyFrom(obj, withChildren, copier);
    DeNamespace namespace = (DeNamespace)obj;
    parent = copier.copy(namespace.parent, false);
    kind = namespace.kind;
    return this;
  }

  @Override
  @NotNull
  public DeObject emptyClone(@NotNull DeModel model) {
    return new DeNamespace(model);
  }

  public DeNamespace(@NotNull String name, @NotNull ObjectKind kind, @NotNull DeModel model) {
    super(name, model);
    this.kind = kind;
  }

  @Override
  @NotNull
  public JBIterable<DeObject> getChildren() {
    return JBIterable.from(children);
  }

  @Override
  public void addLightChild(@NotNull DeObject child) {
    children.add(child);
    // Only namespace children get a parent back-link; other children are just stored.
    if (child instanceof DeNamespace) ((DeNamespace)child).parent = this;
  }

  @Override
  @Nullable
  public DeObject getParent() {
    return parent;
  }

  @Override
  @NotNull
  public ObjectKind getKind() {
    return kind;
  }
}
