/*
 * Exposes the indexing data attached to an element and, by default, searches the implicit elements
 * recorded in that data for a qualified name. Implementations only need to supply getIndexingData;
 * the lookup reads it once and returns a new filtered list.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSImplicitElementProvider extends JSElement {
  @Nullable JSElementIndexingData getIndexingData();

  @NotNull
  default List<JSImplicitElement> findElementsByQualifiedName(@NotNull String qualifiedName) {
    JSElementIndexingData indexingData = getIndexingData();
    Collection<JSImplicitElement> implicitElements = indexingData != null ? indexingData.getImplicitElements() : null;
    // Missing indexing data and a missing element collection both yield an empty list rather than
    // null.
    if (implicitElements == null) return Collections.emptyList();

    // Exact, case-sensitive match. Because equals is called on the argument, an element with a
    // null qualified name never matches, and every element sharing the name is returned.
    return ContainerUtil.filter(implicitElements, (element) -> qualifiedName.equals(element.getQualifiedName()));
  }
}
