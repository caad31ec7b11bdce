/*
 * Models an editable Hive index that belongs to a table and reaches its schema through that table.
 * It holds ordered column names, a set of reversed columns, a uniqueness flag, a type string and
 * the name of its index table. HiveMixinTable compares that index table name against table names
 * to mark a table as a surrogate. importProperties rebuilds all of these values from a string map
 * and replaces each absent entry with a default.
 */
package com.intellij.database.dialects.hive.model;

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

public interface HiveModIndex extends HiveIndex, BasicModNamedElement, BasicModIndex {
  @NotNull
  @Override
  default HiveModTable getTable() {
    // Returns the same object as getParent, typed as the owning table.
    return getParent();
  }

  @NotNull
  @Override
  HiveModTable getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends HiveModIndex> getParentFamily();

  @NotNull
  @Override
  default HiveModSchema getSchema() {
    // The schema is not stored here; it is looked up through the owning table on every call.
    return getTable().getSchema();
  }

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Indices own no child families.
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

  /**
   * Reversed columns are held in a Set, so unlike the column list they have no order and no
   * duplicates.
   */
  @Override
  void setReverseColNames(@NotNull Set<String> reverseColNames);

  @Override
  void setUnique(boolean unique);

  void setType(@Nullable String type);

  /**
   * HiveMixinTable matches this name, so setting it to the name of a table in the same schema
   * makes that table report itself as a surrogate.
   */
  void setIndexTableName(@Nullable String indexTableName);
  
  
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String indexName = _properties.get("Name");
    String indexNameSurrogate = _properties.get("NameSurrogate");
    String indexNameScripted = _properties.get("NameScripted");
    String indexNameQuoted = _properties.get("NameQuoted");
    String indexComment = _properties.get("Comment");
    String indexColNames = _properties.get("ColNames");
    String indexReverseColNames = _properties.get("ReverseColNames");
    String indexUnique = _properties.get("Unique");
    String indexType = _properties.get("Type");
    String indexTableName = _properties.get("IndexTableName");

    setName(indexName == null ? ModelConsts.NO_NAME : PropertyConverter.importString(indexName));
    setNameSurrogate(indexNameSurrogate == null ? false : PropertyConverter.importBoolean(indexNameSurrogate));
    setNameScripted(indexNameScripted == null ? false : PropertyConverter.importBoolean(indexNameScripted));
    setNameQuoted(indexNameQuoted == null ? false : PropertyConverter.importBoolean(indexNameQuoted));
    setComment(indexComment == null ? null : PropertyConverter.importString(indexComment));
    // Absent column data becomes an empty list here and an empty set on the next line, never null,
    // as the @NotNull setters require.
    setColNames(indexColNames == null ? Collections.emptyList() : PropertyConverter.importListOfString(indexColNames));
    setReverseColNames(indexReverseColNames == null ? Collections.emptySet() : PropertyConverter.importSetOfString(indexReverseColNames));
    setUnique(indexUnique == null ? false : PropertyConverter.importBoolean(indexUnique));
    setType(indexType == null ? null : PropertyConverter.importString(indexType));
    // Type and index table name stay null when absent; a null index table name never equals a
    // table name in the surrogate check.
    setIndexTableName(indexTableName == null ? null : PropertyConverter.importString(indexTableName));
  }
  
}
