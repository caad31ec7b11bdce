package com.intellij.database.script;

import org.jetbrains.annotations.NotNull;

public final class CompositeTextFun {
  private CompositeTextFun() {}

  /**
   * A copy that does not change when the original does.
   */
  public static @NotNull CompositeText copy(@NotNull CompositeText text) {
    // SimpleCompositeText copies the list; Fragment fields are final, so sharing the fragments
    // themselves is enough.
    return new SimpleCompositeText(text.getFragments());
  }
}
