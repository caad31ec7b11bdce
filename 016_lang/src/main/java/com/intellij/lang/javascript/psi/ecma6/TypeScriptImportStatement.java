package com.intellij.lang.javascript.psi.ecma6;

/**
 * "import a = require(\"m\")" or "import a = B.C".
 */
public interface TypeScriptImportStatement extends com.intellij.lang.javascript.psi.JSStatement {
  /** The "require('m')" of "import a = require('m')", or null. */
  @org.jetbrains.annotations.Nullable
  default com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference getExternalModuleReference() {
    // The first direct child of that kind, or null for the "import a = B.C" form.
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference) return (com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference)child;
    }
    return null;
  }

  /** The "a.b" of "import x = a.b", or null. */
  @org.jetbrains.annotations.Nullable
  default com.intellij.lang.typescript.psi.TypeScriptEntityName getInternalModuleReference() {
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof com.intellij.lang.typescript.psi.TypeScriptEntityName) return (com.intellij.lang.typescript.psi.TypeScriptEntityName)child;
    }
    return null;
  }

  /** The modules the import names (through "require('m')"). */
  @org.jetbrains.annotations.NotNull
  default java.util.Collection<? extends com.intellij.psi.PsiElement> findReferencedElements() {
    // The "import a = B.C" form has no external reference, so it names no modules and yields an
    // empty list, not null.
    com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference reference = getExternalModuleReference();
    return reference != null ? reference.multiResolve() : java.util.Collections.emptyList();
  }

  /** The alias's name ("a" of "import a = b.c"), or null. */
  @org.jetbrains.annotations.Nullable
  default com.intellij.psi.PsiElement getNameIdentifier() {
    // The name is the first token after the "import" keyword, skipping whitespace and comments.
    // The flag is recomputed at every other child, so only the token right after "import" is
    // considered.
    boolean afterImport = false;
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof com.intellij.psi.PsiWhiteSpace || child instanceof com.intellij.psi.PsiComment) continue;
      // A composite element right after "import" means there is no plain name, and null is
      // returned at once.
      if (afterImport) return child.getFirstChild() == null ? child : null;
      afterImport = "import".equals(child.getText());
    }
    return null;
  }
}
