package com.intellij.database.dialects.generic.model;

import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicSourceAware;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the SourceAware kinds share.
 */
public interface GenericSourceAware extends BasicSourceAware {
  default @Nullable String getComment() {
    return null;
  }

  default @NotNull Set<TrigEvent> getEvents() {
    return Collections.emptySet();
  }

  default int getSourceTextLength() {
    return 0;
  }

  default @Nullable TrigTurn getTurn() {
    return null;
  }

  default boolean isSystem() {
    return false;
  }
}
