/*
 * Mutable view of a Cassandra-dialect trigger: it belongs to a table, reaches its schema through
 * that table, and owns no child families. It loads its name flags, comment and class name from a
 * string map.
 */
package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTrigger;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CassModTrigger extends CassTrigger, BasicModTrigger, BasicModNamedElement {

  @Override @NotNull
  default CassModTable getTable() {
    //noinspection ConstantConditions
    return getParent();
  }

  @Override @NotNull CassModTable getParent();
  @Override @NotNull ModNamingFamily<? extends CassModTrigger> getParentFamily();

  /**
   * Schema lookup goes from trigger to table to schema, the same two-hop path a table column uses.
   */
  @Override @NotNull
  default CassModSchema getSchema() {
    return getTable().getSchema();
  }

  /**
   * Triggers are leaves, so an immutable empty list is returned and nothing is nested under them.
   */
  @Override @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override void setComment(@Nullable String _comment);

  void setClassName(@Nullable String _className);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String className = _properties.get("ClassName");

    // All six setters run on every import, so for an empty map the name becomes NO_NAME, the flags
    // become false, and both comment and class name become null.
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setClassName(className != null ? PropertyConverter.importString(className) : null);
  }
}
