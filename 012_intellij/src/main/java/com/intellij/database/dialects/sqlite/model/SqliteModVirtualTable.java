/*
 * Mutable model of one SQLite virtual table. It sits under a schema, owns a single positioned
 * family of columns, and adds module, argument list and temporary flag to the usual naming
 * properties. importProperties rebuilds all of these from a string map, and a missing key resets a
 * property to its default rather than leaving it alone.
 */
package com.intellij.database.dialects.sqlite.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTableOrView;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The virtual table.
 */
@SuppressWarnings("unused")
public interface SqliteModVirtualTable extends SqliteVirtualTable, BasicModTableOrView, BasicModNamedElement {
  /**
   * The schema.
   */
  @NotNull
  @Override
  default SqliteModSchema getSchema() {
    //noinspection ConstantConditions
    SqliteModSchema o = getParent();
    // getSchema is just getParent, since the schema is the direct parent of a virtual table.
    return o;
  }

  /**
   * Parent
   */
  @NotNull
  @Override
  SqliteModSchema getParent();

  /**
   * The parent family
   */
  @NotNull
  @Override
  ModNamingFamily<? extends SqliteModVirtualTable> getParentFamily();

  /**
   * The columns.
   */
  @NotNull
  @Override
  ModPositioningNamingFamily<? extends SqliteModVirtualTableColumn> getColumns();

  /**
   * The child families.
   */
  @NotNull
  @Override
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // Columns are the only child family, so tree walks reach virtual table columns through this
    // list alone.
    return Collections.singletonList(getColumns());
  }

  // property setters (model objects only)

  @Override
  void setComment(@Nullable String comment);

  /**
   * The module may be null, which is also what importProperties sets when the "Module" key is
   * absent.
   */
  void setModule(@Nullable String module);

  /**
   * Arguments take a non-null list. When nothing is known, importProperties passes an empty list
   * instead of null.
   */
  void setArguments(@NotNull List<String> arguments);

  void setTemporary(boolean temporary);

  // multi-valued property setters (model objects only)

  default void setArguments(String... arguments) {
    // Arrays.asList wraps the given array as a fixed-size list backed by it, not a copy. Calling
    // setArguments() with no values passes an empty list.
    setArguments(Arrays.asList(arguments));
  }

  // generic object importProperties/exportProperties

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String p_Name = _properties.get("Name");
    String p_NameSurrogate = _properties.get("NameSurrogate");
    String p_NameScripted = _properties.get("NameScripted");
    String p_NameQuoted = _properties.get("NameQuoted");
    String p_Comment = _properties.get("Comment");
    String p_Module = _properties.get("Module");
    String p_Arguments = _properties.get("Arguments");
    String p_Temporary = _properties.get("Temporary");
    // Name flags default to false and the name to ModelConsts.NO_NAME, the same defaults the
    // column interfaces use.
    setName(p_Name != null ? PropertyConverter.importString(p_Name) : ModelConsts.NO_NAME);
    setNameSurrogate(p_NameSurrogate != null ? PropertyConverter.importBoolean(p_NameSurrogate) : false);
    setNameScripted(p_NameScripted != null ? PropertyConverter.importBoolean(p_NameScripted) : false);
    setNameQuoted(p_NameQuoted != null ? PropertyConverter.importBoolean(p_NameQuoted) : false);
    setComment(p_Comment != null ? PropertyConverter.importString(p_Comment) : null);
    setModule(p_Module != null ? PropertyConverter.importString(p_Module) : null);
    // The list is parsed from a single string value by PropertyConverter.importListOfString. When
    // the key is absent, the immutable Collections.emptyList() is passed on.
    setArguments(p_Arguments != null ? PropertyConverter.importListOfString(p_Arguments) : Collections.emptyList());
    setTemporary(p_Temporary != null ? PropertyConverter.importBoolean(p_Temporary) : false);
  }
}
