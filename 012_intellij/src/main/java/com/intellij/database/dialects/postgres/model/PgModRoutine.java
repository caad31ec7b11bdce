/*
 * Declares the editable model node for a Postgres routine inside a schema, whose only child family
 * is its positional list of arguments. Most members narrow inherited signatures to editable types.
 * Two varargs setters forward to their list forms through Arrays.asList. importProperties reads
 * twenty-five string properties from a map, converts each present one with the matching
 * PropertyConverter method, and calls every setter with the converted value or a fixed default.
 * Because each setter runs on every import, any property absent from the map is reset to its
 * default.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModRoutine;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PgRoutineConcurrencyKind;
import com.intellij.database.model.properties.PgVolatilityKind;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PgModRoutine extends PgRoutine, PgGPlumBaseModRoutine {
  /**
   * Schema and parent are the same object, so this delegates to getParent.
   */
  @NotNull
  @Override
  default PgModSchema getSchema() {
    return getParent();
  }

  @NotNull
  @Override
  PgModSchema getParent();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends PgModRoutine> getParentFamily();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends PgModRoutineArgument> getArguments();

  /**
   * Arguments are the only child family, so walks over the children reach argument nodes and
   * nothing else.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.singletonList(getArguments());
  }

  @Override
  void setComment(@Nullable String _comment);

  @Override
  void setOwner(@Nullable String _owner);

  @Override
  void setFaceless(boolean _faceless);

  @Override
  void setSourceTextLength(int sourceTextLength);

  @Override
  void setErrors(@NotNull List<SourceError> _errors);

  /**
   * Wraps the varargs array with Arrays.asList, a fixed-size view backed by that array, and hands
   * it to the list setter. With no arguments, the list is empty.
   */
  @Override
  default void setErrors(SourceError... errors) {
    setErrors(Arrays.asList(errors));
  }

  @Override
  void setInvalid(boolean _invalid);

  @Override
  void setStateNumber(long _stateNumber);

  @Override
  void setVolatilityKind(@Nullable PgVolatilityKind _volatilityKind);

  @Override
  void setArgumentsDefinition(@Nullable String _argumentsDefinition);

  @Override
  void setResultsDefinition(@Nullable String _resultsDefinition);

  @Override
  void setLanguageName(@Nullable String _languageName);

  @Override
  void setConfigurationParameters(@NotNull List<String> _configurationParameters);

  /**
   * Delegates the same way as setErrors. Calling it with no arguments stores an empty list.
   */
  @Override
  default void setConfigurationParameters(String... configurationParameters) {
    setConfigurationParameters(Arrays.asList(configurationParameters));
  }

  @Override
  void setRoutineKind(@NotNull DasRoutine.Kind _routineKind);

  @Override
  void setReturnsSet(boolean _returnsSet);

  @Override
  void setStrict(boolean _strict);

  @Override
  void setSecurityDefiner(boolean _securityDefiner);

  @Override
  void setLeakproof(boolean _leakproof);

  @Override
  void setCost(float _cost);

  void setRows(float _rows);

  void setConcurrencyKind(@NotNull PgRoutineConcurrencyKind _concurrencyKind);

  void setWindow(boolean _window);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Map.get returns null both for a missing key and for a key mapped to null, and both take the
    // default below.
    final String objectIdStr = _properties.get("ObjectId");
    final String nameStr = _properties.get("Name");
    final String nameSurrogateStr = _properties.get("NameSurrogate");
    final String nameScriptedStr = _properties.get("NameScripted");
    final String nameQuotedStr = _properties.get("NameQuoted");
    final String commentStr = _properties.get("Comment");
    final String ownerStr = _properties.get("Owner");
    final String facelessStr = _properties.get("Faceless");
    final String sourceTextLengthStr = _properties.get("SourceTextLength");
    final String invalidStr = _properties.get("Invalid");
    final String stateNumberStr = _properties.get("StateNumber");
    final String volatilityKindStr = _properties.get("VolatilityKind");
    final String argumentsDefinitionStr = _properties.get("ArgumentsDefinition");
    final String resultsDefinitionStr = _properties.get("ResultsDefinition");
    final String languageNameStr = _properties.get("LanguageName");
    final String configurationParametersStr = _properties.get("ConfigurationParameters");
    final String routineKindStr = _properties.get("RoutineKind");
    final String returnsSetStr = _properties.get("ReturnsSet");
    final String strictStr = _properties.get("Strict");
    final String securityDefinerStr = _properties.get("SecurityDefiner");
    final String leakproofStr = _properties.get("Leakproof");
    final String costStr = _properties.get("Cost");
    final String rowsStr = _properties.get("Rows");
    final String concurrencyKindStr = _properties.get("ConcurrencyKind");
    final String windowStr = _properties.get("Window");

    // import values, falling back to defaults for missing properties
    setObjectId(objectIdStr != null ? PropertyConverter.importLong(objectIdStr) : Long.MIN_VALUE);
    // All setters run on every call. For example, a map with only "Name" and "Cost" still resets
    // ObjectId to Long.MIN_VALUE, StateNumber to 0L, RoutineKind to NONE and ConcurrencyKind to
    // UNSAFE. Errors are not among the imported keys, so importProperties never touches them.
    setName(nameStr != null ? PropertyConverter.importString(nameStr) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogateStr != null ? PropertyConverter.importBoolean(nameSurrogateStr) : false);
    setNameScripted(nameScriptedStr != null ? PropertyConverter.importBoolean(nameScriptedStr) : false);
    setNameQuoted(nameQuotedStr != null ? PropertyConverter.importBoolean(nameQuotedStr) : false);
    setComment(commentStr != null ? PropertyConverter.importString(commentStr) : null);
    setOwner(ownerStr != null ? PropertyConverter.importString(ownerStr) : null);
    setFaceless(facelessStr != null ? PropertyConverter.importBoolean(facelessStr) : false);
    // SourceTextLength is converted with importInt and defaults to 0, while Cost and Rows below
    // use importFloat.
    setSourceTextLength(sourceTextLengthStr != null ? PropertyConverter.importInt(sourceTextLengthStr) : 0);
    setInvalid(invalidStr != null ? PropertyConverter.importBoolean(invalidStr) : false);
    setStateNumber(stateNumberStr != null ? PropertyConverter.importLong(stateNumberStr) : 0L);
    // Volatility is nullable, so a missing key stores null. The concurrency kind instead falls
    // back to a concrete enum value.
    setVolatilityKind(volatilityKindStr != null ? PropertyConverter.importPgVolatilityKind(volatilityKindStr) : null);
    setArgumentsDefinition(argumentsDefinitionStr != null ? PropertyConverter.importString(argumentsDefinitionStr) : null);
    setResultsDefinition(resultsDefinitionStr != null ? PropertyConverter.importString(resultsDefinitionStr) : null);
    setLanguageName(languageNameStr != null ? PropertyConverter.importString(languageNameStr) : null);
    // ConfigurationParameters is non-null, so a missing key yields an empty list.
    setConfigurationParameters(configurationParametersStr != null
      ? PropertyConverter.importListOfString(configurationParametersStr)
      : Collections.emptyList());
    // The routine kind is non-null, so DasRoutine.Kind.NONE stands in when the key is absent.
    setRoutineKind(routineKindStr != null ? PropertyConverter.importDasRoutineKind(routineKindStr) : DasRoutine.Kind.NONE);
    setReturnsSet(returnsSetStr != null ? PropertyConverter.importBoolean(returnsSetStr) : false);
    setStrict(strictStr != null ? PropertyConverter.importBoolean(strictStr) : false);
    setSecurityDefiner(securityDefinerStr != null ? PropertyConverter.importBoolean(securityDefinerStr) : false);
    setLeakproof(leakproofStr != null ? PropertyConverter.importBoolean(leakproofStr) : false);
    // A missing Cost or Rows imports as 0f, the same value an explicit zero would give.
    setCost(costStr != null ? PropertyConverter.importFloat(costStr) : 0f);
    setRows(rowsStr != null ? PropertyConverter.importFloat(rowsStr) : 0f);
    // The concurrency kind is non-null, and without a "ConcurrencyKind" key the import stores
    // PgRoutineConcurrencyKind.UNSAFE.
    setConcurrencyKind(concurrencyKindStr != null
      ? PropertyConverter.importPgRoutineConcurrencyKind(concurrencyKindStr)
      : PgRoutineConcurrencyKind.UNSAFE);
    setWindow(windowStr != null ? PropertyConverter.importBoolean(windowStr) : false);
  }
}
