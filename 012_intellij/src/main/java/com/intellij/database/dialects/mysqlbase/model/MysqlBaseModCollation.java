/*
 * Mutable collation held directly under the model root: its parent is the root, so getRoot returns
 * getParent, and setters cover comment, charset and the default-for-charset flag.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseModCollation extends MysqlBaseCollation, BasicModNamedElement {
  @Override
  @NotNull MysqlBaseModRoot getParent();

  @Override
  default @NotNull MysqlBaseModRoot getRoot() {
    return getParent();
  }

  @Override
  @NotNull ModNamingFamily<? extends MysqlBaseModCollation> getParentFamily();

  @Override
  void setComment(@Nullable String comment);

  void setCharset(@Nullable String charset);

  /**
   * A boxed Boolean, so null is accepted alongside true and false.
   */
  void setDefaultForCharset(@Nullable Boolean defaultForCharset);
}
