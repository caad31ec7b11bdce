/*
 * Defines the editable form of a SQLite collation, which sits directly under the model root rather
 * than under a schema or table. Its root is its parent, and it has no child element families.
 * importProperties sets the name, the three name flags and the comment from a string map,
 * converting each present value through PropertyConverter.
 */
package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SqliteModCollation extends SqliteCollation, BasicModNamedElement {
  @NotNull
  @Override
  default SqliteModRoot getRoot() {
    // The root is the parent itself, so the two accessors always return the same object.
    return getParent();
  }
  @NotNull
  @Override
  SqliteModRoot getParent();
  @NotNull
  @Override
  ModNamingFamily<? extends SqliteModCollation> getParentFamily();
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A collation owns no child elements, so the list of families is the immutable empty list.
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String value);

  @SuppressWarnings("RedundantCast")
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");

    // An absent Name becomes ModelConsts.NO_NAME, absent flags become false and an absent Comment
    // becomes null. Each setter is called every time, so earlier values are overwritten even when
    // the map omits their keys.
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : (String)null);
  }
}
