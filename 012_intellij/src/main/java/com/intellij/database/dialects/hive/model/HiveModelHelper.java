/*
 * Chooses icons for Hive model elements, changing only the icon for roles that can log in.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.psi.DbPresentation;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HiveModelHelper implements ModelHelper {
  @Override
  @Nullable
  public Icon getIcon(@NotNull BasicElement o) {
    // roles that can log in are shown as users
    if (o instanceof HiveRole && ((HiveRole)o).isCanLogin()) {
      return DbPresentation.getIcon(ObjectKind.USER);
    }
    // Every other element, including roles without login, uses the interface's default icon.
    return ModelHelper.super.getIcon(o);
  }
}
