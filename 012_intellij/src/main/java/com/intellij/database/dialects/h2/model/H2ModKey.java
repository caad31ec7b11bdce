/*
 * Describes an editable H2 key constraint on a table, recording its columns, whether it is
 * primary, and the name of an underlying index. The table and schema are derived from the parent,
 * and the key has no child families. importProperties copies eight string properties through
 * PropertyConverter into the setters and uses a default for each absent one.
 */
package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface H2ModKey extends H2Key,
                                  H2ModConstraint,
                                  BasicModKey {

  @Override
  @NotNull
  default H2ModTable getTable() {
    return getParent();
  }

  @Override
  @NotNull
  H2ModTable getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends H2ModKey> getParentFamily();

  @Override
  @NotNull
  default H2ModSchema getSchema() {
    return getTable().getSchema();
  }

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }


  @Override
  void setComment(@Nullable String comment);

  @Override
  void setColNames(@NotNull List<String> colNames);

  @Override
  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }

  @Override
  void setPrimary(boolean primary);

  /**
   * The underlying index is held as a nullable name string rather than as an index element.
   */
  @Override
  void setUnderlyingIndexName(@Nullable String underlyingIndexName);

  @Override
  default void importProperties(@NotNull Map<String, String> p) {
    final String name = p.get("Name");
    final String nameSurrogate = p.get("NameSurrogate");
    final String nameScripted = p.get("NameScripted");
    final String nameQuoted = p.get("NameQuoted");
    final String comment = p.get("Comment");
    final String colNames = p.get("ColNames");
    final String primary = p.get("Primary");
    final String underlyingIndexName = p.get("UnderlyingIndexName");
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    setPrimary(primary != null ? PropertyConverter.importBoolean(primary) : false);
    setUnderlyingIndexName(underlyingIndexName != null ? PropertyConverter.importString(underlyingIndexName) : null);
  }
}
