/*
 * Models a modifiable Derby role that hangs directly off the model root, has no child families and
 * loads its name, name flags and comment from a string property map. Each importProperties call
 * sets all five properties, using defaults for absent keys.
 */
package com.intellij.database.dialects.derby.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DerbyModRole extends DerbyRole, BasicModNamedElement {
  /**
   * The root is the parent itself, so reparenting the role changes both answers together.
   */
  @Override
  @NotNull
  default DerbyModRoot getRoot() {
    return getParent();
  }

  @Override
  @NotNull DerbyModRoot getParent();

  @Override
  @NotNull ModNamingFamily<? extends DerbyModRole> getParentFamily();

  /**
   * Roles contain no nested elements, hence the empty family list.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  void setComment(@Nullable String data);

  /**
   * An empty map yields the name ModelConsts.NO_NAME, all three name flags false and a null
   * comment. Any earlier value is overwritten rather than kept.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String p_name = _properties.get("Name");
    String p_nameSurrogate = _properties.get("NameSurrogate");
    String p_nameScripted = _properties.get("NameScripted");
    String p_nameQuoted = _properties.get("NameQuoted");
    String p_comment = _properties.get("Comment");
    setName(p_name != null ? PropertyConverter.importString(p_name) : ModelConsts.NO_NAME);
    setNameSurrogate(p_nameSurrogate != null ? PropertyConverter.importBoolean(p_nameSurrogate) : false);
    setNameScripted(p_nameScripted != null ? PropertyConverter.importBoolean(p_nameScripted) : false);
    setNameQuoted(p_nameQuoted != null ? PropertyConverter.importBoolean(p_nameQuoted) : false);
    setComment(p_comment != null ? PropertyConverter.importString(p_comment) : null);
  }
}
