package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects type text in a string without limits; subclasses decide which types to take.
 */
public class JSTypeTextStringBuilder implements JSTypeTextBuilder {
  protected final StringBuilder myStringBuilder = new StringBuilder();

  @Override
  public boolean startProcessType(@NotNull JSType type) {
    // Accepts every type; subclasses return false to skip one.
    return true;
  }

  @Override
  public void endProcessType(@NotNull JSType type) {
  }

  @NotNull
  @Override
  public JSTypeTextBuilder append(@Nullable String text) {
    // Null is dropped; StringBuilder.append would otherwise write "null".
    if (text != null) {
      myStringBuilder.append(text);
    }
    return this;
  }

  @NotNull
  @Override
  public String getResult() {
    return myStringBuilder.toString();
  }
}
