package com.intellij.database.model.basic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicModNamedElement extends BasicNamedElement, BasicModElement {
  void setName(@NotNull String name);

  void setNameQuoted(boolean nameQuoted);

  void setNameScripted(boolean nameScripted);

  void setNameSurrogate(boolean nameSurrogate);

  /**
   * The name its source gives: it becomes the element's name; without one the name it has is a made-up one.
   */
  default void setRealName(@Nullable String realName) {
    // A null realName keeps the current name but marks it as made up; a real name also clears that
    // mark.
    if (realName != null) setName(realName);
    setNameSurrogate(realName == null);
  }
}
