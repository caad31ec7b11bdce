package com.intellij.database.model.families;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicNode;
import com.intellij.openapi.util.Condition;
import com.intellij.util.containers.JBIterable;

import java.util.List;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The children of one kind of an element, in their order.
 */
public interface Family<E extends BasicElement> extends Iterable<E>, BasicNode {
  /**
   * The kind's code doubles as this family's display name.
   */
  @NotNull ObjectKind getKind();

  int size();

  default boolean isEmpty() {
    return size() == 0;
  }

  default boolean hasChildren() {
    return !isEmpty();
  }

  /**
   * The index of the element in this family, or -1.
   */
  int indexOf(@Nullable Object element);

  /**
   * Relies on indexOf returning -1, never another negative value, for an absent element.
   */
  default boolean contains(@Nullable Object element) {
    return indexOf(element) >= 0;
  }

  @NotNull List<E> toList();

  default @NotNull JBIterable<E> jbi() {
    return JBIterable.from(this);
  }

  /**
   * A family is its own list of child nodes, so a tree walk reaches its elements with no wrapper.
   */
  @Override
  default @NotNull Iterable<? extends BasicNode> getChildNodes() {
    return this;
  }

  @Override
  default @NotNull String getDisplayName() {
    return getKind().code();
  }

  /**
   * The first element the condition accepts, or null.
   */
  default @Nullable E find(@NotNull Condition<? super E> condition) {
    // Walks in family order, so with duplicates the earlier element wins.
    for (E e : this) {
      if (condition.value(e)) return e;
    }
    return null;
  }

  /**
   * Whether the condition accepts an element.
   */
  default boolean has(@NotNull Condition<? super E> condition) {
    return find(condition) != null;
  }

  default @NotNull Stream<E> stream() {
    // A sequential stream over the Iterable spliterator; it is never split for parallel work.
    return StreamSupport.stream(spliterator(), false);
  }
}
