package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

/**
 * A member whose name is computed ("[key]: value") taken as the member of a name that may be it: temporary while the
 * computed name is not known to be that name.
 */
public interface TypeScriptImplicitMemberForComputedProperty extends JSImplicitElement {
  /** The member with the computed name. */
  @Nullable
  PsiElement getExplicitElement();

  /** The import or export specifier the computed name refers to, when it is one. */
  @Nullable
  ES6ImportExportSpecifier findSpecifierElement();

  /**
   * True while the computed name is not confirmed as this member's name.
   */
  boolean isTemporary();
}
