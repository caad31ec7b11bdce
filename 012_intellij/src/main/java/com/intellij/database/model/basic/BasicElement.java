/*
 * Defines the shared behaviour of a database model element as default methods on top of a few
 * abstract ones: getKind, getMetaObject, getModel, getFamilies, getFamilyKinds, familyOf and
 * getParent. Upward lookups such as getDatabase, getSchema and getCasingProvider recurse through
 * getParent until some element overrides them or the chain ends with null. Children are reached
 * through families, either all of them flattened or the one family for an ObjectKind. When an
 * element has no name, identity, display name and display order fall back to its position in the
 * parent family or to a fixed key.
 */
package com.intellij.database.model.basic;

import com.intellij.database.model.CasingProvider;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.families.Family;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicElement extends BasicNode, DasObject {
  @Override
  @NotNull ObjectKind getKind();

  @NotNull BasicMetaObject getMetaObject();

  @Override
  @Nullable BasicModel getModel();

  /**
   * Searches ancestors starting at the direct parent, never this element, and returns the first
   * one whose class is assignable to parentClass; if the walk ends without a match, it throws
   * IllegalArgumentException naming both classes.
   */
  @NotNull
  default <P extends BasicElement> P parent(@NotNull Class<P> parentClass) throws IllegalArgumentException {
    for (BasicElement p = getParent(); p != null; p = p.getParent()) {
      if (parentClass.isAssignableFrom(p.getClass())) {
        //noinspection unchecked
        return (P)p;
      }
      // The root is tested before this check, so it can still match, but nothing above a BasicRoot
      // is visited.
      if (p instanceof BasicRoot) break;
    }
    throw new IllegalArgumentException(String.format(
      "Class %s has no parent of class %s",
      getClass().getSimpleName(),
      parentClass.getSimpleName()
    ));
  }

  @Nullable
  default BasicDatabase getDatabase() {
    // Recurses up the parent chain; an element with no parent yields null unless some ancestor
    // overrides this method.
    final BasicElement parent = getParent();
    return parent != null ? parent.getDatabase() : null;
  }

  @Nullable
  default BasicSchema getSchema() {
    final BasicElement parent = getParent();
    return parent != null ? parent.getSchema() : null;
  }

  @Nullable
  default Family<? extends @NotNull BasicElement> getParentFamily() {
    return null;
  }

  /**
   * The position is 1-based: an indexOf result of 2 gives 3. A negative index maps to
   * Integer.MAX_VALUE, and an element with no parent family gets 0.
   */
  default int getPositionInFamily() {
    final Family<? extends BasicElement> f = getParentFamily();
    if (f != null) {
      final int index = f.indexOf(this);
      return index >= 0 ? index + 1 : Integer.MAX_VALUE;
    }
    return 0;
  }

  /**
   * Comparison keys to use as a default sort order for elements of this type.
   *
   * @see BasicElement#calculateDisplayOrder()
   */
  @NotNull
  default String getDisplayOrder() {
    return calculateDisplayOrder();
  }

  /**
   * Compute comparison keys to use as a default sort order for elements of this type.
   *
   * @see BasicElement#getDisplayOrder()
   */
  @NotNull
  default String calculateDisplayOrder() {
    String name = getName();
    return name.length() > 0 ? name : "\uffff"; // unnamed objects go to the end
  }

  @NotNull
  default String identity() {
    return identity(true);
  }

  @NotNull
  default String identity(boolean includingSurrogate) {
    // A named element is identified by its real name when includingSurrogate is true and by its
    // natural name otherwise. A null name, or an element that is not a BasicNamedElement, falls
    // back to '#' plus the family position, for example "#3".
    if (this instanceof BasicNamedElement) {
      BasicNamedElement e = (BasicNamedElement)this;
      String name = includingSurrogate ? e.getRealName() : e.getNaturalName();
      if (name != null) return name;
    }
    return '#' + Integer.toString(getPositionInFamily());
  }

  @NotNull List<? extends Family<? extends @NotNull BasicElement>> getFamilies();

  @NotNull List<@NotNull ObjectKind> getFamilyKinds();

  @Nullable Family<? extends @NotNull BasicElement> familyOf(@NotNull ObjectKind kind);

  @Nullable BasicElement getParent();

  @Override
  @Deprecated
  default @Nullable BasicElement getDasParent() {
    return getParent();
  }

  /**
   * A shortcut to an iterable which contains all families also flattened.
   * 
   * @see #getDasChildren(ObjectKind)
   */
  @NotNull
  default JBIterable<? extends @NotNull BasicElement> getChildren() {
    // The identity function lets flatten treat each family as the iterable of its own elements, so
    // the children are listed family by family in getFamilies order.
    return JBIterable.from(getFamilies()).flatten(Functions.id());
  }

  @Override
  @NotNull
  default JBIterable<? extends @NotNull BasicElement> getDasChildren(@Nullable ObjectKind kind) {
    // A null kind or ObjectKind.NONE means all children; any other kind restricts the result to
    // the single family returned by familyOf.
    return kind == null || kind == ObjectKind.NONE ? getChildren() : JBIterable.from(familyOf(kind));
  }

  default boolean hasChildren() {
    // Returns true at the first family that has children; with no families at all the result is
    // false.
    for (Family<? extends BasicElement> family : getFamilies()) {
      if (family.hasChildren()) return true;
    }
    return false;
  }

  @Nullable
  default <E extends BasicElement> E findChild(@NotNull ObjectKind kind, @NotNull String name, @NotNull Class<E> clazz) {
    // A missing family gives null. The assertion requiring a NamingFamily is only checked when
    // assertions are enabled, and the cast follows regardless.
    Family<? extends BasicElement> family = familyOf(kind);
    if (family == null) return null;
    assert family instanceof NamingFamily : "Attempted to find an element by name when the family is not naming";
    BasicElement namedElement = ((NamingFamily)family).get(name);
    // An element found by name but of another class gives null rather than a ClassCastException.
    if (namedElement != null && clazz.isAssignableFrom(namedElement.getClass())) {
      //noinspection unchecked
      return (E)namedElement;
    }
    return null;
  }

  @Nullable
  default <E extends BasicElement> E findChild(@NotNull Collection<ObjectKind> kinds, @NotNull String name, @NotNull Class<E> clazz) {
    // Kinds are tried in the collection's iteration order, and the first match wins.
    for (ObjectKind kind : kinds) {
      E result = findChild(kind, name, clazz);
      if (result != null) return result;
    }
    return null;
  }

  @NotNull
  default List<String> getPropertyNames() {
    return Collections.emptyList();
  }

  default void exportProperties(@NotNull NameValueConsumer<String> consumer) {
    // no properties
  }

  default boolean isElementSurrogate() {
    return false;
  }

  default boolean isAutoCreated() {
    // By default auto-created mirrors the surrogate flag, so overriding isElementSurrogate changes
    // both answers.
    return isElementSurrogate();
  }

  /**
   * An iterable collection of elements which the current element depends on.
   */
  @NotNull
  default Iterable<? extends BasicElement> getPredecessors() {
    return Collections.emptySet();
  }

  /**
   * Casing provider for the current element.
   * Default implementation returns this instance if it is a {@code CasingProvider},
   * otherwise asks the parent for its casing provider.
   * If there is no parent, {@code null} is returned.
   */
  @Nullable
  default CasingProvider getCasingProvider() {
    if (this instanceof CasingProvider) {
      return (CasingProvider)this;
    }
    BasicElement parent = getParent();
    return parent != null ? parent.getCasingProvider() : null;
  }

  // node
  @NotNull
  @Override
  default Iterable<? extends BasicNode> getChildNodes() {
    return getFamilies();
  }

  @Override
  @NotNull
  default String getDisplayName() {
    String name = getName();
    // The == comparison is by reference, so only the ModelConsts.NO_NAME instance itself switches
    // to the kind code plus identity form.
    return name == ModelConsts.NO_NAME ? getKind().code() + " " + identity() : name;
  }

  @Override
  @NotNull
  default String getName() {
    return ModelConsts.NO_NAME;
  }

  @Nullable
  default String getNaturalName() {
    return null;
  }

  @Nullable
  default String getRealName() {
    return null;
  }

  @Nullable
  @Override
  default String getComment() {
    return null;
  }

  default boolean isOutdated() {
    return false;
  }
}
