/*
 * Models a modifiable Derby synonym inside a schema, recording the schema, kind and name of the
 * object it targets. It has an object id as well as a name, sits in an identifying family of its
 * parent and owns no child families. importProperties reads nine keys from a string map and sets
 * each property in turn, using a default where a key is absent.
 */
package com.intellij.database.dialects.derby.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSynonym;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DerbyModSynonym extends DerbySynonym, BasicModSynonym, BasicModIdentifiedElement, BasicModNamedElement {
  /**
   * The schema is the parent itself, so getSchema and getParent return the same object.
   */
  @Override
  @NotNull
  default DerbyModSchema getSchema() {
    return getParent();
  }

  @Override
  @NotNull DerbyModSchema getParent();

  /**
   * Unlike keys and roles, the parent family here is an identifying one, in line with the object
   * id that the synonym carries.
   */
  @Override
  @NotNull ModNamingIdentifyingFamily<? extends DerbyModSynonym> getParentFamily();

  /**
   * A synonym holds no nested elements, so its family list is empty.
   */
  @Override
  @NotNull
  default List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return Collections.emptyList();
  }

  void setComment(@Nullable String data);
  void setTargetSchemaName(@Nullable String data);
  void setTargetObjectKind(@NotNull ObjectKind data);
  void setTargetObjectName(@Nullable String data);

  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String p_objectId = _properties.get("ObjectId");
    String p_name = _properties.get("Name");
    String p_nameSurrogate = _properties.get("NameSurrogate");
    String p_nameScripted = _properties.get("NameScripted");
    String p_nameQuoted = _properties.get("NameQuoted");
    String p_comment = _properties.get("Comment");
    String p_targetSchemaName = _properties.get("TargetSchemaName");
    String p_targetObjectKind = _properties.get("TargetObjectKind");
    String p_targetObjectName = _properties.get("TargetObjectName");
    // Without an ObjectId key, the id falls back to Long.MIN_VALUE.
    setObjectId(p_objectId != null ? PropertyConverter.importLong(p_objectId) : Long.MIN_VALUE);
    setName(p_name != null ? PropertyConverter.importString(p_name) : ModelConsts.NO_NAME);
    setNameSurrogate(p_nameSurrogate != null ? PropertyConverter.importBoolean(p_nameSurrogate) : false);
    setNameScripted(p_nameScripted != null ? PropertyConverter.importBoolean(p_nameScripted) : false);
    setNameQuoted(p_nameQuoted != null ? PropertyConverter.importBoolean(p_nameQuoted) : false);
    setComment(p_comment != null ? PropertyConverter.importString(p_comment) : null);
    setTargetSchemaName(p_targetSchemaName != null ? PropertyConverter.importString(p_targetSchemaName) : null);
    // An absent TargetObjectKind becomes ObjectKind.NONE, and absent target schema and object
    // names become null. An empty map thus leaves all three target fields at their defaults, with
    // NO_NAME and false filling the name and flags.
    setTargetObjectKind(p_targetObjectKind != null ? PropertyConverter.importObjectKind(p_targetObjectKind) : ObjectKind.NONE);
    setTargetObjectName(p_targetObjectName != null ? PropertyConverter.importString(p_targetObjectName) : null);
  }
}
