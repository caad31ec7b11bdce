/*
 * Defines the editable form of a Derby view, an element whose parent is a Derby schema and which
 * owns a single ordered family of view columns. getSchema returns the parent directly, and view
 * columns reach their schema through it. importProperties fills the name flags, comment, system
 * flag and source text length from a string map and falls back to a default for each absent key.
 */
package com.intellij.database.dialects.derby.model;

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

public interface DerbyModView extends DerbyView, DerbyModLikeTable, BasicModView, DerbyModSourceAware {
  //region ------------------------Navigation-----------------------------------------------------------------------------
  /**
   * Returns schema for current element.
   */
  @NotNull
  @Override
  default DerbyModSchema getSchema() {
    // For a view, schema and parent are the same object, just as they are for DerbyModTable.
    return getParent();
  }
  //endregion --------------------Navigation-----------------------------------------------------------------------------

  //region ------------------------Platform named elements----------------------------------------------------------------
  /**
   * Returns parent schema for current element.
   */
  @NotNull
  @Override
  DerbyModSchema getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends DerbyModView> getParentFamily();

  @Override
  void setComment(@Nullable String comment);

  @Override
  void setSystem(boolean system);

  @Override
  void setSourceTextLength(int sourceTextLength);

  /**
   * Column order is kept by a positioning naming family, the type that
   * DerbyModViewColumn.getParentFamily returns.
   */
  @NotNull
  @Override
  ModPositioningNamingFamily<? extends DerbyModViewColumn> getColumns();

  /**
   * Returns complete descendants list, i.e columns.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A view's only family is its columns; singletonList gives an immutable one-element list, so
    // callers cannot add families.
    return Collections.singletonList(getColumns());
  }
  //endregion --------------------Platform named elements----------------------------------------------------------------

  //region ------------------------Utils----------------------------------------------------------------------------------
  /**
   * Imports element properties from a map keyed by property name; absent keys fall back to defaults.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // Seven keys; unlike tables, views have no temporary flag here, but they do carry a source
    // text length.
    class PropertyKey {
      private static final String NAME = "Name";
      private static final String NAME_SURROGATE = "NameSurrogate";
      private static final String NAME_SCRIPTED = "NameScripted";
      private static final String NAME_QUOTED = "NameQuoted";
      private static final String COMMENT = "Comment";
      private static final String IS_SYSTEM = "System";
      private static final String SOURCE_TEXT_LENGTH = "SourceTextLength";
    }
    String name = _properties.get(PropertyKey.NAME);
    String nameSurrogate = _properties.get(PropertyKey.NAME_SURROGATE);
    String nameScripted = _properties.get(PropertyKey.NAME_SCRIPTED);
    String nameQuoted = _properties.get(PropertyKey.NAME_QUOTED);
    String comment = _properties.get(PropertyKey.COMMENT);
    String isSystem = _properties.get(PropertyKey.IS_SYSTEM);
    String sourceTextLength = _properties.get(PropertyKey.SOURCE_TEXT_LENGTH);

    // A missing name becomes ModelConsts.NO_NAME instead of null, and each flag that follows
    // defaults to false.
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null && PropertyConverter.importBoolean(nameSurrogate));
    setNameScripted(nameScripted != null && PropertyConverter.importBoolean(nameScripted));
    setNameQuoted(nameQuoted != null && PropertyConverter.importBoolean(nameQuoted));
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // The short-circuit && keeps importBoolean from ever seeing null; a map without "System" marks
    // the view as not system.
    setSystem(isSystem != null && PropertyConverter.importBoolean(isSystem));
    // Every setter runs on each call, so a missing length resets to 0 instead of keeping the
    // earlier value.
    setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
  }
  //endregion --------------------Utils----------------------------------------------------------------------------------
}
