package com.intellij.database.model.basic;

import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicModTrigger extends BasicTrigger, BasicModSourceAware {
  default void setTurn(@Nullable TrigTurn turn) {}

  default void setEvents(@NotNull Set<TrigEvent> events) {}

  default void setColNames(@NotNull List<String> colNames) {}

  default void setColNames(String... colNames) {
    // The list Arrays.asList returns is fixed-size and backed by the array; a null array throws
    // NullPointerException.
    setColNames(Arrays.asList(colNames));
  }

  default void setCondition(@Nullable String condition) {}
}
