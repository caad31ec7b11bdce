package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the import and export elements resolve to: specifiers to the module members they name, bindings to the
 * module (namespace import) or its default export, from-clauses to the module files.
 */
public final class ES6ImportResolveUtil {
  private ES6ImportResolveUtil() { }

  /** The module members a specifier names ("a" in "import {a} from './m'", or a local name in "export {a}"). */
  @NotNull
  public static ResolveResult[] multiResolve(@NotNull ES6ImportExportSpecifier specifier) {
    return ES6PsiUtil.resolveSymbolForSpecifier(specifier);
  }

  /** Like {@link #multiResolve}, but a result that is itself an import (specifier, alias, binding) is followed on. */
  @NotNull
  public static ResolveResult[] resolveOverAliases(@NotNull ES6ImportExportSpecifier specifier) {
    List<ResolveResult> out = new ArrayList<>();
    Set<PsiElement> visited = new HashSet<>();
    // Seeded with the specifier itself, so a chain of re-exports that leads back to it stops
    // instead of recursing forever.
    visited.add(specifier);
    collectOverAliases(specifier.multiResolve(false), out, visited);
    return out.toArray(ResolveResult.EMPTY_ARRAY);
  }

  private static void collectOverAliases(@NotNull ResolveResult[] results, @NotNull List<ResolveResult> out, @NotNull Set<PsiElement> visited) {
    for (ResolveResult result : results) {
      PsiElement element = result.getElement();
      // Unresolved results carry no element and are dropped.
      if (element == null) continue;
      // An alias is followed through its specifier. When it has none, next is null and the alias
      // falls through to the checks below.
      ES6ImportExportSpecifier next = element instanceof ES6ImportExportSpecifierAlias
                                      ? ((ES6ImportExportSpecifierAlias)element).findSpecifierElement()
                                      : element instanceof ES6ImportExportSpecifier ? (ES6ImportExportSpecifier)element : null;
      if (next != null) {
        // Each specifier is followed once, so a second visit, as in a cycle, adds nothing.
        if (visited.add(next)) collectOverAliases(next.multiResolve(false), out, visited);
        continue;
      }
      if (element instanceof ES6ImportedBinding) {
        // A binding is replaced by what it refers to, once per binding, each target wrapped in a
        // new result.
        if (visited.add(element)) {
          for (PsiElement referenced : ((ES6ImportedBinding)element).findReferencedElements()) out.add(new JSResolveResult(referenced));
        }
        continue;
      }
      // Anything else is a final target and is kept as it came; duplicates are not removed.
      out.add(result);
    }
  }

  /** A namespace import gives the module; a default import gives the module's default export(s). */
  @NotNull
  public static Collection<PsiElement> findReferencedElements(@NotNull ES6ImportedBinding binding) {
    ES6ImportExportDeclaration declaration = PsiTreeUtil.getParentOfType(binding, ES6ImportExportDeclaration.class);
    // A binding outside any import or export declaration refers to nothing.
    if (declaration == null) return Collections.emptyList();
    if (binding.isNamespaceImport()) {
      ES6FromClause fromClause = declaration.getFromClause();
      // A namespace import with no from clause gives nothing.
      if (fromClause == null) return Collections.emptyList();
      return ES6PsiUtil.getBindingAllPossibleExports(fromClause.resolveReferencedElements());
    }
    return ES6PsiUtil.resolveDefaultExport(declaration);
  }

  /** The module files (or ambient modules) a from-clause names. */
  @NotNull
  public static Collection<PsiElement> resolveFromClause(@NotNull ES6FromClause fromClause) {
    // Cached on the clause and dropped on any PSI change, since an edit anywhere can change what
    // the name resolves to.
    return CachedValuesManager.getCachedValue(fromClause, () -> CachedValueProvider.Result.create(
      resolveModule(fromClause, fromClause.getReferenceText()), PsiModificationTracker.MODIFICATION_COUNT));
  }

  @NotNull
  public static Collection<PsiElement> resolveModule(@NotNull PsiElement context, @Nullable String moduleName) {
    // A clause without reference text gives an empty result without a lookup.
    if (moduleName == null) return Collections.emptyList();
    return JSFileReferencesUtil.resolveModuleReference(context, moduleName);
  }
}
