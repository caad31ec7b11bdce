package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.stubs.JSImplicitElementStructure;
import com.intellij.lang.javascript.psi.stubs.JSSymbolIndex2;
import com.intellij.psi.stubs.IndexSink;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Indexing of the implicit elements an element's indexing data holds. */
public final class JSElementIndexingDataStructureImpl {
  private JSElementIndexingDataStructureImpl() { }

  /**
   * Tells the sink (when given) the symbol key of an implicit element with a qualified name.
   *
   * @return whether the element goes into the symbol index (then completion finds it there)
   */
  public static boolean indexImplicitElement(@NotNull JSImplicitElementStructure structure, @Nullable IndexSink sink) {
    String qName = structure.getQName();
    // A null or empty qualified name is not indexed, and false is returned even when no sink is
    // given.
    if (qName == null || qName.isEmpty()) return false;
    // With no sink only the answer is computed, so callers can ask without indexing anything.
    if (sink != null) sink.occurrence(JSSymbolIndex2.KEY, qName);
    return true;
  }
}
