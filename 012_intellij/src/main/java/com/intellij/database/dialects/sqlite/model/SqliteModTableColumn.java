/*
 * Declares the modifiable SQLite table column, a leaf element whose parent is a table and whose
 * schema is reached through that table. importProperties restores position, naming flags, comment,
 * data type, nullability, collation, sequence identity, default expression and the
 * on-null-conflict algorithm from a string map. Each present value is turned into its typed form
 * through PropertyConverter, and each absent key gets a fixed default.
 */
package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModTableColumn;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SqliteOnConflictAlgorithm;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SqliteModTableColumn extends SqliteTableColumn, SqliteModLikeColumn, BasicModTableColumn  {
  @NotNull
  @Override
  default SqliteModTable getTable() {
    // The column's table is its parent itself, so no lookup is involved.
    return getParent();
  }

  @NotNull
  @Override
  SqliteModTable getParent();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends SqliteModTableColumn> getParentFamily();

  @NotNull
  @Override
  default SqliteModSchema getSchema() {
    // The schema is resolved in two hops, from column to table and from table to schema, so it
    // follows whatever schema the parent table reports.
    return getTable().getSchema();
  }

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A column has no child families, so it returns Collections.emptyList, which is immutable;
    // callers must not add to it.
    return Collections.emptyList();
  }

  // Property setters and importer
  @Override void setPosition(short value);
  @Override void setComment(@Nullable String value);
  @Override void setDataType(@NotNull DataType value);
  @Override void setNotNull(boolean value);
  void setCollation(@Nullable String value);
  @Override void setSequenceIdentity(@Nullable SequenceIdentity value);
  @Override void setDefaultExpression(@Nullable String value);
  void setOnNullConflict(@Nullable SqliteOnConflictAlgorithm value);

  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String positionProp = properties.get("Position");
    String nameProp = properties.get("Name");
    String nameSurrogateProp = properties.get("NameSurrogate");
    String nameScriptedProp = properties.get("NameScripted");
    String nameQuotedProp = properties.get("NameQuoted");
    String commentProp = properties.get("Comment");
    String dataTypeProp = properties.get("DataType");
    String notNullProp = properties.get("NotNull");
    String collationProp = properties.get("Collation");
    String sequenceIdentityProp = properties.get("SequenceIdentity");
    String defaultExpressionProp = properties.get("DefaultExpression");
    String onNullConflictProp = properties.get("OnNullConflict");
    // Position defaults to 0 when the key is absent. Because the setter takes a short, positions
    // are bounded by the short range of at most 32767.
    setPosition(positionProp != null ? PropertyConverter.importShort(positionProp) : 0);
    setName(nameProp != null ? PropertyConverter.importString(nameProp) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogateProp != null ? PropertyConverter.importBoolean(nameSurrogateProp) : false);
    setNameScripted(nameScriptedProp != null ? PropertyConverter.importBoolean(nameScriptedProp) : false);
    setNameQuoted(nameQuotedProp != null ? PropertyConverter.importBoolean(nameQuotedProp) : false);
    setComment(commentProp != null ? PropertyConverter.importString(commentProp) : null);
    // An absent DataType becomes ModelConsts.NO_DATA_TYPE rather than null, which matches the
    // @NotNull on setDataType. By contrast, absent comment, collation, sequence identity, default
    // expression and on-null conflict all fall back to null.
    setDataType(dataTypeProp != null ? PropertyConverter.importDataType(dataTypeProp) : ModelConsts.NO_DATA_TYPE);
    // NotNull defaults to false, so a column imported without that key is treated as nullable.
    setNotNull(notNullProp != null ? PropertyConverter.importBoolean(notNullProp) : false);
    setCollation(collationProp != null ? PropertyConverter.importString(collationProp) : null);
    setSequenceIdentity(sequenceIdentityProp != null ? PropertyConverter.importSequenceIdentity(sequenceIdentityProp) : null);
    setDefaultExpression(defaultExpressionProp != null ? PropertyConverter.importString(defaultExpressionProp) : null);
    setOnNullConflict(onNullConflictProp != null ? PropertyConverter.importSqliteOnConflictAlgorithm(onNullConflictProp) : null);
  }
}
