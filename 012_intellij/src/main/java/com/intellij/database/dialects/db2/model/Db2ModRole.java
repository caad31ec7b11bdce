/*
 * Defines the editable form of a DB2 role, which hangs directly off the model root and owns no
 * child families. It is filled by importProperties from a string map of named properties, each
 * present value converted through PropertyConverter.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2ModRole extends Db2Role, BasicModNamedElement, BasicModIdentifiedElement {
  
  @Override
  public @NotNull Db2ModRoot getParent();

  @Override
  public @NotNull ModNamingIdentifyingFamily<? extends Db2ModRole> getParentFamily();

  @Override
  default @NotNull Db2ModRoot getRoot() {
    return getParent();
  }

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  @Override
  void setComment(@Nullable String _comment);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String ObjectId = _properties.get("ObjectId");
    String Name = _properties.get("Name");
    String NameSurrogate = _properties.get("NameSurrogate");
    String NameScripted = _properties.get("NameScripted");
    String NameQuoted = _properties.get("NameQuoted");
    String Comment = _properties.get("Comment");
    setObjectId(ObjectId != null ? PropertyConverter.importLong(ObjectId) : Long.MIN_VALUE);
    setName(Name != null ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
    setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate) : false);
    setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted) : false);
    setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted) : false);
    setComment(Comment != null ? PropertyConverter.importString(Comment) : null);
  }
}
