package com.intellij.database.model.basic;

import com.intellij.database.Dbms;
import com.intellij.database.util.Casing;
import com.intellij.database.util.Version;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BasicModRoot extends BasicRoot, BasicModElement {
  @Override
  default @Nullable BasicModElement getParent() {
    return null;
  }

  void setDbms(@Nullable Dbms dbms);

  void setServerVersion(@Nullable Version serverVersion);

  default void setDefaultCasing(@NotNull Casing defaultCasing) {}
}
