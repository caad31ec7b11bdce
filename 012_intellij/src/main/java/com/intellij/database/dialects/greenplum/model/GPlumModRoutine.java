/*
 * Modifiable Greenplum routine that lives in a schema: it adds setters for routine attributes and
 * a default importProperties that fills them from a string-keyed map. Each key is looked up once.
 * A present value is converted by the statically imported PropertyConverter helpers, and an absent
 * key gives a fixed default such as null, false, zero or an empty list. The routine's only child
 * family is its argument list, and its schema is the same object as its parent.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseModRoutine;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PgVolatilityKind;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.properties.PropertyConverter.*;

public interface GPlumModRoutine extends GPlumRoutine, PgGPlumBaseModRoutine {
  @NotNull
  @Override
  default GPlumModSchema getSchema() {
    // Schema and parent are one object, so an implementation only has to supply getParent.
    return getParent();
  }

  @NotNull
  @Override
  GPlumModSchema getParent();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends GPlumModRoutine> getParentFamily();

  @NotNull
  @Override
  ModPositioningNamingFamily<? extends GPlumModRoutineArgument> getArguments();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Arguments are the sole child family, so code walking families under a routine reaches its
    // arguments and nothing else.
    return Collections.singletonList(getArguments());
  }

  void setComment(@Nullable String _comment);

  void setOwner(@Nullable String _owner);

  void setFaceless(boolean _faceless);

  void setSourceTextLength(int _sourceTextLength);

  void setErrors(@NotNull List<SourceError> _errors);

  /**
   * Convenience overload that wraps the array with Arrays.asList, giving a fixed-size list backed
   * by the array; a call with no arguments passes an empty list.
   */
  default void setErrors(SourceError... _errors) {
    setErrors(Arrays.asList(_errors));
  }

  void setInvalid(boolean _invalid);

  void setStateNumber(long _stateNumber);

  void setVolatilityKind(@Nullable PgVolatilityKind _volatilityKind);

  void setArgumentsDefinition(@Nullable String _argumentsDefinition);

  void setResultsDefinition(@Nullable String _resultsDefinition);

  void setLanguageName(@Nullable String _languageName);

  void setConfigurationParameters(@NotNull List<String> _configurationParameters);

  default void setConfigurationParameters(String... _configurationParameters) {
    setConfigurationParameters(Arrays.asList(_configurationParameters));
  }

  void setRoutineKind(@NotNull DasRoutine.Kind _routineKind);

  void setReturnsSet(boolean _returnsSet);

  void setStrict(boolean _strict);

  void setSecurityDefiner(boolean _securityDefiner);

  void setLeakproof(boolean _leakproof);

  void setCost(float _cost);

  /**
   * Each ternary assigns _prop and tests it in the same expression, so a key mapped to null counts
   * as missing. setErrors is not called here, so import does not touch the routine's errors.
   */
  default void importProperties(@NotNull Map<String, String> _properties) {
    String _prop;
    // An absent ObjectId gives Long.MIN_VALUE, not 0; for example, an empty map yields an id of
    // Long.MIN_VALUE.
    setObjectId((_prop = _properties.get("ObjectId")) != null ? importLong(_prop)  : Long.MIN_VALUE);
    setName((_prop = _properties.get("Name")) != null ? importString(_prop)  : ModelConsts.NO_NAME);
    setNameSurrogate((_prop = _properties.get("NameSurrogate")) != null ? importBoolean(_prop)  : false);
    setNameScripted((_prop = _properties.get("NameScripted")) != null ? importBoolean(_prop)  : false);
    setNameQuoted((_prop = _properties.get("NameQuoted")) != null ? importBoolean(_prop)  : false);
    setComment((_prop = _properties.get("Comment")) != null ? importString(_prop)  : null);
    setOwner((_prop = _properties.get("Owner")) != null ? importString(_prop)  : null);
    setFaceless((_prop = _properties.get("Faceless")) != null ? importBoolean(_prop)  : false);
    // SourceTextLength and StateNumber default to zero of their own types, int 0 and long 0L.
    setSourceTextLength((_prop = _properties.get("SourceTextLength")) != null ? importInt(_prop)  : 0);
    setInvalid((_prop = _properties.get("Invalid")) != null ? importBoolean(_prop)  : false);
    setStateNumber((_prop = _properties.get("StateNumber")) != null ? importLong(_prop)  : 0L);
    setVolatilityKind((_prop = _properties.get("VolatilityKind")) != null ? importPgVolatilityKind(_prop)  : null);
    setArgumentsDefinition((_prop = _properties.get("ArgumentsDefinition")) != null ? importString(_prop)  : null);
    setResultsDefinition((_prop = _properties.get("ResultsDefinition")) != null ? importString(_prop)  : null);
    setLanguageName((_prop = _properties.get("LanguageName")) != null ? importString(_prop)  : null);
    // An absent ConfigurationParameters key yields Collections.emptyList(), which keeps the
    // @NotNull contract of the setter.
    setConfigurationParameters((_prop = _properties.get("ConfigurationParameters")) != null ? importListOfString(_prop)  : Collections.emptyList());
    // RoutineKind falls back to DasRoutine.Kind.NONE for the same reason: the setter is @NotNull.
    setRoutineKind((_prop = _properties.get("RoutineKind")) != null ? importDasRoutineKind(_prop)  : DasRoutine.Kind.NONE);
    setReturnsSet((_prop = _properties.get("ReturnsSet")) != null ? importBoolean(_prop)  : false);
    setStrict((_prop = _properties.get("Strict")) != null ? importBoolean(_prop)  : false);
    setSecurityDefiner((_prop = _properties.get("SecurityDefiner")) != null ? importBoolean(_prop)  : false);
    setLeakproof((_prop = _properties.get("Leakproof")) != null ? importBoolean(_prop)  : false);
    // Cost falls back to 0.0f when the key is absent.
    setCost((_prop = _properties.get("Cost")) != null ? importFloat(_prop)  : 0.0f);
  }
}
