/*
 * Declares the editable form of a column owned by a generic table. The parent and parent family
 * are narrowed to modifiable types, and the schema is found by going through the owning table. It
 * adds setters for position, comment, data type, nullability, sequence identity and default
 * expression. The column is a leaf, so it reports no child families. importProperties fills each
 * of those properties and the name fields from a string map.
 */
package com.intellij.database.dialects.generic.model;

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

public interface GenericModTableColumn extends GenericTableColumn, GenericModLikeColumn, BasicModTableColumn {
  @Override
  default @NotNull GenericModTable getTable() {
    return getParent();
  }

  @Override
  @NotNull GenericModTable getParent();

  @Override
  @NotNull ModPositioningNamingFamily<? extends GenericModTableColumn> getParentFamily();

  @Override
  default @NotNull GenericModSchema getSchema() {
    // Takes two hops: from the column to its parent table, then through the table's getSchema,
    // which by default returns that table's parent.
    return getTable().getSchema();
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Empty and immutable, because a column holds no nested families, so a walk over the model
    // stops here.
    return Collections.emptyList();
  }

  @Override
  void setPosition(short value);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setNotNull(boolean value);

  @Override
  void setSequenceIdentity(@Nullable SequenceIdentity value);

  @Override
  void setDefaultExpression(@Nullable String value);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String position = _properties.get("Position");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String dataType = _properties.get("DataType");
    String notNull = _properties.get("NotNull");
    String sequenceIdentity = _properties.get("SequenceIdentity");
    String defaultExpression = _properties.get("DefaultExpression");

    // The literal 0 is an int constant that fits in a short, so the conditional has type short and
    // needs no cast. A column imported without Position gets position 0.
    setPosition(position != null ? PropertyConverter.importShort(position) : 0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // setDataType is @NotNull, so a missing value falls back to ModelConsts.NO_DATA_TYPE.
    // SequenceIdentity and DefaultExpression have setters that accept null, so they are cleared to
    // null when absent.
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
    setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);
    setSequenceIdentity(sequenceIdentity != null ? PropertyConverter.importSequenceIdentity(sequenceIdentity) : null);
    setDefaultExpression(defaultExpression != null ? PropertyConverter.importString(defaultExpression) : null);
  }
}
