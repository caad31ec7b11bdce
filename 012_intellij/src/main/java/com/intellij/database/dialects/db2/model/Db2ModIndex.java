/*
 * Mutable DB2 index model element whose parent is a table; the schema is reached through that
 * table. Setters for comment, column names, reverse column names, uniqueness and schema name back
 * importProperties. importProperties reads a string property map, converts each present value with
 * PropertyConverter and calls every setter with either that value or a default. The index exposes
 * no child families.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2ModIndex extends Db2Index, BasicModNamedElement, BasicModIndex {


  /**
   * An index's parent is its table, so table and parent are the same object; getSchema relies on
   * this to reach the schema in two hops.
   */
  @NotNull
  @Override
  default Db2ModTable getTable() {
    return getParent();
  }

  @NotNull
  @Override
  Db2ModTable getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends Db2ModIndex> getParentFamily();

  @NotNull
  @Override
  default Db2ModSchema getSchema() {
    return getTable().getSchema();
  }

  /**
   * Empty: an index has no child families to expose.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setColNames(@NotNull List<String> colNames);

  /**
   * This varargs form wraps the arguments with Arrays.asList and passes them to the list setter,
   * so setColNames("A", "B") becomes [A, B], and no arguments gives an empty list.
   */
  @Override
  default void setColNames(String... colNames) {
    setColNames(Arrays.asList(colNames));
  }

  @Override
  void setReverseColNames(@NotNull Set<String> reverseColNames);

  @Override
  void setUnique(boolean unique);

  void setSchemaName(@Nullable String schemaName);

  /**
   * Every setter is called even when its key is absent. Importing a map that holds only "Name"
   * therefore resets the comment and schema name to null, the column list and reverse set to
   * empty, and Unique to false, rather than keeping earlier values.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String Name = _properties.get("Name");
    String NameSurrogate = _properties.get("NameSurrogate");
    String NameScripted = _properties.get("NameScripted");
    String NameQuoted = _properties.get("NameQuoted");
    String Comment = _properties.get("Comment");
    String ColNames = _properties.get("ColNames");
    String ReverseColNames = _properties.get("ReverseColNames");
    String Unique = _properties.get("Unique");
    String SchemaName = _properties.get("SchemaName");

    setName(Name != null ? PropertyConverter.importString(Name)                : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate)         : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted)          : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted)             : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment)            : null);
    setColNames(ColNames != null ? PropertyConverter.importListOfString(ColNames) : Collections.emptyList());
    setReverseColNames(ReverseColNames != null ? PropertyConverter.importSetOfString(ReverseColNames) : Collections.emptySet());
    setUnique(Unique != null ? PropertyConverter.importBoolean(Unique)             : false);
    setSchemaName(SchemaName != null ? PropertyConverter.importString(SchemaName)         : null);
  }

}
