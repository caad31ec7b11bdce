/*
 * Describes the editable form of a DB2 trigger, owned by a trigger target such as a table and
 * holding no child families. Besides name and comment, it records source text length, turn, the
 * set of trigger events and a schema name. importProperties reads nine string keys, converts each
 * present one through PropertyConverter and passes it to its setter, falling back to a default for
 * each missing key.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTrigger;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Db2ModTrigger extends Db2Trigger, BasicModTrigger, Db2ModSourceAware, BasicModNamedElement {
  @Override
  default @NotNull Db2ModTriggerTarget getTriggerTarget() {
    @SuppressWarnings("NullableProblems")
    @NotNull Db2ModTriggerTarget p = getParent();
    return p;
  }

  @Override
  @NotNull
  Db2ModTriggerTarget getParent();

  @Override
  @NotNull
  ModNamingFamily<? extends Db2ModTrigger> getParentFamily();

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
  void setSourceTextLength(int sourceTextLength);

  @Override
  @SuppressWarnings("RedundantThrows")
  void setTurn(@Nullable TrigTurn turn);

  @Override
  @SuppressWarnings("RedundantThrows")
  void setEvents(@NotNull Set<TrigEvent> events);

  void setSchemaName(@Nullable String schemaName);

  @SuppressWarnings({"RedundantThrows", "SpellCheckingInspection"})
  @Override
  default void importProperties(@NotNull Map<String, String> _properties) {
    String _name = _properties.get("Name");
    String _nameSurrogate = _properties.get("NameSurrogate");
    String _nameScripted = _properties.get("NameScripted");
    String _nameQuoted = _properties.get("NameQuoted");
    String _comment = _properties.get("Comment");
    String _sourceTextLength = _properties.get("SourceTextLength");
    String _turn = _properties.get("Turn");
    String _events = _properties.get("Events");
    String _schemaName = _properties.get("SchemaName");
    setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
    setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
    setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
    setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
    setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
    // A missing SourceTextLength becomes 0 and a missing Turn becomes null, since setTurn accepts
    // null.
    setSourceTextLength(_sourceTextLength != null ? PropertyConverter.importInt(_sourceTextLength) : 0);
    setTurn(_turn != null ? PropertyConverter.importTrigTurn(_turn) : null);
    // setEvents requires a non-null set, so a missing Events key yields Collections.emptySet(), an
    // immutable empty set, instead of null.
    setEvents(_events != null ? PropertyConverter.importSetOfTrigEvent(_events) : Collections.emptySet());
    // The schema name is stored as given or null; it is separate from the parent, which is a
    // trigger target rather than a schema.
    setSchemaName(_schemaName != null ? PropertyConverter.importString(_schemaName) : null);
  }
}
