package com.intellij.sql.dialects.redshift.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.impl.SqlTypeElementImpl;

import org.jetbrains.annotations.NotNull;

/**
 * A nested STRUCT&lt;name: type, ...&gt; type of Redshift's external tables.
 */
public class RsStructTypeElement extends SqlTypeElementImpl {
  /**
   * Only the element type is taken; otherwise a common type element.
   */
  public RsStructTypeElement(@NotNull IElementType type) {
    super(type);
  }
}
