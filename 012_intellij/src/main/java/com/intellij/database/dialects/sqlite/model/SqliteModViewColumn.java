/*
 * Mutable model of one SQLite view column: it narrows the parent to the view, reaches the schema
 * through that view, reports no child families, and fills its own state from a string map in
 * importProperties. getView and getSchema both rest on getParent, which implementations must keep
 * non-null. importProperties calls a setter for every property it knows, whether or not the map
 * holds that key, so the map must describe the whole column.
 */
package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModTableOrViewColumn;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The view column. There is one instance per each column in a view.
 * <p/>
 * The column has a name and type (see {@link ModelConsts}).
 */
public interface SqliteModViewColumn extends SqliteViewColumn, SqliteModLikeColumn, BasicModTableOrViewColumn {
  /**
   * Parent
   */
  @NotNull
  @Override
  default SqliteModView getView() {
    //noinspection ConstantConditions
    SqliteModView o = getParent();
    // getParent is declared @NotNull and already typed as SqliteModView, so no cast or check is
    // needed; the inspection suppression only silences the nullability warning on the local.
    return o;
  }

  /**
   * Parent
   */
  @NotNull
  @Override
  SqliteModView getParent();

  /**
   * The parent family
   */
  @NotNull
  @Override
  ModPositioningNamingFamily<? extends SqliteModViewColumn> getParentFamily();

  /**
   * The schema.
   */
  @NotNull
  @Override
  default SqliteModSchema getSchema() {
    // The schema is never stored on the column; it takes two steps, column to view and view to
    // schema, so it always follows the view's own answer.
    return getView().getSchema();
  }

  /**
   * The child families.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A view column is a leaf in the model tree, so any walk over families ends here.
    return Collections.emptyList();
  }

  // property setters (model objects only)

  @Override
  void setPosition(short position);

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setDataType(@NotNull DataType dataType);

  @Override
  void setNotNull(boolean notNull);

  // generic object importProperties/exportProperties

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // All keys are read before any setter runs, so the setters see the map as it was passed in.
    String p_Position = _properties.get("Position");
    String p_Name = _properties.get("Name");
    String p_NameSurrogate = _properties.get("NameSurrogate");
    String p_NameScripted = _properties.get("NameScripted");
    String p_NameQuoted = _properties.get("NameQuoted");
    String p_Comment = _properties.get("Comment");
    String p_DataType = _properties.get("DataType");
    String p_NotNull = _properties.get("NotNull");
    // A missing key sets a default rather than keeping the current value. For example, a map
    // holding only "Name" gives position 0, comment null, data type NO_DATA_TYPE and every flag
    // false.
    setPosition(p_Position != null ? PropertyConverter.importShort(p_Position) : (short)0);
    setName(p_Name != null ? PropertyConverter.importString(p_Name) : ModelConsts.NO_NAME);
    setNameSurrogate(p_NameSurrogate != null ? PropertyConverter.importBoolean(p_NameSurrogate) : false);
    setNameScripted(p_NameScripted != null ? PropertyConverter.importBoolean(p_NameScripted) : false);
    setNameQuoted(p_NameQuoted != null ? PropertyConverter.importBoolean(p_NameQuoted) : false);
    setComment(p_Comment != null ? PropertyConverter.importString(p_Comment) : null);
    setDataType(p_DataType != null ? PropertyConverter.importDataType(p_DataType) : ModelConsts.NO_DATA_TYPE);
    setNotNull(p_NotNull != null ? PropertyConverter.importBoolean(p_NotNull) : false);
  }
}
