/*
 * Mutable HSQL model view of a check constraint on a table: it resolves its table and schema
 * through the parent chain and exposes setters for comment, column names and predicate.
 * importProperties reloads all of these from a string map. Each of its seven keys is converted
 * when present and replaced by a default otherwise, so a second import overwrites every earlier
 * value.
 */
package com.intellij.database.dialects.hsql.model;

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

public interface HsqlModCheck extends HsqlCheck,
  HsqlModConstraint,
  BasicModCheck
{
  @Override
  default @NotNull HsqlModTable getTable() {
    return getParent();
  }

  @Override
  @NotNull HsqlModTable getParent();

  @Override
  @NotNull ModNamingFamily<? extends HsqlModCheck> getParentFamily();

  @Override
  default @NotNull HsqlModSchema getSchema() {
    // The schema comes from the owning table, so a check always reports the same schema as its
    // table.
    return getTable().getSchema();
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setColNames(@NotNull List<String> colNames);

  /**
   * Wraps the array with Arrays.asList and delegates to the List setter, so implementations handle
   * only the List form; setColNames("A", "B") passes the list [A, B].
   */
  @Override
  default void setColNames(String... colNames) { setColNames(Arrays.asList(colNames)); }

  @Override
  void setPredicate(@Nullable String predicate);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String colNames = _properties.get("ColNames");
    String predicate = _properties.get("Predicate");
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // An absent ColNames key yields an empty list rather than null, matching the @NotNull contract
    // of setColNames; an absent Predicate resets the predicate to null.
    setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
    setPredicate(predicate != null ? PropertyConverter.importString(predicate) : null);
  }
}
