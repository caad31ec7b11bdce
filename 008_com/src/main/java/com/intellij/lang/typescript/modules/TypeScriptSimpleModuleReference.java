/*
 * Resolves a TypeScript module path segment, passing every file extension known to the TypeScript
 * imports resolver as an implicit extension and accepting folders as targets. Context resolution
 * goes through a final override that forwards to an overridable hook, so subclasses change
 * resolution only there. A specifier with a JS extension is first retried against the TypeScript
 * extensions. Implicit-extension results drop JS files that are not external modules. On rename,
 * the JS extension the reference already used is kept.
 */
package com.intellij.lang.typescript.modules;

import com.intellij.lang.javascript.frameworks.modules.JSModuleReferenceBase;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.typescript.tsconfig.TypeScriptFileImportsResolver;
import com.intellij.lang.typescript.tsconfig.TypeScriptImportsResolverProvider;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.util.ArrayUtil;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptSimpleModuleReference extends JSModuleReferenceBase {
  @NotNull
  public static String[] getAllTsExtensionsWithDot() {
    // The extension list is rebuilt on each call. The constructor passes it to the base class as
    // the implicit extensions.
    return ArrayUtil.toStringArray(TypeScriptImportsResolverProvider.getAllFileExtensionsWithDot());
  }

  public TypeScriptSimpleModuleReference(String str, int index, TextRange range, FileReferenceSet refSet) {
    super(str, index, range, refSet, getAllTsExtensionsWithDot());
  }

  @Override
  public String getNewFileTemplateName() {
    return "TypeScript_module.ts";
  }

  @Override
  protected boolean isPreferImplicitExtension() {
    return true;
  }

  @Override
  protected final void innerResolveInContext(@NotNull String referenceText, @NotNull PsiFileSystemItem context,
                                             @NotNull Collection<ResolveResult> results, boolean caseSensitive) {
    // Final so that subclasses cannot skip the hook. They override processResolveInContext
    // instead.
    processResolveInContext(referenceText, context, results, caseSensitive);
  }

  protected void processResolveInContext(@NotNull String referenceText, @NotNull PsiFileSystemItem context,
                                         Collection<ResolveResult> results, boolean caseSensitive) {
    // The default hook runs the unmodified base resolution.
    super.innerResolveInContext(referenceText, context, results, caseSensitive);
  }

  /**
   * Removes JS files that are not external modules (isCommonJSModule: an import or export at the top, or CommonJS), since
   * they cannot be imported; results of other types are kept.
   */
  protected void removeNotExternalModules(@NotNull Collection<ResolveResult> results) {
    // Removes through the iterator, so entries can be dropped while the collection is being
    // traversed.
    Iterator<ResolveResult> iterator = results.iterator();
    while (iterator.hasNext()) {
      ResolveResult resolveResult = iterator.next();
      PsiElement element = resolveResult.getElement();
      // Only JSFile elements are tested. Directories, TypeScript files of other PSI types and
      // other results stay in the list.
      if (element instanceof JSFile && !((JSFile)element).isCommonJSModule()) {
        iterator.remove();
      }
    }
  }

  @Override
  protected void innerResolveWithoutImplicitExtensions(@NotNull String referenceText, @NotNull PsiFileSystemItem context,
                                                       @NotNull Collection<ResolveResult> results, boolean caseSensitive) {
    if (TypeScriptFileImportsResolver.hasJsExtension(referenceText)) {
      // The collection may already hold results, so the size is compared before and after instead
      // of checking for emptiness.
      int sizeBefore = results.size();
      String withoutExtension = FileUtil.getNameWithoutExtension(referenceText);
      // a reference with a JS extension is first tried against the TypeScript extensions
      innerResolveWithExtensions(withoutExtension, context, results, caseSensitive, TypeScriptFileImportsResolver.TS_EXTENSIONS);
      if (sizeBefore != results.size()) {
        return;
      }
    }
    super.innerResolveWithoutImplicitExtensions(referenceText, context, results, caseSensitive);
  }

  @Override
  protected void filterImplicitElementsResolveInContext(@NotNull String text,
                                                        @NotNull PsiFileSystemItem context,
                                                        @NotNull Collection<ResolveResult> results,
                                                        boolean caseSensitive) {
    super.filterImplicitElementsResolveInContext(text, context, results, caseSensitive);
    // Runs after the base filtering, so it applies to the final implicit-extension results.
    removeNotExternalModules(results);
  }

  @Override
  protected String fixExtension(@Nullable String newName, @Nullable String oldRefText) {
    // If a reference read "foo.js" and the target is renamed to "bar.ts", the TypeScript extension
    // is cut off by its length and the old JS extension is appended. The reference then keeps a JS
    // ending instead of switching to the TypeScript one.
    String newExtension = findExtension(newName, TypeScriptFileImportsResolver.TS_EXTENSIONS);
    if (newExtension != null) {
      String oldExtension = findExtension(oldRefText, TypeScriptFileImportsResolver.JS_EXTENSIONS);
      if (oldExtension != null) {
        return super.fixExtension(newName.substring(0, newName.length() - newExtension.length()) + oldExtension,
                                  oldRefText);
      }
    }
    // Used when the new name has no TypeScript extension or the old text has no JS extension.
    return super.fixExtension(newName, oldRefText);
  }

  @Override
  protected boolean isAllowFolders() {
    // Directories count as valid resolve targets for this reference.
    return true;
  }
}
