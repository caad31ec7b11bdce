/*
 * Describes a modifiable collation held directly under the MariaDB model root, so getRoot is
 * simply the parent and there is no schema step. importProperties sets the name flags, comment,
 * charset and default-for-charset flag from a string map in one pass.
 */
package com.intellij.database.dialects.maria.model;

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

public interface MariaModCollation extends MariaCollation, MysqlBaseModCollation {
  @NotNull
  @Override default MariaModRoot getRoot() {
    return getParent();
  }

  @NotNull
  @Override MariaModRoot getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends MariaModCollation> getParentFamily();

  @NotNull
  @Override default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.<ModFamily<? extends BasicModElement>>emptyList();
  }


  @Override
  void setComment(@Nullable String value);

  @Override
  void setCharset(@Nullable String value);

  /**
   * Boxed Boolean, so the flag can be unknown (null) as well as true or false.
   */
  @Override
  void setDefaultForCharset(@Nullable Boolean value);


  /**
   * Each setter runs on every import, so keys missing from the map reset their properties instead
   * of keeping earlier values.
   */
  @Override default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String charset = _properties.get("Charset");
    String defaultForCharset = _properties.get("DefaultForCharset");

    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setCharset(charset != null ? PropertyConverter.importString(charset) : null);
    // Unlike the name flags, which fall back to false, a missing DefaultForCharset stays null; for
    // example a map holding only Name gives that name, NameQuoted false and DefaultForCharset
    // null.
    setDefaultForCharset(defaultForCharset != null ? PropertyConverter.importBoolean(defaultForCharset) : null);
  }
}
