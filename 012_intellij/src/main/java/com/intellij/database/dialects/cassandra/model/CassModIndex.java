/*
 * Defines the editable model of a Cassandra index whose parent is a table. Schema lookup climbs
 * from the index to that table and then to the table's schema, and the index exposes no child
 * families. importProperties reads every known key from a string map first, then calls each setter
 * once, using a fixed default for any key that is absent. The varargs setColumns wraps its
 * arguments and hands them to the list overload.
 */
package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.CassIndexColumn;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CassModIndex extends CassIndex, BasicModNamedElement, BasicModIndex, CassModMixinIndex {
  @Override
  default @NotNull CassModTable getTable() {
    // The table is the parent itself, so getTable and getParent return the same object.
    return getParent();
  }

  @Override
  @NotNull
  CassModTable getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends CassModIndex> getParentFamily();

  @Override
  default @NotNull CassModSchema getSchema() {
    // Goes through getTable, so an index reports its table's schema rather than holding one of its
    // own.
    return getTable().getSchema();
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    // An index owns no child element families, so generic walks over the model tree stop here.
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  void setColumns(@NotNull List<CassIndexColumn> columns);

  default void setColumns(CassIndexColumn... columns) {
    // Arrays.asList gives a fixed-size view over the varargs array; calling with no arguments
    // passes an empty list.
    setColumns(Arrays.asList(columns));
  }

  void setClassName(@Nullable String className);

  void setCustom(boolean custom);

  void setOptions(@Nullable String options);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // All lookups finish before any setter runs; a missing key yields null, which the ternaries
    // below turn into defaults.
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String columns = _properties.get("Columns");
    String className = _properties.get("ClassName");
    String custom = _properties.get("Custom");
    String options = _properties.get("Options");

    // Absent keys fall back as follows: the name to ModelConsts.NO_NAME, the three name flags and
    // Custom to false, Comment, ClassName and Options to null, and Columns to an empty list. For
    // example, a map holding only a Name entry sets that name and resets every other property to
    // these defaults, because each setter is called whether or not its key is present.
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setColumns(columns != null ? PropertyConverter.importListOfCassIndexColumn(columns) : Collections.emptyList());
    setClassName(className != null ? PropertyConverter.importString(className) : null);
    setCustom(custom != null ? PropertyConverter.importBoolean(custom) : false);
    setOptions(options != null ? PropertyConverter.importString(options) : null);
  }
}
