/*
 * Mutable view of an operator that belongs directly to a GPlum schema. Its schema is its parent,
 * and it has no child families. importProperties loads it from a string property map: all keys are
 * read first, then each setter is called once with the converted value or, for an absent key, a
 * fixed default. Because every setter runs, importing a partial map resets the missing properties
 * instead of keeping their old values.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModOperator;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PgOperatorKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GPlumModOperator extends GPlumOperator, PgGPlumBaseModOperator {
  /**
   * An operator's parent is the schema itself, so no walk through other elements is needed.
   */
  @NotNull
  @Override
  default GPlumModSchema getSchema() {
    return getParent();
  }

  @NotNull
  @Override
  GPlumModSchema getParent();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModOperator> getParentFamily();

  /**
   * Always empty, because operators hold no child families.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setOwner(@Nullable String owner);

  @Override
  void setFaceless(boolean faceless);

  @Override
  void setStateNumber(long stateNumber);

  @Override
  void setOperatorKind(@NotNull PgOperatorKind operatorKind);

  @Override
  void setCallRoutineName(@Nullable String callRoutineName);

  @Override
  void setLeftType(@NotNull DataType leftType);

  @Override
  void setRightType(@NotNull DataType rightType);

  @Override
  void setResultType(@NotNull DataType resultType);

  @SuppressWarnings("DuplicatedCode")
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String objectId = _properties.get("ObjectId");
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String owner = _properties.get("Owner");
    String faceless = _properties.get("Faceless");
    String stateNumber = _properties.get("StateNumber");
    String operatorKind = _properties.get("OperatorKind");
    String callRoutineName = _properties.get("CallRoutineName");
    String leftType = _properties.get("LeftType");
    String rightType = _properties.get("RightType");
    String resultType = _properties.get("ResultType");
    // An absent ObjectId becomes Long.MIN_VALUE rather than the 0L used for StateNumber, so a
    // missing id is not read as id 0.
    setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setOwner(owner != null ? PropertyConverter.importString(owner) : null);
    setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
    setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
    // Without an OperatorKind key the kind is PgOperatorKind.UNKNOWN, because setOperatorKind
    // takes a @NotNull value.
    setOperatorKind(operatorKind != null ? PropertyConverter.importPgOperatorKind(operatorKind) : PgOperatorKind.UNKNOWN);
    setCallRoutineName(callRoutineName != null ? PropertyConverter.importString(callRoutineName) : null);
    // Left, right and result types each fall back to ModelConsts.NO_DATA_TYPE independently. A map
    // that gives only RightType therefore leaves the left and result types at that value.
    setLeftType(leftType != null ? PropertyConverter.importDataType(leftType) : ModelConsts.NO_DATA_TYPE);
    setRightType(rightType != null ? PropertyConverter.importDataType(rightType) : ModelConsts.NO_DATA_TYPE);
    setResultType(resultType != null ? PropertyConverter.importDataType(resultType) : ModelConsts.NO_DATA_TYPE);
  }
}
