/*
 * Models a collation as a named leaf under the root: getRoot forwards to the implementer-supplied
 * getParent, and the other defaults report nothing, with kind fixed to COLLATION and null for
 * parent family, comment, charset and the default-for-charset flag.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.families.NamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseCollation extends BasicNamedElement, BasicLeaf {
  @Override
  default @NotNull ObjectKind getKind() {
    return ObjectKind.COLLATION;
  }

  default @Nullable MysqlBaseRoot getRoot() {
    return this.getParent();
  }

  @Override
  @Nullable MysqlBaseRoot getParent();

  @Override
  default @Nullable NamingFamily<@NotNull ? extends MysqlBaseCollation> getParentFamily() {
    return null;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }

  default @Nullable String getCharset() {
    return null;
  }

  /**
   * A boxed Boolean, so null can stand apart from false.
   */
  default @Nullable Boolean getDefaultForCharset() {
    return null;
  }
}
