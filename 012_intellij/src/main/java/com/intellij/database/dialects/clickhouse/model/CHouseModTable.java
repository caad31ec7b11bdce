/*
 * Represents a table inside a schema that can be changed in the database model. Its only child
 * family is its columns, which are positioned and named. The schema is the table's parent, and
 * table columns find their schema through this link. importProperties restores the name flags,
 * comment, temporary flag, engine and engine parameters from a string map.
 */
package com.intellij.database.dialects.clickhouse.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CHouseModTable extends CHouseTable, CHouseModLikeTable {
  @Override
  @NotNull
  default CHouseModSchema getSchema() {return getParent();}

  @Override
  @NotNull
  CHouseModSchema getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends CHouseModTable> getParentFamily();

  @Override
  @NotNull
  ModPositioningNamingFamily<? extends CHouseModTableColumn> getColumns();

  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {return Collections.singletonList(getColumns());}


  @Override
  void setComment(@Nullable String comment);

  /**
   * Takes a boxed Boolean so that import can keep null when the Temporary key is absent.
   */
  @Override
  void setTemporary(@Nullable Boolean temporary);

  /**
   * Engine and engine parameters are separate strings that import sets independently, so one can
   * be null while the other holds a value.
   */
  void setEngine(@Nullable String engine);

  void setEngineParams(@Nullable String engineParams);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String temporary = _properties.get("Temporary");
    String engine = _properties.get("Engine");
    String engineParams = _properties.get("EngineParams");
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // Unlike the name flags, which default to false, Temporary defaults to null when absent, and
    // so do Engine and EngineParams.
    setTemporary(temporary != null ? PropertyConverter.importBoolean(temporary) : null);
    setEngine(engine != null ? PropertyConverter.importString(engine) : null);
    setEngineParams(engineParams != null ? PropertyConverter.importString(engineParams) : null);
  }
}
