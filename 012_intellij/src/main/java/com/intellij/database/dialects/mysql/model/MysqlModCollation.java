/*
 * Mutable MySQL collation model that sits directly under the model root and has no child families.
 * importProperties restores its state from a string map. Each key that is present is converted by
 * PropertyConverter, and each key that is missing resets its property to a default: NO_NAME, false
 * or null.
 */
package com.intellij.database.dialects.mysql.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModCollation;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlModCollation extends MysqlCollation, MysqlBaseModCollation {
  @Override
  @NotNull
  default MysqlModRoot getRoot() {
    // The root is the collation's direct parent, so it is returned as is.
    return getParent();
  }

  @Override
  @NotNull
  MysqlModRoot getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends MysqlModCollation> getParentFamily();

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Collations own no children, hence the empty family list.
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setCharset(@Nullable String charset);

  @Override
  void setDefaultForCharset(@Nullable Boolean defaultForCharset);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String charset = _properties.get("Charset");
    String defaultForCharset = _properties.get("DefaultForCharset");
    // The three name flags default to false when absent, while comment and charset stay null.
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setCharset(charset != null ? PropertyConverter.importString(charset) : null);
    // DefaultForCharset is a boxed Boolean, so a missing key leaves it null rather than false,
    // unlike the primitive name flags above.
    setDefaultForCharset(defaultForCharset != null ? PropertyConverter.importBoolean(defaultForCharset) : null);
  }
}
