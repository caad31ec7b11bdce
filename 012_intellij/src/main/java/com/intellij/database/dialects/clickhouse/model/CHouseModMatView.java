/*
 * Gives a materialized view a mutable view: its parent schema, its own family and its column
 * family, setters for its properties, and importProperties, which fills them from a string map.
 * The fallbacks for missing keys match the defaults that MAT_VIEW_S declares in CHouseMetaModel.
 */
package com.intellij.database.dialects.clickhouse.model;

import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.ModelConsts.NO_NAME;
import static com.intellij.database.model.properties.PropertyConverter.importBoolean;
import static com.intellij.database.model.properties.PropertyConverter.importInt;
import static com.intellij.database.model.properties.PropertyConverter.importString;

/**
 * @see CHouseMatView
 * @see CHouseModLikeTable
 */
public interface CHouseModMatView extends CHouseMatView, CHouseModLikeTable, CHouseModSourceAware {
  /**
   * Mutable counterpart for {@link #getSchema} from interface {@link CHouseMatView}.
   */
  @Override
  default @NotNull CHouseModSchema getSchema() {
    // Returns getParent, so the schema and the parent are the same mutable object.
    return getParent();
  }

  /**
   * Original mutable parent of an element "Matview" under parent "Schema".
   */
  @Override
  public @NotNull CHouseModSchema getParent();

  /**
   * A plain naming family, not a positioning one, so materialized views within a schema are
   * identified by name and carry no Position property.
   */
  @Override
  public @NotNull ModNamingFamily<? extends CHouseModMatView> getParentFamily();

  /**
   * Columns, unlike the view itself, are positioned as well as named.
   */
  @Override
  public @NotNull ModPositioningNamingFamily<? extends CHouseModMatViewColumn> getColumns();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // The single-element list mirrors the one family, COLUMN_MVS, that MAT_VIEW_S declares. Adding
    // a family to the meta model means changing this list as well.
    return Collections.<ModFamily<? extends BasicModElement>>singletonList(getColumns());
  }

  // Object properties setters.

  public void setComment(@Nullable String comment);

  /**
   * A boxed Boolean, so import leaves it null when the key is absent instead of setting false.
   */
  public void setTemporary(@Nullable Boolean temporary);

  /**
   * A primitive int, so a missing key imports as 0.
   */
  public void setSourceTextLength(int sourceTextLength);

  /**
   * Engine and EngineParams are set independently, so one can be null while the other has a value.
   */
  public void setEngine(@Nullable String engine);

  public void setEngineParams(@Nullable String engineParams);

  /**
   * No Position key is read, because this element is not positioned. Each call resets every listed
   * property, using its default when the key is missing.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    final String name = _properties.get("Name");
    final String nameSurrogate = _properties.get("NameSurrogate");
    final String nameScripted = _properties.get("NameScripted");
    final String nameQuoted = _properties.get("NameQuoted");
    final String comment = _properties.get("Comment");
    final String temporary = _properties.get("Temporary");
    final String sourceTextLength = _properties.get("SourceTextLength");
    final String engine = _properties.get("Engine");
    final String engineParams = _properties.get("EngineParams");
    // The setters run in a fixed order: name and name flags, then comment, Temporary, source
    // length and engine data. Each setter receives either the converted string or its default.
    setName(name != null ? importString(name) : NO_NAME);
    setNameSurrogate(nameSurrogate != null ? importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? importBoolean(nameQuoted) : false);
    setComment(comment != null ? importString(comment) : null);
    // A null Temporary is passed through as null, which keeps it distinct from an explicit "false"
    // in the map.
    setTemporary(temporary != null ? importBoolean(temporary) : null);
    setSourceTextLength(sourceTextLength != null ? importInt(sourceTextLength) : 0);
    setEngine(engine != null ? importString(engine) : null);
    setEngineParams(engineParams != null ? importString(engineParams) : null);
  }
}
