package com.intellij.database.schemaEditor.model;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.openapi.util.Comparing;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An object of the schema editor's model: a new object, or an editable copy of an object it edits (the edited object: an
 * element of the database's model, or the editor object it was copied from). Comparing a copy with the object it edits tells
 * whether (and what) the user altered.
 */
public abstract class DeObject implements DasObject {
  public final @NotNull DeModel model;
  /**
   * Never null; an object built from the model alone has the empty name until copyFrom or a caller
   * sets one.
   */
  public @NotNull String name = "";
  public @Nullable String comment;
  /**
   * A BasicElement, a DeObject, or null for a new object; everything deciding whether the user
   * altered something compares against it.
   */
  private @Nullable Object myEditedObject;

  protected DeObject(@NotNull DeModel model) {
    this.model = model;
  }

  protected DeObject(@NotNull String name, @NotNull DeModel model) {
    this(model);
    this.name = name;
  }

  /**
   * The object this one edits (a database model element or an editor object); null for a new object.
   */
  public @Nullable Object getEditedObject() {
    return myEditedObject;
  }

  public void setEditedObject(@Nullable Object editedObject) {
    myEditedObject = editedObject;
  }

  /**
   * Whether this object edits another one (it exists in the database or in the editor's model already).
   */
  public boolean hasEdited() {
    return myEditedObject != null;
  }

  public @Nullable DeObject getEditedDeObject() {
    return ObjectUtils.tryCast(myEditedObject, DeObject.class);
  }

  /**
   * The database model element at the end of the chain of edited objects.
   */
  public @Nullable BasicElement getEditedBasic() {
    DeObject de = getEditedDeObject();
    // Follows editor objects down to the first object that is not one; if any editor object on the
    // chain is new, the result is null.
    return de != null ? de.getEditedBasic() : ObjectUtils.tryCast(myEditedObject, BasicElement.class);
  }

  /**
   * The database model element this object stands for (the end of its chain of edited objects).
   */
  public @Nullable BasicElement unwrap() {
    return getEditedBasic();
  }

  /**
   * The kind of the edited object, else the given one.
   */
  protected @NotNull ObjectKind getPrevKind(@NotNull ObjectKind def) {
    // A new object, or one editing something other than a DasObject, gets the caller's default
    // kind.
    return myEditedObject instanceof DasObject ? ((DasObject)myEditedObject).getKind() : def;
  }

  public abstract @NotNull DeObject emptyClone(@NotNull DeModel model);

  public abstract @Nullable DeObject getParent();

  public @NotNull JBIterable<DeObject> getChildren() {
    return JBIterable.empty();
  }

  /**
   * Adds the object as a child of this one as it is (not copied); only objects that hold others (namespaces) take children.
   */
  public void addLightChild(@NotNull DeObject child) {
    // Leaf objects keep this default, so adding a child to them fails with both kinds in the
    // message.
    throw new UnsupportedOperationException(getKind() + " holds no " + child.getKind());
  }

  /**
   * Makes this object a copy of the given one, which it then edits; the objects it refers to are taken through the copier.
   */
  public @NotNull DeObject copyFrom(@NotNull DeObject obj, boolean withChildren, @NotNull DeCopier copier) {
    name = obj.name;
    comment = obj.comment;
    // The copy edits its source, so isAltered against the source later reports what the user
    // changed.
    myEditedObject = obj;
    // Children come last, after the name, comment and edited object are set.
    if (withChildren) copyChildrenFrom(obj, copier);
    return this;
  }

  public void copyChildrenFrom(@NotNull DeObject obj, @NotNull DeCopier copier) {
  }

  /**
   * Whether this object differs from the other (the object it edits), children included.
   */
  public boolean isAltered(@NotNull DeObject other) {
    return isAlteredIgnoringChild(other, Collections.emptyList(), Collections.emptyList());
  }

  /**
   * Whether this object differs from the other, leaving out the given children of this one and of the other.
   */
  public boolean isAlteredIgnoringChild(@NotNull DeObject other,
                                        @NotNull Collection<? extends DeObject> children,
                                        @NotNull Collection<? extends DeObject> otherChildren) {
    // Only name and comment here; subclasses add their own fields and call this. A null comment
    // matches only a null one.
    return !name.equals(other.name) || !Comparing.equal(comment, other.comment);
  }

  /**
   * Whether a does not stand for b: one of them is null, or a does not edit b.
   */
  protected static boolean isObjectIdentityAltered(@Nullable DeObject a, @Nullable DeObject b) {
    // Two nulls match; a null against an object counts as altered.
    if (a == null || b == null) return a != b;
    // Identity, not equality: a stands for b only when a edits that very object.
    return a.getEditedObject() != b;
  }

  /**
   * Whether the objects of a do not stand for those of b, position by position.
   */
  protected static boolean isObjectsIdentityAltered(@NotNull Iterable<? extends DeObject> a, @NotNull Iterable<? extends DeObject> b) {
    Iterator<? extends DeObject> ia = a.iterator();
    Iterator<? extends DeObject> ib = b.iterator();
    while (ia.hasNext() && ib.hasNext()) {
      if (isObjectIdentityAltered(ia.next(), ib.next())) return true;
    }
    // Lists of different lengths differ even when the shorter is a prefix; e.g. [a, b] against [a]
    // is altered.
    return ia.hasNext() || ib.hasNext();
  }

  @Override
  public @NotNull String getName() {
    return name;
  }

  @Override
  public @Nullable String getComment() {
    return comment;
  }

  @Override
  public @Nullable DasObject getDasParent() {
    return getParent();
  }

  @Override
  public @NotNull JBIterable<DeObject> getDasChildren(@Nullable ObjectKind kind) {
    // A null kind gives all children.
    return kind == null ? getChildren() : getChildren().filter(o -> o.getKind() == kind);
  }

  @Override
  public String toString() {
    return getKind() + " " + name;
  }
}
