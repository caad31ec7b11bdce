/*
 * Defines the editable model of a Cassandra key whose parent is a table-like element rather than
 * strictly a table, so getLikeTable returns getParent. The key reports no child families.
 * importProperties reads the name fields, comment and column list from a string map and applies
 * them in one pass through the setters.
 */
package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.CassKeyColumn;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CassModKey extends CassKey, BasicModKey, BasicModNamedElement, CassModMixinKey {
  @Override
  default @NotNull CassModLikeTable getLikeTable() {
    return getParent();
  }

  @Override
  @NotNull
  CassModLikeTable getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends CassModKey> getParentFamily();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // A key owns no child families; CassModMatView instead lists its keys among its own families.
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  void setColumns(@NotNull List<CassKeyColumn> columns);

  default void setColumns(CassKeyColumn... columns) {
    // Arrays.asList gives a fixed-size view over the varargs array, so the list overload receives
    // the same elements in order.
    setColumns(Arrays.asList(columns));
  }

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // A missing key reads as null here and is replaced by a default below, so an import never
    // leaves an earlier value in place.
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String columns = _properties.get("Columns");

    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    // Columns are parsed with the key-column converter, not the index one; when absent, the key is
    // reset to an empty column list.
    setColumns(columns != null ? PropertyConverter.importListOfCassKeyColumn(columns) : Collections.emptyList());
  }
}
