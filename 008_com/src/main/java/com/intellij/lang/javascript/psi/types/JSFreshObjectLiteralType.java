package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;

/**
 * The type of an object literal where it is written, before it is assigned anywhere (excess properties are an error
 * only then): without that freshness it is a plain record type.
 */
public interface JSFreshObjectLiteralType extends JSType {
  /**
   * The same type as a plain record, no longer fresh.
   */
  @NotNull
  JSType removeFreshness();

  /** The names of the literal's properties. */
  @NotNull
  default java.util.Set<String> getPropertyNames() {
    // Names come from the record form.
    return asRecordType().getPropertyNames();
  }
}
