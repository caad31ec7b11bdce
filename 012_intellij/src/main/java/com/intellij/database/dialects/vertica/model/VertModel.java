/*
 * Narrows the basic model contract so that a Vertica model's root is typed as VertRoot.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.basic.BasicModel;

import org.jetbrains.annotations.NotNull;

public interface VertModel extends BasicModel {
  @Override
  @NotNull
  VertRoot getRoot();
}
