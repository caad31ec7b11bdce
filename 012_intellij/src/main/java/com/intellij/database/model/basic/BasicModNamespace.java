package com.intellij.database.model.basic;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

public interface BasicModNamespace extends BasicNamespace, BasicModElement {
  /**
   * All three setters ignore their value unless an implementation overrides them.
   */
  default void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {}

  default void setCurrent(boolean current) {}

  default void setVisible(boolean visible) {}
}
