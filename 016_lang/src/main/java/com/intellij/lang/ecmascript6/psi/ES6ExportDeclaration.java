package com.intellij.lang.ecmascript6.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "export { ... } [from "module"]", "export * from "module"".
 */
public interface ES6ExportDeclaration extends ES6ImportExportDeclaration {
  /** True for "export * from ...". */
  default boolean isExportAll() {
    // Matches a direct child whose whole text is "*", by text rather than by token type.
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if ("*".equals(child.getText())) return true;
    }
    return false;
  }

  @NotNull
  ES6ExportSpecifier[] getExportSpecifiers();

  /** True when it exports names of another module ("export {a} from \"m\""). */
  default boolean isReExport() {
    // Any from clause counts, whether the declaration lists specifiers or uses "*".
    return getFromClause() != null;
  }

  /** The default binding it re-exports ("export x from \"m\""), if any. */
  @Nullable
  default ES6ExportedDefaultBinding getExportedDefaultBinding() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, ES6ExportedDefaultBinding.class);
  }
}
