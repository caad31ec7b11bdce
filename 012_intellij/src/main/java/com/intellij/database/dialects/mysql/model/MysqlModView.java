/*
 * Models an editable MySQL view that lives directly under a MysqlModSchema and owns a positioned
 * family of view columns. getSchema returns the parent. getFamilies exposes the column family as
 * the view's only child family. importProperties replaces eight properties at once from a string
 * map and uses a default for any missing key.
 */
package com.intellij.database.dialects.mysql.model;

import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModView;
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

/**
 * @see MysqlView
 * @see com.intellij.database.dialects.mysqlbase.model.MysqlBaseModView
 */
public interface MysqlModView extends MysqlView, MysqlBaseModView {

  /** Covariant parent getter */
  @Override
  @NotNull MysqlModSchema getParent();

  /** Convenience covariant getter */
  @Override
  @SuppressWarnings("DefaultAnnotationParam")
  default @NotNull MysqlModSchema getSchema() {
    // A view's parent is its schema, so this getter is simply the parent.
    return getParent();
  }

  @Override
  @NotNull ModNamingFamily<? extends MysqlModView> getParentFamily();

  @Override
  @NotNull ModPositioningNamingFamily<? extends MysqlModViewColumn> getColumns();

  /** @return a list of all the families that belong to this mod-gun object */
  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // This is a one-element immutable list wrapping the current column family. Unlike a table, a
    // view declares no index, key, foreign-key or trigger families.
    return Collections.singletonList(getColumns());
  }

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setComment(@Nullable String comment);

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setSystem(boolean system);

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setSourceTextLength(int sourceTextLength);

  /** Convenience setter */
  @Override
  @SuppressWarnings("unused")
  void setDefiner(@Nullable String definer);

  /** Imports new values for this mod-gun object from a properties map */
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Only these eight keys are consulted, matched by exact name, and the map is left unchanged.
    final String _name = _properties.get("Name");
    final String _nameSurrogate = _properties.get("NameSurrogate");
    final String _nameScripted = _properties.get("NameScripted");
    final String _nameQuoted = _properties.get("NameQuoted");
    final String _comment = _properties.get("Comment");
    final String _system = _properties.get("System");
    final String _sourceTextLength = _properties.get("SourceTextLength");
    final String _definer = _properties.get("Definer");

    // Naming works as it does for tables: a missing Name becomes ModelConsts.NO_NAME and missing
    // flags become false. Importing an empty map therefore resets the view to those defaults.
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setSystem(_system != null ? PropertyConverter.importBoolean(_system) : false);
    // SourceTextLength defaults to 0 through importInt when absent. System defaults to false, and
    // Definer and Comment default to null.
    setSourceTextLength(_sourceTextLength != null ? PropertyConverter.importInt(_sourceTextLength) : 0);
    setDefiner(_definer != null ? PropertyConverter.importString(_definer) : null);
  }

}
