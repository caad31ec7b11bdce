package com.intellij.database.model.basic;

import org.jetbrains.annotations.NotNull;

public interface BasicSchema extends BasicNamespace {
  @Override
  default @NotNull BasicSchema getSchema() {
    return this;
  }
}
