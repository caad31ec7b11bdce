package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "namespace A { ... }", "module "m" { ... }".
 */
public interface TypeScriptModule extends com.intellij.lang.javascript.psi.JSElementBase, com.intellij.lang.javascript.psi.JSExecutionScope {
  /** The quoted name of an external module declaration ("\"m\"" of "declare module 'm'"), or null. */
  @org.jetbrains.annotations.Nullable
  default String getExternalModuleText() {
    // Only leaves before the body's "{" are scanned, so a string inside the body is not taken for
    // the name. Either quote is turned into double quotes: 'm' gives "\"m\"". One-character leaves
    // are skipped.
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getFirstChild() != null) continue;
      String text = child.getText();
      if (text.length() > 1 && (text.charAt(0) == '"' || text.charAt(0) == '\'')) return "\"" + text.substring(1, text.length() - 1) + "\"";
      if ("{".equals(text)) break;
    }
    return null;
  }

  /** Whether it is an external module declaration ("declare module 'a'"). */
  default boolean isExternal() {
    // Any quoted name before the body makes it external, declared or augmenting.
    return getExternalModuleText() != null;
  }

  /** Whether it is a namespace ("namespace A", "module A"), not an external module ("module 'a'") or "global". */
  default boolean isInternal() {
    // "global" has no quoted name, so it is excluded here explicitly.
    return getExternalModuleText() == null && !isGlobalScopeAugmentation();
  }

  /** Whether it is "declare global { ... }". */
  default boolean isGlobalScopeAugmentation() {
    // Only a leaf "global" before the body's "{" marks it; the same word inside the body does not.
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getFirstChild() == null && "global".equals(child.getText())) return true;
      if (child.getFirstChild() == null && "{".equals(child.getText())) break;
    }
    return false;
  }

  /** Whether it is an external module declared inside a module file (it augments that module). */
  default boolean isAugmentation() {
    // The quoted module only counts as an augmentation in an ES6 module file. In any other file
    // this is false.
    com.intellij.psi.PsiFile file = getContainingFile();
    return getExternalModuleText() != null && file instanceof com.intellij.lang.javascript.psi.JSFile &&
           ((com.intellij.lang.javascript.psi.JSFile)file).getModuleStatus() == com.intellij.lang.javascript.psi.JSFile.ModuleStatus.ES6;
  }

  /** Whether it is "declare module 'm';" without a body. */
  default boolean isShorthandAmbientModule() {
    // Any leaf "{" among the direct children means a body. Without one, only a quoted module is
    // shorthand, so "namespace A;" is not.
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getFirstChild() == null && "{".equals(child.getText())) return false;
    }
    return getExternalModuleText() != null;
  }

  /** Whether it declares values (not only types), so that it exists at run time. */
  default boolean isInstantiated() {
    // Interfaces, type aliases and import-equals statements declare no values, and an empty module
    // is not instantiated. These skips must come before the final test: an import statement is a
    // JSStatement, and an interface or alias is a JSClass, so either would otherwise count as a
    // value.
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof TypeScriptInterface || child instanceof TypeScriptTypeAlias || child instanceof TypeScriptImportStatement) continue;
      if (child instanceof TypeScriptModule) {
        // A nested module counts only when it declares values itself.
        if (((TypeScriptModule)child).isInstantiated()) return true;
        continue;
      }
      if (child instanceof com.intellij.lang.javascript.psi.JSStatement || child instanceof com.intellij.lang.javascript.psi.JSFunction ||
          child instanceof com.intellij.lang.javascript.psi.ecmal4.JSClass) {
        return true;
      }
    }
    return false;
  }

  /** Whether its declarations are exported without "export": an ambient module without export statements. */
  default boolean hasImplicitExportForDeclarations() {
    // Ambient means a "declare" modifier or a ".d.ts" file. A module that is neither never exports
    // implicitly.
    com.intellij.lang.javascript.psi.ecmal4.JSAttributeList list = getAttributeList();
    boolean ambient = list != null && list.hasModifier(com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.ModifierType.DECLARE) ||
                      getContainingFile() != null && getContainingFile().getName().endsWith(".d.ts");
    if (!ambient) return false;
    // A single direct export declaration or export assignment turns implicit export off for the
    // whole module.
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration || child instanceof com.intellij.lang.ecmascript6.psi.JSExportAssignment) return false;
    }
    return true;
  }

  /** Whether the element is in a module whose declarations are exported without "export". */
  static boolean isImplicitExportAvailable(@org.jetbrains.annotations.NotNull com.intellij.psi.PsiElement element) {
    // A variable sits inside its var statement, so that statement is stepped over to reach the
    // module.
    com.intellij.psi.PsiElement parent = element.getParent();
    if (parent instanceof com.intellij.lang.javascript.psi.JSVarStatement) parent = parent.getParent();
    return parent instanceof TypeScriptModule && ((TypeScriptModule)parent).hasImplicitExportForDeclarations();
  }
}
