/*
 * Declares the modifiable SQLite view. Its parent is a schema, and its children are triggers and
 * view columns; the triggers are the same trigger type a table uses. getFamilies reports those two
 * families. importProperties restores the view's name and naming flags, its comment, its System
 * and Invalid flags and its source text length from a string map, with a default for each absent
 * key.
 */
package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModView;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SqliteModView extends SqliteView, SqliteModLikeTable, BasicModView, SqliteModSourceAware  {
  @NotNull
  @Override
  default SqliteModSchema getSchema() {
    // The view's schema is its direct parent, so this and getParent return the same object.
    return getParent();
  }

  @NotNull
  @Override
  SqliteModSchema getParent();

  @NotNull
  @Override
  ModNamingFamily<? extends SqliteModView> getParentFamily();

  @NotNull
  @Override
  ModNamingFamily<? extends SqliteModTrigger> getTriggers();

  /**
   * View columns sit in a positioning family, as table columns do, but they have their own element
   * type.
   */
  @NotNull
  @Override
  ModPositioningNamingFamily<? extends SqliteModViewColumn> getColumns();

  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Only triggers and columns are reported. Unlike a table, a view lists no indices, keys,
    // foreign keys or checks here.
    return Arrays.asList(getTriggers(), getColumns());
  }

  // Property setters and importer
  @Override void setComment(@Nullable String value);
  @Override void setSystem(boolean value);
  @Override void setSourceTextLength(int value);
  @Override void setInvalid(boolean value);

  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String nameProp = properties.get("Name");
    String nameSurrogateProp = properties.get("NameSurrogate");
    String nameScriptedProp = properties.get("NameScripted");
    String nameQuotedProp = properties.get("NameQuoted");
    String commentProp = properties.get("Comment");
    String systemProp = properties.get("System");
    String sourceTextLengthProp = properties.get("SourceTextLength");
    String invalidProp = properties.get("Invalid");
    // Absent keys fall back as follows: Name becomes ModelConsts.NO_NAME, Comment becomes null,
    // SourceTextLength becomes 0, and System and Invalid become false.
    setName(nameProp != null ? PropertyConverter.importString(nameProp) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogateProp != null ? PropertyConverter.importBoolean(nameSurrogateProp) : false);
    setNameScripted(nameScriptedProp != null ? PropertyConverter.importBoolean(nameScriptedProp) : false);
    setNameQuoted(nameQuotedProp != null ? PropertyConverter.importBoolean(nameQuotedProp) : false);
    setComment(commentProp != null ? PropertyConverter.importString(commentProp) : null);
    setSystem(systemProp != null ? PropertyConverter.importBoolean(systemProp) : false);
    setSourceTextLength(sourceTextLengthProp != null ? PropertyConverter.importInt(sourceTextLengthProp) : 0);
    setInvalid(invalidProp != null ? PropertyConverter.importBoolean(invalidProp) : false);
  }
}
