/*
 * Describes the editable form of a DB2 sequence inside a schema: the parent is a schema, the
 * sequence owns no child families, and importProperties fills every settable property from a
 * string map. Each value found under its key is converted by PropertyConverter and passed to the
 * matching setter. Each absent key falls back to a fixed default, so one call runs all eleven
 * setters listed there.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.SequenceIdentity;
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

public interface Db2ModSequence extends Db2Sequence, BasicModIdentifiedElement, BasicModNamedElement {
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
  ModNamingIdentifyingFamily<? extends Db2ModSequence> getParentFamily();

  @Override
  default @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    @SuppressWarnings("NullableProblems") @NotNull List<? extends ModFamily<? extends BasicModElement>> f = Collections.emptyList();
    return f;
  }

  @Override
  @SuppressWarnings("RedundantThrows")
  void setComment(@Nullable String comment);

  void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity);

  void setCacheSize(int cacheSize);

  void setCycling(boolean cycling);

  void setOrdered(boolean ordered);

  void setDataType(@NotNull DataType dataType);

  @SuppressWarnings({"RedundantThrows", "SpellCheckingInspection"})
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    // All keys are read first, then the setters run in the fixed order below.
    String _oid = _properties.get("ObjectId");
    String _name = _properties.get("Name");
    String _nameSurrogate = _properties.get("NameSurrogate");
    String _nameScripted = _properties.get("NameScripted");
    String _nameQuoted = _properties.get("NameQuoted");
    String _comment = _properties.get("Comment");
    String _sequenceIdentity = _properties.get("SequenceIdentity");
    String _cacheSize = _properties.get("CacheSize");
    String _cycling = _properties.get("Cycling");
    String _ordered = _properties.get("Ordered");
    String _dataType = _properties.get("DataType");
    // A missing ObjectId maps to Long.MIN_VALUE, not 0. Example: a map holding only Name=SEQ1
    // yields the name from importString, id Long.MIN_VALUE, cache size 0, cycling and ordered
    // false, comment and identity null, and data type NO_DATA_TYPE.
    setObjectId(_oid != null ? PropertyConverter.importLong(_oid) : Long.MIN_VALUE);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setSequenceIdentity(_sequenceIdentity != null ? PropertyConverter.importSequenceIdentity(_sequenceIdentity) : null);
    setCacheSize(_cacheSize != null ? PropertyConverter.importInt(_cacheSize) : 0);
    setCycling(_cycling != null ? PropertyConverter.importBoolean(_cycling) : false);
    setOrdered(_ordered != null ? PropertyConverter.importBoolean(_ordered) : false);
    setDataType(_dataType != null ? PropertyConverter.importDataType(_dataType) : ModelConsts.NO_DATA_TYPE);
  }
}
