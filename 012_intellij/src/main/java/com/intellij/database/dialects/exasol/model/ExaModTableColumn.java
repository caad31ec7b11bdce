/*
 * Describes an editable column of a table in the model, including the distribution-key flag it
 * takes from BasicModDistTableColumn. The column reaches its schema through the owning table,
 * holds no child families, and restates the setters it needs. Its default importProperties reads
 * eleven named entries from a string map and calls one setter for each. Every column property is
 * therefore replaced on each call, and an absent key resets its property to zero, false, null or a
 * model placeholder.
 */
package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicModDistTableColumn;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExaModTableColumn extends ExaTableColumn, ExaModLikeColumn, BasicModDistTableColumn {

  @Override
  default @NotNull ExaModTable getTable() {
    return getParent();
  }

  @Override
  @NotNull ExaModTable getParent();

  @Override
  @NotNull ModPositioningNamingFamily<? extends ExaModTableColumn> getParentFamily();

  @Override
  default @NotNull ExaModSchema getSchema() {
    return getTable().getSchema();
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity);

  @Override
  void setDefaultExpression(@Nullable String defaultExpression);

  @Override
  void setNotNull(boolean notNull);

  @Override
  void setDistKey(boolean distKey);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String position = _properties.get("Position");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String dataType = _properties.get("DataType");
    String sequenceIdentity = _properties.get("SequenceIdentity");
    String defaultExpression = _properties.get("DefaultExpression");
    String notNull = _properties.get("NotNull");
    String distKey = _properties.get("DistKey");
    setPosition(position != null ? PropertyConverter.importShort(position) : 0);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
    setSequenceIdentity(sequenceIdentity != null ? PropertyConverter.importSequenceIdentity(sequenceIdentity) : null);
    setDefaultExpression(defaultExpression != null ? PropertyConverter.importString(defaultExpression) : null);
    // The nullability and distribution-key flags both default to false, so a map without them
    // clears any earlier values.
    setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);
    setDistKey(distKey != null ? PropertyConverter.importBoolean(distKey) : false);
  }
}
