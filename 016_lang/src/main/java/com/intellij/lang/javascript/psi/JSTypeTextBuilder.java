/*
 * Collects type text: types are opened with startProcessType and closed with endProcessType while
 * text is appended, and getResult() returns the text.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSTypeTextBuilder {
  boolean startProcessType(@NotNull JSType type);

  void endProcessType(@NotNull JSType type);

  @NotNull
  JSTypeTextBuilder append(@Nullable String text);

  @NotNull
  String getResult();
}
