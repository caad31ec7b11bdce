/*
 * Describes the editable form of a DB2 synonym: its parent is a schema, it holds no child
 * families, and it records the schema, kind and name of the object it points to. importProperties
 * reads nine string keys, converts each present value through PropertyConverter and calls the
 * matching setter. It substitutes a default for each missing key, so every listed property is
 * assigned on each call.
 */
package com.intellij.database.dialects.db2.model;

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

public interface Db2ModSynonym extends Db2Synonym, BasicModSynonym, BasicModIdentifiedElement, BasicModNamedElement {
  @Override
  default @NotNull Db2ModSchema getSchema() {
    @SuppressWarnings("NullableProblems")
    @NotNull Db2ModSchema p = getParent();
    return p;
  }

  @Override
  @NotNull
  Db2ModSchema getParent();

  @Override
  @NotNull
  ModNamingIdentifyingFamily<? extends Db2ModSynonym> getParentFamily();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    @SuppressWarnings("NullableProblems") @NotNull List<? extends ModFamily<? extends BasicModElement>> f = Collections.emptyList();
    return f;
  }

  @Override
  @SuppressWarnings("RedundantThrows")
  void setComment(@Nullable String comment);

  @Override
  @SuppressWarnings("RedundantThrows")
  void setTargetSchemaName(@Nullable String targetSchemaName);

  @Override
  @SuppressWarnings("RedundantThrows")
  void setTargetObjectKind(@NotNull ObjectKind targetObjectKind);

  @Override
  @SuppressWarnings("RedundantThrows")
  void setTargetObjectName(@Nullable String targetObjectName);

  @SuppressWarnings({"RedundantThrows", "SpellCheckingInspection"})
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String _oid = _properties.get("ObjectId");
    String _name = _properties.get("Name");
    String _nameSurrogate = _properties.get("NameSurrogate");
    String _nameScripted = _properties.get("NameScripted");
    String _nameQuoted = _properties.get("NameQuoted");
    String _comment = _properties.get("Comment");
    String _targetSchemaName = _properties.get("TargetSchemaName");
    String _targetObjectKind = _properties.get("TargetObjectKind");
    String _targetObjectName = _properties.get("TargetObjectName");
    // Example: a map with Name=S and TargetObjectName=T leaves id Long.MIN_VALUE, the three name
    // flags false, comment and target schema null, target kind NONE, and target name from
    // importString(T).
    setObjectId(_oid != null ? PropertyConverter.importLong(_oid) : Long.MIN_VALUE);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setTargetSchemaName(_targetSchemaName != null ? PropertyConverter.importString(_targetSchemaName) : null);
    setTargetObjectKind(_targetObjectKind != null ? PropertyConverter.importObjectKind(_targetObjectKind) : ObjectKind.NONE);
    setTargetObjectName(_targetObjectName != null ? PropertyConverter.importString(_targetObjectName) : null);
  }
}
