/*
 * Describes an editable sequence in the HSQL model whose parent is its schema and which owns no
 * child families. importProperties reads the name flags, comment and an identity description from
 * a string map, converting each present value and defaulting each absent one.
 */
package com.intellij.database.dialects.hsql.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.SequenceIdentity;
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

public interface HsqlModSequence extends HsqlSequence, BasicModNamedElement {

  @NotNull
  @Override
  default HsqlModSchema getSchema() {return getParent();}

  @NotNull
  @Override
  HsqlModSchema getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends HsqlModSequence> getParentFamily();

  /**
   * Empty, because sequences are leaves in model traversal.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String comment);

  /**
   * Accepts null, which importProperties passes when the map has no "Identity" entry.
   */
  void setIdentity(@Nullable SequenceIdentity identity);

  /**
   * The setters run in the order name, flags, comment, identity, and each runs even for a missing
   * key. A reload without "Identity" therefore clears any identity set before, and one without
   * "Name" gives ModelConsts.NO_NAME.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String name = _properties.get("Name");
    String nameSurrogate = _properties.get("NameSurrogate");
    String nameScripted = _properties.get("NameScripted");
    String nameQuoted = _properties.get("NameQuoted");
    String comment = _properties.get("Comment");
    String identity = _properties.get("Identity");
    setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
    setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
    setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
    setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
    setComment(comment != null ? PropertyConverter.importString(comment) : null);
    setIdentity(identity != null ? PropertyConverter.importSequenceIdentity(identity) : null);
  }

}
