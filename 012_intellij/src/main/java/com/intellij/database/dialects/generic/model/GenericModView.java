/*
 * Declares the editable form of a generic view. Its parent is a modifiable schema, its only child
 * family is its columns, and it adds setters for comment, system flag and source text length.
 * importProperties reads the name fields and those three properties from a string map, converting
 * each value that is present and defaulting each one that is missing.
 */
package com.intellij.database.dialects.generic.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModView;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GenericModView extends GenericView, GenericModLikeTable, BasicModView, GenericModSourceAware {
  @Override
  default @NotNull GenericModSchema getSchema() {
    // The schema is the direct parent, so no lookup through other elements is needed.
    return getParent();
  }

  @Override
  @NotNull GenericModSchema getParent();

  @Override
  @NotNull ModNamingFamily<? extends GenericModView> getParentFamily();

  @Override
  @NotNull ModPositioningNamingFamily<? extends GenericModViewColumn> getColumns();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Returns a single-element immutable list. Unlike a table, a view exposes only columns, with
    // no indices, keys, foreign keys, checks or triggers.
    return Collections.singletonList(getColumns());
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSystem(boolean value);

  @Override
  void setSourceTextLength(int value);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String system = _properties.get("System");
    String sourceTextLength = _properties.get("SourceTextLength");

    // Every setter runs, so absent keys reset their values. For example, a map with only Name and
    // System gives a null comment, false name flags and a source text length of 0.
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setSystem(system != null ? PropertyConverter.importBoolean(system) : false);
    setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
  }
}
