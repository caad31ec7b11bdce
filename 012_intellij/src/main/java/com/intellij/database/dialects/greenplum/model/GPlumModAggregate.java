package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModAggregate;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PgAggregateKind;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable GPlumAggregate.
 */
public interface GPlumModAggregate extends GPlumAggregate, PgGPlumBaseModAggregate {
  @Override
  @NotNull GPlumModSchema getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends GPlumModAggregate> getParentFamily();

  @Override
  default @NotNull GPlumModSchema getSchema() {
    return getParent();
  }

  @Override
  default @NotNull GPlumModDatabase getDatabase() {
    return getParent().getDatabase();
  }

  @Override
  @NotNull ModPositioningNamingFamily<? extends GPlumModAggregateArgument> getArguments();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Arrays.asList(getArguments());
  }

  void setAggregateKind(@NotNull PgAggregateKind aggregateKind);

  void setComment(@Nullable String comment);

  void setDirectArgs(int directArgs);

  void setFaceless(boolean faceless);

  void setFinal(@Nullable String _final);

  void setFinalId(long finalId);

  void setInitialValue(@Nullable String initialValue);

  void setObjectId(long objectId);

  void setOwner(@Nullable String owner);

  void setSortOperator(@Nullable String sortOperator);

  void setSortOperatorId(long sortOperatorId);

  void setStateNumber(long stateNumber);

  void setTransition(@Nullable String transition);

  void setTransitionDataType(@NotNull DataType transitionDataType);

  void setTransitionId(long transitionId);

  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _aggregateKind = properties.get("AggregateKind");
    String _comment = properties.get("Comment");
    String _directArgs = properties.get("DirectArgs");
    String _faceless = properties.get("Faceless");
    String _final = properties.get("Final");
    String _finalId = properties.get("FinalId");
    String _initialValue = properties.get("InitialValue");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _objectId = properties.get("ObjectId");
    String _owner = properties.get("Owner");
    String _sortOperator = properties.get("SortOperator");
    String _sortOperatorId = properties.get("SortOperatorId");
    String _stateNumber = properties.get("StateNumber");
    String _transition = properties.get("Transition");
    String _transitionDataType = properties.get("TransitionDataType");
    String _transitionId = properties.get("TransitionId");
    setAggregateKind(_aggregateKind != null ? PropertyConverter.importPgAggregateKind(_aggregateKind) : PgAggregateKind.NORMAL);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setDirectArgs(_directArgs != null ? PropertyConverter.importInt(_directArgs) : 0);
    setFaceless(_faceless != null ? PropertyConverter.importBoolean(_faceless) : false);
    setFinal(_final != null ? PropertyConverter.importString(_final) : null);
    setFinalId(_finalId != null ? PropertyConverter.importLong(_finalId) : 0L);
    setInitialValue(_initialValue != null ? PropertyConverter.importString(_initialValue) : null);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
    setOwner(_owner != null ? PropertyConverter.importString(_owner) : null);
    setSortOperator(_sortOperator != null ? PropertyConverter.importString(_sortOperator) : null);
    setSortOperatorId(_sortOperatorId != null ? PropertyConverter.importLong(_sortOperatorId) : 0L);
    setStateNumber(_stateNumber != null ? PropertyConverter.importLong(_stateNumber) : 0L);
    setTransition(_transition != null ? PropertyConverter.importString(_transition) : null);
    setTransitionDataType(_transitionDataType != null ? PropertyConverter.importDataType(_transitionDataType) : ModelConsts.NO_DATA_TYPE);
    setTransitionId(_transitionId != null ? PropertyConverter.importLong(_transitionId) : 0L);
  }
}
