/*
 * Gives Vertica models a modify overload that fixes the root type to VertModRoot before delegating
 * to the generic modify.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.ModelModifier;
import com.intellij.database.model.basic.BasicModModel;

import org.jetbrains.annotations.NotNull;

public interface VertModModel extends VertModel, BasicModModel {
  default void modify(@NotNull ModelModifier<? super VertModRoot> modifier) {
    modify(VertModRoot.class, modifier);
  }
}
