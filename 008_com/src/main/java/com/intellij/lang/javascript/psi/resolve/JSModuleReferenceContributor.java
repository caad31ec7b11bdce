/*
 * Collects module references for a JavaScript module path from every applicable contributor
 * registered under an extension point, and resolves them to elements.
 * getReferencesForStringLiteral unquotes a literal and passes it to getReferences, which merges
 * each contributor's references. resolveReferences resolves one contributor's references and keeps
 * only the targets of the highest-weight references that resolved. getActualPath strips a loader
 * prefix ending in '!' and a query starting at '?' from a module path.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathConfiguration;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.frameworks.modules.JSParentReference;
import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSModuleReferenceContributor {
  /**
   * getReferences and getSortedExtensions both read the contributors from this point.
   */
  ExtensionPointName<JSModuleReferenceContributor> EP_NAME = ExtensionPointName.create("JavaScript.moduleReferenceContributor");

  /**
   * resolveReferences uses this weight for references that are not JSModuleBaseReference, and
   * getSortedExtensions orders contributors by it.
   */
  default int getDefaultWeight() {
    return JSModuleBaseReference.ModuleTypes.DEFAULT.weight();
  }

  @NotNull
  PsiReference[] getCommonJSModuleReferences(@NotNull String path, @NotNull PsiElement context, int shift, @Nullable PsiReferenceProvider provider);

  @NotNull
  PsiReference[] getAllReferences(@NotNull String path, @NotNull PsiElement context, int shift, @Nullable PsiReferenceProvider provider);

  boolean isApplicable(@NotNull final PsiElement context);

  @NotNull
  default Collection<PsiElement> resolveReferences(@NotNull PsiElement context, @NotNull String path, boolean isCommonJS) {
    // Shift 0 and no provider, since only the resolve targets are used, not text ranges.
    PsiReference[] references = isCommonJS ? getCommonJSModuleReferences(path, context, 0, null) : getAllReferences(path, context, 0, null);

    if (references.length == 0) return ContainerUtil.emptyList();

    List<PsiElement> result = ContainerUtil.newSmartList();

    // Only the highest weight wins, and equal weights accumulate. For example, references of
    // weight 1 resolving to A, weight 3 resolving to B and C, and weight 3 resolving to D give B,
    // C, D. References that resolve to nothing never affect the weight.
    int maxWeight = Integer.MIN_VALUE;
    for (PsiReference reference : references) {
      Collection<PsiElement> current = resolveModuleReference(reference);

      if (!current.isEmpty()) {
        final int weight = reference instanceof JSModuleBaseReference ? ((JSModuleBaseReference)reference).getWeight() : getDefaultWeight();
        if (weight < maxWeight) continue;
        if (weight > maxWeight) {
          result.clear();
          maxWeight = weight;
        }
        result.addAll(current);
      }
    }

    return result;
  }

  @Nullable
  default JSModuleNameInfo getModuleInfo(@NotNull JSImportPathConfiguration configuration, @NotNull VirtualFile moduleFileOrDirectory, @NotNull VirtualFile resolvedModuleFile) {
    return null;
  }

  @NotNull
  static PsiReference[] getReferences(@NotNull String unquoted,
                                      @NotNull PsiElement context,
                                      int offset,
                                      @Nullable PsiReferenceProvider provider, boolean commonjsReferencesOnly) {
    PsiReference[] result = PsiReference.EMPTY_ARRAY;

    // Contributors are queried in extension order, and their arrays are appended in that same
    // order.
    for(JSModuleReferenceContributor contributor: EP_NAME.getExtensions()) {
      if (!contributor.isApplicable(context)) continue;
      PsiReference[] references = commonjsReferencesOnly
                                  ? contributor.getCommonJSModuleReferences(unquoted, context, offset, provider)
                                  : contributor.getAllReferences(unquoted, context, offset, provider);

      result = ArrayUtil.mergeArrays(result, references);
    }
    return result;
  }

  static PsiReference[] getReferencesForStringLiteral(@Nullable JSLiteralExpression literalExpression,
                                                      @Nullable PsiReferenceProvider provider, boolean commonjsReferencesOnly) {
    if (literalExpression == null || !literalExpression.isQuotedLiteral()) {
      return com.intellij.psi.PsiReference.EMPTY_ARRAY;
    }

    final String unquotedEscapedText = JSStringUtil.unquoteStringLiteralValue(literalExpression.getText());
    // Offset 1 skips the opening quote, so reference ranges line up with the literal's text.
    return getReferences(unquotedEscapedText, literalExpression, 1, provider, commonjsReferencesOnly);
  }

  @NotNull
  static Collection<PsiElement> resolveModuleReference(@Nullable PsiReference reference) {
    ProgressManager.checkCanceled();

    // Parent references and non-final file path segments give nothing, so only the last segment of
    // a file path yields targets.
    if (reference == null || reference instanceof JSParentReference) {
      return ContainerUtil.emptyList();
    }
    if (reference instanceof FileReference && !((FileReference)reference).isLast()) {
      return ContainerUtil.emptyList();
    }

    if (reference instanceof PsiPolyVariantReference) {
      // All variants are kept, with incompleteCode set to false.
      return JSResolveResult.toElements(((PsiPolyVariantReference)reference).multiResolve(false));
    }

    // A null resolve result becomes an empty list.
    return ContainerUtil.createMaybeSingletonList(reference.resolve());
  }

  @NotNull
  static Pair<Integer, String> getActualPath(@NotNull final String modulePath) {
    // For "loader!./a/b?x=1", the '!' is at 6, so the start is 7. The '?' is at 12, so the result
    // is (7, "./a/b"). Without a '!', the start is 0, and without a '?', the path runs to the end.
    int resourcePathStartInd = modulePath.lastIndexOf('!');

    resourcePathStartInd = resourcePathStartInd >= 0 ? resourcePathStartInd + 1 : 0;

    int resourcePathEndInd = modulePath.indexOf('?', resourcePathStartInd);

    resourcePathEndInd = resourcePathEndInd >= 0 ? resourcePathEndInd : modulePath.length();

    final String requiredModulePath = modulePath.substring(resourcePathStartInd, resourcePathEndInd);

    return Pair.create(resourcePathStartInd, requiredModulePath);
  }

  static JSModuleReferenceContributor[] getSortedExtensions() {
    final JSModuleReferenceContributor[] contributors = EP_NAME.getExtensions();
    // The weight is negated, so contributors with higher default weight come first. Arrays.sort is
    // stable for objects, so equal weights keep extension order.
    Arrays.sort(contributors, Comparator.comparing(el -> -el.getDefaultWeight()));
    return contributors;
  }
}
