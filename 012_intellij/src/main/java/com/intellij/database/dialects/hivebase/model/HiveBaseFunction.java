/*
 * Read-only model of a Hive function as a routine leaf whose schema is its parent. Its kind is
 * always ROUTINE, and its parent family and comment default to null.
 */
package com.intellij.database.dialects.hivebase.model;

import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicLeaf;
import com.intellij.database.model.basic.BasicMajorObject;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicRoutine;
import com.intellij.database.model.families.NamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HiveBaseFunction extends
  BasicRoutine,
  BasicMajorObject,
  BasicNamedElement,
  BasicLeaf {

  @NotNull
  @Override
  default ObjectKind getKind() { return ObjectKind.ROUTINE;}

  /**
   * Delegates straight to getParent, so a function with no parent schema reports a null schema.
   */
  @Override
  default @Nullable HiveBaseSchema getSchema() { return getParent();}

  @Override
  @Nullable HiveBaseSchema getParent();

  @Override
  default @Nullable NamingFamily<? extends HiveBaseFunction> getParentFamily() {
    // Gives null instead of a naming family unless an implementation overrides it.
    return null;
  }

  @Override
  default @Nullable String getComment() {
    return null;
  }
}
