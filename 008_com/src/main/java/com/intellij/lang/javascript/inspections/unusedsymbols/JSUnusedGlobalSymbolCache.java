/*
 * Decides whether a PSI element is unused by first asking the implicit-usage extensions, then an
 * answer cached on the element's user data, and only then running a references search. The search
 * stops at the first reference that is not ignored as self-referencing or negligible. Cached
 * answers are checked against modification stamps: a "no reference" answer is tied to the
 * project-wide PSI modification count, a found reference to the stamp of the file containing it.
 * Only saveFoundReference writes the cache; calcUnused reads it but does not store what it
 * computes.
 */
package com.intellij.lang.javascript.inspections.unusedsymbols;

import com.intellij.codeInsight.daemon.ImplicitUsageProvider;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Getter;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.StaticGetter;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.reference.SoftReference;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.ThreeState;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSUnusedGlobalSymbolCache {
  private static final Key<CachedReference> CACHED_VALUE_KEY = Key.create("js.unused.global.symbol.inspection.reference.key");

  /**
   * The extension list is read once, when the class is initialised.
   */
  private static final List<ImplicitUsageProvider> myExtensions = ImplicitUsageProvider.EP_NAME.getExtensionList();

  private JSUnusedGlobalSymbolCache(){}

  public static boolean calcUnused(@NotNull PsiElement element) {
    ThreeState usedFromCache = isUsedImplicitlyOrFromCache(element);
    // YES means used and so returns false; NO means unused and returns true; only UNSURE falls
    // through to a full search.
    if (usedFromCache != ThreeState.UNSURE) return !usedFromCache.toBoolean();
    return calculateUnusedWithoutCaching(element);
  }

  private static boolean calculateUnusedWithoutCaching(@NotNull PsiElement element) {
    SearchScope scope = JSUnusedGlobalSymbolsPass.getScopeForSearch(element);
    // Falls back to the element's own use scope when the pass supplies no search scope.
    if (scope == null) scope = element.getUseScope();

    PsiReference foundReference = findAnyReference(element, scope);

    return foundReference == null;
  }

  public static void saveFoundReference(@Nullable PsiReference foundReference, @NotNull PsiElement elementToSearch) {
    elementToSearch.putUserData(CACHED_VALUE_KEY, new CachedReference(foundReference, elementToSearch.getProject()));
  }

  @Nullable
  public static PsiReference findAnyReference(@NotNull PsiElement element, SearchScope scope) {
    Query<PsiReference> psiReferenceQuery = ReferencesSearch.search(element, scope, true);
    MySearchProcessor processor = new MySearchProcessor(element);
    // The processor returns false at the first accepted reference, which ends the query early.
    psiReferenceQuery.forEach(processor);
    return processor.getFoundReference();
  }

  @NotNull
  public static ThreeState isUsedImplicitlyOrFromCache(@NotNull PsiElement element) {
    for (ImplicitUsageProvider provider : myExtensions) {
      if (provider.isImplicitUsage(element)) return ThreeState.YES;
    }

    CachedReference cachedValue = element.getUserData(CACHED_VALUE_KEY);
    if (cachedValue != null) {
      CachedReferenceData result = cachedValue.getUpToDateOrNull(element.getProject());
      if (result != null) {
        PsiReference ref = result.myReference;
        // A cached null reference means an earlier search found nothing and no PSI change has
        // happened since.
        if (ref == null) return ThreeState.NO;
        // A cached reference that no longer resolves to the element leaves the result UNSURE
        // rather than NO.
        if (ref.isReferenceTo(element)) return ThreeState.YES;
      }
    }

    return ThreeState.UNSURE;
  }

  private static long getModificationStamp(@Nullable PsiReference reference, @NotNull Project project) {
    // With no reference, any PSI change anywhere in the project alters this count and invalidates
    // a cached "unused" answer.
    if (reference == null) return PsiManager.getInstance(project).getModificationTracker().getModificationCount();
    PsiElement element = reference.getElement();
    // -1 marks an invalid element or file; getUpToDateOrNull never accepts it as a match.
    if (!element.isValid()) return -1;

    PsiFile file = element.getContainingFile();
    return (file == null || !file.isValid()) ? -1 : file.getModificationStamp();
  }

  private static class CachedReference {
    @NotNull
    private final Getter<CachedReferenceData> myData;

    private CachedReference(@Nullable PsiReference ref, @NotNull Project project) {
      CachedReferenceData referenceData = new CachedReferenceData(ref, project);
      // A found reference is held softly, so the collector may drop it and get returns null, which
      // forces a new search; a null result is held strongly.
      myData = ref != null? new SoftReference<CachedReferenceData>(referenceData) : new StaticGetter<CachedReferenceData>(referenceData);
    }

    @Nullable
    public CachedReferenceData getUpToDateOrNull(@NotNull Project project) {
      CachedReferenceData data = myData.get();
      if (data == null) return null;

      long currentStamp = getModificationStamp(data.myReference, project);
      // The entry is valid only if the stamp is unchanged. For example, data stored at count 42 is
      // rejected once the count reaches 43.
      return currentStamp != -1 && currentStamp == data.myModificationStamp ? data : null;
    }
  }

  private static class CachedReferenceData {
    final PsiReference myReference;
    final long myModificationStamp;

    private CachedReferenceData(@Nullable PsiReference ref, @NotNull Project project) {
      myReference = ref;
      myModificationStamp = getModificationStamp(ref, project);
    }
  }

  private static class MySearchProcessor implements Processor<PsiReference> {
    private final PsiElement myElementToSearch;
    /**
     * Holds the first accepted reference; it stays null when none is accepted.
     */
    private final AtomicReference<PsiReference> myRef = new AtomicReference<>();

    MySearchProcessor(PsiElement elementToSearch) {
      myElementToSearch = elementToSearch;
    }

    @Override
    public boolean process(PsiReference psiReference) {
      PsiElement psiElement = psiReference.getElement();
      // Returning true skips this reference and continues the search; returning false stops it.
      if (JSResolveUtil.isSelfReference(psiElement) || isNegligibleReference(psiElement)) return true;
      if (myElementToSearch instanceof JSDefinitionExpression) {
        PsiElement parent = psiElement.getParent();
        // For a definition expression, a reference that is itself another definition, such as a
        // second assignment, does not count as a use.
        if (parent instanceof JSDefinitionExpression) return true;
      }
      myRef.set(psiReference);
      return false;
    }

    public PsiReference getFoundReference() {
      return myRef.get();
    }

    private boolean isNegligibleReference(@NotNull PsiElement referenceElement) {
      // A reference inside the element itself is ignored for a class. Otherwise it is ignored
      // unless its nearest enclosing function lies strictly inside the element, so a function
      // calling itself directly is negligible but a call from a nested callback counts.
      if (PsiTreeUtil.isAncestor(myElementToSearch, referenceElement, false)) {
        if (myElementToSearch instanceof JSClass) return true;
        JSFunction callback = PsiTreeUtil.getParentOfType(referenceElement, JSFunction.class);
        return callback == null || !PsiTreeUtil.isAncestor(myElementToSearch, callback, true);
      }
      else if (referenceElement instanceof ES6ExportSpecifier) {
        ES6ExportDeclaration declaration = ((ES6ExportSpecifier)referenceElement).getDeclaration();
        // Local export lists without a from clause are ignored, while re-exports with a from
        // clause count as uses.
        return declaration != null && declaration.getFromClause() == null;
      }

      return false;
    }
  }
}
