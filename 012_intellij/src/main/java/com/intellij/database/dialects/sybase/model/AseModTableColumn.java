/*
 * Defines the editable form of a table column, a leaf element that keeps a position within its
 * table. Table and schema come from walking parent links, column to table to schema.
 * importProperties sets position, name flags, comment, data type, computed and not-null flags,
 * sequence identity and default expression from a map of strings, with a default for each missing
 * key.
 */
package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModTableColumn;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AseModTableColumn extends AseTableColumn, AseModLikeColumn, BasicModTableColumn {

  @Override
  @NotNull
  default AseModTable getTable() {
    return getParent();
  }

  @Override
  @NotNull
  AseModTable getParent();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends AseModTableColumn> getParentFamily();

  /**
   * Two hops up: getTable returns the parent, and the table's getSchema returns its own parent.
   */
  @Override
  @NotNull
  default AseModSchema getSchema() {
    return getTable().getSchema();
  }

  /**
   * Columns own no child elements, so an empty immutable list is returned and generic traversal
   * stops at a column.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  // Property management

  @Override
  void setPosition(short arg);

  @Override
  void setComment(@Nullable String arg);

  /**
   * The data type must not be null, which is why import substitutes ModelConsts.NO_DATA_TYPE
   * instead of null when the key is absent.
   */
  @Override
  void setDataType(@NotNull DataType arg);

  @Override
  void setComputed(boolean arg);

  @Override
  void setNotNull(boolean arg);

  @Override
  void setSequenceIdentity(@Nullable SequenceIdentity arg);

  @Override
  void setDefaultExpression(@Nullable String arg);

  /**
   * Absent keys give position 0, name ModelConsts.NO_NAME and data type ModelConsts.NO_DATA_TYPE.
   * The five boolean flags (three name flags, Computed and NotNull) become false, and comment,
   * sequence identity and default expression become null.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> args) {
    String positionValue = args.get("Position");
    String nameValue = args.get("Name");
    String nameSurrogateValue = args.get("NameSurrogate");
    String nameScriptedValue = args.get("NameScripted");
    String nameQuotedValue = args.get("NameQuoted");
    String commentValue = args.get("Comment");
    String dataTypeValue = args.get("DataType");
    String computedValue = args.get("Computed");
    String notNullValue = args.get("NotNull");
    String sequenceIdentityValue = args.get("SequenceIdentity");
    String defaultExpressionValue = args.get("DefaultExpression");

    setPosition(positionValue != null ? PropertyConverter.importShort(positionValue) : 0);
    setName(nameValue != null ? PropertyConverter.importString(nameValue) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogateValue != null ? PropertyConverter.importBoolean(nameSurrogateValue) : false);
    setNameScripted(nameScriptedValue != null ? PropertyConverter.importBoolean(nameScriptedValue) : false);
    setNameQuoted(nameQuotedValue != null ? PropertyConverter.importBoolean(nameQuotedValue) : false);
    setComment(commentValue != null ? PropertyConverter.importString(commentValue) : null);
    setDataType(dataTypeValue != null ? PropertyConverter.importDataType(dataTypeValue) : ModelConsts.NO_DATA_TYPE);
    setComputed(computedValue != null ? PropertyConverter.importBoolean(computedValue) : false);
    setNotNull(notNullValue != null ? PropertyConverter.importBoolean(notNullValue) : false);
    // With no SequenceIdentity key the setter receives null, which replaces any identity the
    // column held before.
    setSequenceIdentity(sequenceIdentityValue != null ? PropertyConverter.importSequenceIdentity(sequenceIdentityValue) : null);
    setDefaultExpression(defaultExpressionValue != null ? PropertyConverter.importString(defaultExpressionValue) : null);
  }

}
