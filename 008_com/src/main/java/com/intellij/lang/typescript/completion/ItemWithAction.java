/*
 * Pairs a completion string with an optional runnable import action; both fields are public and
 * can be reassigned.
 */
package com.intellij.lang.typescript.completion;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemWithAction {
  @NotNull
  public String item;
  @Nullable
  public Runnable importAction;

  public ItemWithAction(@NotNull String item, @Nullable Runnable importAction) {
    this.item = item;
    this.importAction = importAction;
  }
}
