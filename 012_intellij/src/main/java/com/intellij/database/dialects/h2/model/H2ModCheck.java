/*
 * Describes an editable check constraint in the H2 model: it lives under a table, reaches its
 * schema through that table, and owns no child families. The setters without a body are left to an
 * implementing class. importProperties drives them from a string map, converting each present
 * value with PropertyConverter and using a fixed default for each absent key.
 */
package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModCheck;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface H2ModCheck extends H2Check,
                                    H2ModConstraint,
                                    BasicModCheck {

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
  ModNamingFamily<? extends H2ModCheck> getParentFamily();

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
  void setPredicate(@Nullable String predicate);

  @Override
  default void importProperties(@NotNull Map<String, String> p) {
    final String name = p.get("Name");
    final String nameSurrogate = p.get("NameSurrogate");
    final String nameScripted = p.get("NameScripted");
    final String nameQuoted = p.get("NameQuoted");
    final String comment = p.get("Comment");
    final String colNames = p.get("ColNames");
    final String predicate = p.get("Predicate");
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    setPredicate(predicate != null ? PropertyConverter.importString(predicate) : null);
  }
}
