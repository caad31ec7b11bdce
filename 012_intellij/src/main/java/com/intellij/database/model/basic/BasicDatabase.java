package com.intellij.database.model.basic;

import org.jetbrains.annotations.NotNull;

public interface BasicDatabase extends BasicNamespace {
  @Override
  default @NotNull BasicDatabase getDatabase() {
    return this;
  }
}
