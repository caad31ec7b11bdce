package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

/**
 * A type with marks on it: the nullability a JSDoc comment wrote ("?T", "!T") or that type guards inferred along the
 * control flow (known null, known not undefined, possibly null, ...).
 */
public interface JSDecoratedType extends JSWrapperType {
  /**
   * JSDOC_ marks come from a written comment; INFERRED_ marks come from control flow.
   */
  enum TypeDecoration {
    JSDOC_NULLABLE, JSDOC_NOTNULL,
    INFERRED_NULL, INFERRED_UNDEFINED, INFERRED_NULL_OR_UNDEFINED,
    INFERRED_NOTNULL, INFERRED_NOTUNDEFINED,
    INFERRED_POSSIBLY_NULL, INFERRED_POSSIBLY_UNDEFINED, INFERRED_POSSIBLY_NULL_OR_UNDEFINED,
    INFERRED_PRIMITIVE
  }

  /**
   * Never null; a type may carry several marks.
   */
  @NotNull
  Set<TypeDecoration> getDecorations();
}
