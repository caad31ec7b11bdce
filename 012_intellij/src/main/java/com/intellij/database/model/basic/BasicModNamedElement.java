package com.intellij.database.model.basic;

import org.jetbrains.annotations.NotNull;

public interface BasicModNamedElement extends BasicNamedElement, BasicModElement {
  void setName(@NotNull String name);

  void setNameQuoted(boolean nameQuoted);

  void setNameScripted(boolean nameScripted);

  void setNameSurrogate(boolean nameSurrogate);
}
