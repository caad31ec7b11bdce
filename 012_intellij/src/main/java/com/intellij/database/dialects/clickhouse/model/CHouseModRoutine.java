/*
 * Represents a routine in the database model that can be changed; it sits directly under the model
 * root. Its one child family is its arguments, which are both positioned and named. getFamilies
 * exposes that argument family as the only child collection. importProperties restores the name
 * flags, comment, source text length and aggregate flag from a string map, and uses a default for
 * each missing key.
 */
package com.intellij.database.dialects.clickhouse.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModRoutine;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CHouseModRoutine extends CHouseRoutine, BasicModRoutine, CHouseModSourceAware, BasicModNamedElement {
  @Override
  @NotNull
  default CHouseModRoot getRoot() {return getParent();}

  @Override
  @NotNull
  CHouseModRoot getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends CHouseModRoutine> getParentFamily();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends CHouseModArgument> getArguments();

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {return Collections.singletonList(getArguments());}


  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSourceTextLength(int sourceTextLength);

  /**
   * Takes a boxed Boolean so that import can store null for an absent key, which keeps that case
   * apart from an explicit false.
   */
  void setAggregate(@Nullable Boolean aggregate);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String sourceTextLength = _properties.get("SourceTextLength");
    String aggregate = _properties.get("Aggregate");
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // A missing SourceTextLength becomes 0, while a missing Aggregate becomes null rather than
    // false because its setter takes a boxed value.
    setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
    setAggregate(aggregate != null ? PropertyConverter.importBoolean(aggregate) : null);
  }
}
