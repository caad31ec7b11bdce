/*
 * Describes an editable database element directly under the model root, whose children are grouped
 * into two families: schemas and virtual schemas. getFamilies exposes both, so generic code can
 * walk them without knowing their concrete types. importProperties looks up each property by key
 * in a string map, converts any value found with PropertyConverter and calls the matching setter,
 * substituting a default for each missing key.
 */
package com.intellij.database.dialects.exasol.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModMateDatabase;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExaModDatabase extends ExaDatabase, BasicModMateDatabase, BasicModNamedElement {
  @NotNull
  @Override
  default ExaModRoot getRoot() {
    return getParent();
  }

  @Override
  @NotNull
  ExaModRoot getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends ExaModDatabase> getParentFamily();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends ExaModSchema> getSchemas();

  @NotNull
  @Override
  ModNamingIdentifyingFamily<? extends ExaModVirtualSchema> getVirtualSchemas();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Arrays.asList returns a fixed-size list holding schemas first and then virtual schemas, so
    // callers cannot add or remove entries.
    return Arrays.asList(getSchemas(),
                         getVirtualSchemas());
  }

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setVisible(boolean visible);

  @Override
  void setCurrent(boolean current);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String visible = _properties.get("Visible");
    String current = _properties.get("Current");

    // For example, a map holding only "Name" and "Visible" sets the converted name and visibility,
    // while the surrogate, scripted, quoted and current flags become false and the comment becomes
    // null.
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setVisible(visible != null ? PropertyConverter.importBoolean(visible) : false);
    setCurrent(current != null ? PropertyConverter.importBoolean(current) : false);
  }
}
