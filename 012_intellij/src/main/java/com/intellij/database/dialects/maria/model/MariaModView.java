/*
 * Describes the editable form of a MariaDB view held in a schema, whose only child family is its
 * columns. importProperties restores the naming flags, comment, system flag, source text length
 * and definer from a string map. It uses NO_NAME, false, null or 0 for each missing key, so every
 * covered field is replaced on each call.
 */
package com.intellij.database.dialects.maria.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModView;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.ModelConsts.*;
import static com.intellij.database.model.properties.PropertyConverter.*;

public interface MariaModView extends MariaView, MysqlBaseModView {
  @Override
  @NotNull MariaModSchema getParent();

  @Override
  @NotNull ModNamingFamily<? extends MariaModView> getParentFamily();

  @Override
  @NotNull default MariaModSchema getSchema() {
    // As with tables, the parent is the schema, so getSchema returns it directly.
    return getParent();
  }

  @Override
  @NotNull ModPositioningNamingFamily<? extends MariaModViewColumn> getColumns();

  @Override
  @NotNull default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Columns are the only child family, so the list always has exactly one element.
    // Collections.singletonList makes that list immutable.
    return Collections.singletonList(getColumns());
  }

  @Override
  void setComment(@Nullable String value);

  @Override
  void setSystem(boolean value);

  @Override
  void setSourceTextLength(int value);

  @Override
  void setDefiner(@Nullable String value);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String system = _properties.get("System");
    String sourceTextLength = _properties.get("SourceTextLength");
    String definer = _properties.get("Definer");
    setName(name != null ? importString(name) : NO_NAME);
    setNameSurrogate(nameSurrogate != null ? importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? importBoolean(nameQuoted) : false);
    setComment(comment != null ? importString(comment) : null);
    // System defaults to false and SourceTextLength to 0. Unlike the table import, there is no
    // Engine or Collation to restore.
    setSystem(system != null ? importBoolean(system) : false);
    setSourceTextLength(sourceTextLength != null ? importInt(sourceTextLength) : 0);
    setDefiner(definer != null ? importString(definer) : null);
  }
}
