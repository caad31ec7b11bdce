package com.intellij.database.model.basic;

import org.jetbrains.annotations.Nullable;

/**
 * An element known by its name.
 */
public interface BasicNamedElement extends BasicElement {
  default boolean isNameQuoted() {
    return false;
  }

  default boolean isNameScripted() {
    return false;
  }

  /**
   * Whether the name was made up (the database gave the object none).
   */
  default boolean isNameSurrogate() {
    return false;
  }

  @Override
  default @Nullable String getNaturalName() {
    // A made-up name is hidden here, though getName and getRealName still return it.
    return isNameSurrogate() ? null : getName();
  }

  @Override
  default @Nullable String getRealName() {
    return getName();
  }
}
