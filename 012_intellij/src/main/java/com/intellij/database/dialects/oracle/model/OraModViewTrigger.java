package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSchemaObject;
import com.intellij.database.model.basic.BasicModTrigger;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modifiable OraViewTrigger.
 */
public interface OraModViewTrigger extends OraViewTrigger, OraModTrigger, BasicModTrigger, BasicModSchemaObject, OraModSourceAware, BasicModNamedElement {
  @Override
  @NotNull OraModView getParent();

  @Override
  @NotNull ModNamingIdentifyingFamily<? extends OraModViewTrigger> getParentFamily();

  void setColNames(@NotNull List<String> colNames);

  void setComment(@Nullable String comment);

  void setCreatedTimestamp(@Nullable Date createdTimestamp);

  void setDependsOnIds(@NotNull Set<Long> dependsOnIds);

  void setErrors(@NotNull List<SourceError> errors);

  /**
   * Varargs convenience. Arrays.asList wraps the given array without copying, so the list is
   * fixed-size and later writes to the array show through it. A call with no arguments passes an
   * empty list.
   */
  default void setErrors(SourceError... errors) {
    setErrors(Arrays.asList(errors));
  }

  void setEvents(@NotNull Set<TrigEvent> events);

  void setInvalid(boolean invalid);

  void setModifiedTimestamp(@Nullable Date modifiedTimestamp);

  void setObfuscated(boolean obfuscated);

  void setObjectId(long objectId);

  void setSourceTextLength(int sourceTextLength);

  void setTurn(@Nullable TrigTurn turn);


  /**
   * Every property read here is overwritten, and a missing key yields its default. "Errors" is not
   * read, so an import leaves the current errors as they are.
   */
  @Override
  default void importProperties(@NotNull Map<String, String> properties) {
    String _colNames = properties.get("ColNames");
    String _comment = properties.get("Comment");
    String _createdTimestamp = properties.get("CreatedTimestamp");
    String _dependsOnIds = properties.get("DependsOnIds");
    String _events = properties.get("Events");
    String _invalid = properties.get("Invalid");
    String _modifiedTimestamp = properties.get("ModifiedTimestamp");
    String _name = properties.get("Name");
    String _nameQuoted = properties.get("NameQuoted");
    String _nameScripted = properties.get("NameScripted");
    String _nameSurrogate = properties.get("NameSurrogate");
    String _obfuscated = properties.get("Obfuscated");
    String _objectId = properties.get("ObjectId");
    String _sourceTextLength = properties.get("SourceTextLength");
    String _turn = properties.get("Turn");
    // A missing key passes the shared immutable empty list or set from Collections, not a fresh
    // mutable one.
    setColNames(_colNames != null ? PropertyConverter.importListOfString(_colNames) : Collections.emptyList());
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    setCreatedTimestamp(_createdTimestamp != null ? PropertyConverter.importDate(_createdTimestamp) : null);
    setDependsOnIds(_dependsOnIds != null ? PropertyConverter.importSetOfLong(_dependsOnIds) : Collections.emptySet());
    setEvents(_events != null ? PropertyConverter.importSetOfTrigEvent(_events) : Collections.emptySet());
    setInvalid(_invalid != null ? PropertyConverter.importBoolean(_invalid) : false);
    setModifiedTimestamp(_modifiedTimestamp != null ? PropertyConverter.importDate(_modifiedTimestamp) : null);
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setObfuscated(_obfuscated != null ? PropertyConverter.importBoolean(_obfuscated) : false);
    // Long.MIN_VALUE is the "no object id" value. The export methods in this package skip it, so a
    // missing key and an unset id end in the same state.
    setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
    setSourceTextLength(_sourceTextLength != null ? PropertyConverter.importInt(_sourceTextLength) : 0);
    setTurn(_turn != null ? PropertyConverter.importTrigTurn(_turn) : null);
  }
}
