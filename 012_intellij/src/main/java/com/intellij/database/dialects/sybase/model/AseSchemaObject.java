package com.intellij.database.dialects.sybase.model;

import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicSchemaObject;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the SchemaObject kinds share.
 */
public interface AseSchemaObject extends BasicSchemaObject, BasicNamedElement, BasicIdentifiedElement {
  @NotNull Set<TrigEvent> getEvents();

  int getSourceTextLength();

  int getStateNumber();

  @Nullable TrigTurn getTurn();
}
