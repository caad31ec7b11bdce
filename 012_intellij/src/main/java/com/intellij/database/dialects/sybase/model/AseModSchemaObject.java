package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModSchemaObject;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the ModSchemaObject kinds share.
 */
public interface AseModSchemaObject extends AseSchemaObject, BasicModSchemaObject, BasicModNamedElement, BasicModIdentifiedElement {
  void setComment(@Nullable String comment);

  void setEvents(@NotNull Set<TrigEvent> events);

  void setObjectId(long objectId);

  void setSourceTextLength(int sourceTextLength);

  void setStateNumber(int stateNumber);

  void setTurn(@Nullable TrigTurn turn);
}
