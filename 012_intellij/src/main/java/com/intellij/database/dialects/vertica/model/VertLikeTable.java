/*
 * Sets out the common table contract: a named, identified major object whose comment defaults to
 * null and which counts as non-temporary unless overridden.
 */
package com.intellij.database.dialects.vertica.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicTableOrView;

import org.jetbrains.annotations.Nullable;

public interface VertLikeTable extends BasicTableOrView, BasicMajorObject, BasicIdentifiedElement, BasicNamedElement {
  @Nullable
  @Override
  default String getComment() {return null;}

  @Override
  default boolean isTemporary() {return false;}
}
