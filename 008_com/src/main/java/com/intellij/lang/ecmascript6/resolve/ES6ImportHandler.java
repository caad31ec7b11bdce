package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What ES6 modules (files with imports or exports, TypeScript namespaces) export.
 */
public final class ES6ImportHandler {
  private ES6ImportHandler() { }

  /**
   * The export statements of a module: whether it has any, the local names "export {a, b as c}" exports and the name
   * "export default a" exports as the default.
   */
  public static final class ES6ExportCache {
    private final boolean myHasExportStatements;
    @NotNull private final Set<String> myExportedLocalNames;
    @Nullable private final String myDefaultExportedName;

    /**
     * The set is kept as given, not copied; buildCache hands over a fresh set nothing else holds.
     */
    ES6ExportCache(boolean hasExportStatements, @NotNull Set<String> exportedLocalNames, @Nullable String defaultExportedName) {
      myHasExportStatements = hasExportStatements;
      myExportedLocalNames = exportedLocalNames;
      myDefaultExportedName = defaultExportedName;
    }

    public boolean hasExportStatements() {
      return myHasExportStatements;
    }

    /**
     * A null name is never exported, so a declaration without a name never matches.
     */
    public boolean isExportedByName(@Nullable String localName) {
      return localName != null && myExportedLocalNames.contains(localName);
    }

    /**
     * A null name never matches, even when the module has no default name.
     */
    public boolean isExportedAsDefault(@Nullable String localName) {
      return localName != null && localName.equals(myDefaultExportedName);
    }
  }

  /** The export statements of the file or namespace, kept until its file changes; null for another element. */
  @Nullable
  public static ES6ExportCache getExportedCacheForModule(@NotNull PsiElement moduleOrFile) {
    // Only files and TypeScript namespaces hold export statements to scan; for any other element
    // the result is null, which the callers read as not exported.
    if (!(moduleOrFile instanceof JSFile) && !(moduleOrFile instanceof TypeScriptModule)) return null;
    return CachedValuesManager.getCachedValue(moduleOrFile, () -> CachedValueProvider.Result.create(buildCache(moduleOrFile), moduleOrFile));
  }

  @NotNull
  private static ES6ExportCache buildCache(@NotNull PsiElement module) {
    boolean hasExports = false;
    Set<String> names = new HashSet<>();
    String defaultName = null;
    // Only direct children are scanned, so an export inside a block or function body is not
    // counted.
    for (PsiElement child = module.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof ES6ExportDeclaration) {
        hasExports = true;
        for (ES6ExportSpecifier specifier : ((ES6ExportDeclaration)child).getExportSpecifiers()) {
          // The local name before "as" is recorded: "export {a as b}" adds "a", so a declaration
          // named a counts as exported. A specifier with no name yet is skipped.
          if (specifier.getReferenceName() != null) names.add(specifier.getReferenceName());
        }
      }
      else if (child instanceof ES6ExportDefaultAssignment) {
        hasExports = true;
        JSExpression expression = ((ES6ExportDefaultAssignment)child).getExpression();
        // Only a plain name counts: "export default a" records "a", while "export default a.b" or
        // "export default 1" records none. With several such statements the last one wins.
        if (expression instanceof JSReferenceExpression && ((JSReferenceExpression)expression).getQualifier() == null) {
          defaultName = ((JSReferenceExpression)expression).getReferenceName();
        }
      }
      else if (child instanceof JSPsiElementBase && (((JSPsiElementBase)child).isExported() || ((JSPsiElementBase)child).isExportedWithDefault()) ||
               child instanceof JSVarStatement && isExportedStatement((JSVarStatement)child)) {
        // Declarations with their own export keyword only mark the module as exporting; their
        // names are not added, since isExported reads that flag from the declaration itself.
        hasExports = true;
      }
    }
    return new ES6ExportCache(hasExports, names, defaultName);
  }

  /**
   * The first variable decides for the whole statement: "export var a, b" is checked through a.
   */
  private static boolean isExportedStatement(@NotNull JSVarStatement statement) {
    for (PsiElement child = statement.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSVariable) return ((JSVariable)child).isExported();
    }
    return false;
  }

  /** The module (a namespace or a module file) the declaration is a top-level declaration of, or null. */
  @Nullable
  private static PsiElement findModule(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    // A variable sits inside its var statement, so the search starts above the statement.
    if (parent instanceof JSVarStatement) parent = parent.getParent();
    for (PsiElement e = parent; e != null; e = e.getParent()) {
      if (e instanceof TypeScriptModule || e instanceof PsiFile) return e;
      // The search stops at anything that is not JavaScript or at another declaration element; the
      // element then is not top-level and gets no module.
      if (!(e instanceof JSElement) || e instanceof JSPsiElementBase) return null;
    }
    return null;
  }

  /** Whether the declaration is exported by name: with "export" before it, or by a module's "export {name}". */
  public static boolean isExported(@Nullable PsiElement element) {
    // The declaration's own export flag comes first; the cached export list is needed only for
    // names exported elsewhere in the module.
    if (element instanceof JSPsiElementBase && ((JSPsiElementBase)element).isExported()) return true;
    // A var statement has no name of its own, so only its first variable's export state counts.
    if (element instanceof JSVarStatement) return isExportedStatement((JSVarStatement)element);
    if (!(element instanceof PsiNamedElement)) return false;
    PsiElement module = findModule(element);
    ES6ExportCache cache = module != null ? getExportedCacheForModule(module) : null;
    return cache != null && cache.isExportedByName(((PsiNamedElement)element).getName());
  }

  /** Whether the declaration is the module's default export ("export default" before it, or "export default name"). */
  public static boolean isExportedWithDefault(@Nullable PsiElement element) {
    // Unlike isExported, a var statement is not checked here.
    if (element instanceof JSPsiElementBase && ((JSPsiElementBase)element).isExportedWithDefault()) return true;
    if (!(element instanceof PsiNamedElement)) return false;
    PsiElement module = findModule(element);
    ES6ExportCache cache = module != null ? getExportedCacheForModule(module) : null;
    return cache != null && cache.isExportedAsDefault(((PsiNamedElement)element).getName());
  }

  public static boolean isExportedWithNameOrDefault(@Nullable PsiElement element) {
    return isExported(element) || isExportedWithDefault(element);
  }

  /** Whether the declaration is exported from a module file (not from a namespace). */
  public static boolean isExternalModuleExport(@Nullable PsiElement element) {
    // A declaration inside a namespace has the namespace as its module, even when the namespace is
    // in a file, so this is false for it.
    return element != null && findModule(element) instanceof PsiFile && isExportedWithNameOrDefault(element);
  }
}
