package com.intellij.database.dialects.redshift.model;

import com.intellij.database.dialects.postgresbase.model.PgBaseModSchema;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable RsSchema.
 */
public interface RsModSchema extends RsSchema, PgBaseModSchema, BasicModSchema, BasicModNamedElement, BasicModIdentifiedElement {
  /**
   * Narrows the parent to the modifiable database, so a modifiable schema is always reached from a
   * modifiable database.
   */
  @Override
  @NotNull RsModDatabase getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends RsModSchema> getParentFamily();

  @Override
  default @NotNull RsModDatabase getDatabase() {
    return getParent();
  }

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends RsModDefType> getDefTypes();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends RsModTable> getTables();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends RsModView> getViews();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends RsModRoutine> getRoutines();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends RsModAggregate> getAggregates();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends RsModOperator> getOperators();

  /**
   * Returns the same six families in the same order as RsSchema.getFamilyKinds, so positions pair
   * with OBJECT_TYPE, TABLE, VIEW, ROUTINE, AGGREGATE and OPERATOR. Keep both lists aligned when
   * adding a family.
   */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getDefTypes(), getTables(), getViews(), getRoutines(), getAggregates(), getOperators());
  }

  void setComment(@Nullable String comment);

  void setCurrent(boolean current);

  void setFaceless(boolean faceless);

  void setIntrospectionStateNumber(long introspectionStateNumber);

  void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp);

  void setObjectId(long objectId);

  void setOwner(@Nullable String owner);

  void setStateNumber(long stateNumber);

  void setVisible(boolean visible);

  /**
   * Every setter runs even when its key is absent. A missing key therefore resets the field to the
   * same default that the RsSchema getter returns and that export skips, rather than keeping the
   * old value. A map produced by exportProperties restores the schema.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _comment = properties.get("Comment");
    String _current = properties.get("Current");
    String _faceless = properties.get("Faceless");
    String _introspectionStateNumber = properties.get("IntrospectionStateNumber");
    String _introspectionTimestamp = properties.get("IntrospectionTimestamp");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _objectId = properties.get("ObjectId");
    String _owner = properties.get("Owner");
    String _stateNumber = properties.get("StateNumber");
    String _visible = properties.get("Visible");
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setCurrent(_current != null ? PropertyConverter.importBoolean(_current) : false);
    setFaceless(_faceless != null ? PropertyConverter.importBoolean(_faceless) : false);
    setIntrospectionStateNumber(_introspectionStateNumber != null ? PropertyConverter.importLong(_introspectionStateNumber) : 0L);
    setIntrospectionTimestamp(_introspectionTimestamp != null ? PropertyConverter.importDate(_introspectionTimestamp) : null);
    // NO_NAME is the value that export skips, and export compares it by identity.
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    // Long.MIN_VALUE is the unset object id. It matches the value that export leaves out.
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
    setOwner(_owner != null ? PropertyConverter.importString(_owner) : null);
    setStateNumber(_stateNumber != null ? PropertyConverter.importLong(_stateNumber) : 0L);
    setVisible(_visible != null ? PropertyConverter.importBoolean(_visible) : false);
  }
}
