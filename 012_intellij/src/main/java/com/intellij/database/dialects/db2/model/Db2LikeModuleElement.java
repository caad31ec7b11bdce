/*
 * Gives named, identified DB2 module elements a default null comment.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicNamedElement;

import org.jetbrains.annotations.Nullable;

public interface Db2LikeModuleElement extends BasicNamedElement, BasicIdentifiedElement {
  @Override
  default @Nullable String getComment() { return null; }
}
