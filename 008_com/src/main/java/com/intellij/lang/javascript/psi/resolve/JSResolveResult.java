package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSImportStatement;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A result of resolving a JavaScript name: the element, and how it was reached (an import, a problem, generic arguments).
 * A result with a problem is not valid.
 */
public class JSResolveResult implements ResolveResult {
  /** The problem keys that say the element was found but may not be used from the place (the access escalation fixes' cases). */
  public static final String[] INSUFFICIENT_VISIBILITY_PROBLEM_KEYS = {
    "javascript.private.member.is.not.accessible.message", "javascript.protected.member.is.not.accessible.message",
    "javascript.jsdoc.private.member.is.not.accessible.message", "javascript.jsdoc.protected.member.is.not.accessible.message",
    "javascript.private.member.is.not.accessible.without.sharp.message", "javascript.public.member.is.not.accessible.via.sharp.message"};

  /** The import a declaration was reached through, in a resolve state. */
  public static final Key<JSElement> IMPORT_KEY = Key.create("js.resolve.import");
  /** The generic arguments of the declaration's owner, in a resolve state. */
  public static final Key<JSTypeSubstitutor> GENERICS = Key.create("js.resolve.generics");

  /**
   * One shared array. isTooManyCandidatesResult compares by identity, so an equal new array is not
   * taken as the marker. Its element is null and it has a problem, so it is never a valid result.
   */
  private static final ResolveResult[] TOO_MANY_CANDIDATES = {new JSResolveResult(null, null, "javascript.too.many.candidates")};

  @Nullable private final PsiElement myElement;
  @NotNull private final JSResolveStatus myStatus;

  public JSResolveResult(@Nullable PsiElement element) {
    // Uses the one shared problem-free status, so the result is valid exactly when the element is
    // not null.
    this(element, JSResolveStatus.NO_PROBLEM);
  }

  public JSResolveResult(@Nullable PsiElement element, @Nullable JSElement importElement, @Nullable String resolveProblem) {
    // No generic arguments are recorded by this constructor.
    this(element, new JSResolveStatus(importElement, resolveProblem, null));
  }

  public JSResolveResult(@Nullable PsiElement element, @NotNull JSResolveStatus status) {
    myElement = element;
    myStatus = status;
  }

  @Nullable
  @Override
  public PsiElement getElement() {
    return myElement;
  }

  @Override
  public boolean isValidResult() {
    // Both checks are needed. An element found with a problem, such as a visibility key, is still
    // not valid, and a result without an element never is.
    return myElement != null && myStatus.getResolveProblem() == null;
  }

  @Nullable
  public String getResolveProblemKey() {
    return myStatus.getResolveProblem();
  }

  @NotNull
  public JSResolveStatus getResolveStatus() {
    return myStatus;
  }

  /**
   * The ES6 import or export declaration part the element was reached through.
   */
  @Nullable
  public ES6ImportExportDeclarationPart getES6Import() {
    JSElement importElement = myStatus.getImportElement();
    // An ActionScript import gives null here, as an ES6 part does in getActionScriptImport.
    return importElement instanceof ES6ImportExportDeclarationPart ? (ES6ImportExportDeclarationPart)importElement : null;
  }

  /**
   * The ActionScript import statement the element was reached through.
   */
  @Nullable
  public JSImportStatement getActionScriptImport() {
    JSElement importElement = myStatus.getImportElement();
    return importElement instanceof JSImportStatement ? (JSImportStatement)importElement : null;
  }

  @Nullable
  public JSTypeSubstitutor getTypeSubstitutor() {
    return myStatus.getTypeSubstitutor();
  }

  /**
   * The elements of the results, skipping results without one.
   */
  /** The elements of the results (of the valid results only when asked), skipping results without one. */
  @NotNull
  public static List<PsiElement> toElements(@NotNull ResolveResult[] results, boolean validOnly) {
    // Sized for every result; the list may end up shorter.
    List<PsiElement> elements = new ArrayList<>(results.length);
    for (ResolveResult result : results) {
      PsiElement element = result.getElement();
      if (element != null && (!validOnly || result.isValidResult())) elements.add(element);
    }
    return elements;
  }

  @NotNull
  public static List<PsiElement> toElements(@NotNull ResolveResult[] results) {
    List<PsiElement> elements = new ArrayList<>(results.length);
    for (ResolveResult result : results) {
      PsiElement element = result.getElement();
      if (element != null) elements.add(element);
    }
    return elements;
  }

  @NotNull
  public static ResolveResult[] toResolveResults(@NotNull Collection<? extends PsiElement> elements) {
    if (elements.isEmpty()) return ResolveResult.EMPTY_ARRAY;
    // An empty collection gives the shared empty array, not a new one.
    return ContainerUtil.map2Array(elements, ResolveResult.class, JSResolveResult::new);
  }

  /**
   * The elements the reference resolves to with valid results.
   */
  @NotNull
  public static Collection<PsiElement> resolveReference(@NotNull JSReferenceExpression reference) {
    return resolveReference((com.intellij.psi.PsiPolyVariantReference)reference);
  }

  /** The valid targets of an import or export specifier. */
  @NotNull
  public static Collection<PsiElement> resolveReference(@NotNull com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier specifier) {
    List<PsiElement> elements = new ArrayList<>();
    // Results with a problem and results without an element are dropped.
    for (ResolveResult result : specifier.multiResolve(false)) {
      PsiElement element = result.getElement();
      if (element != null && result.isValidResult()) elements.add(element);
    }
    return elements;
  }

  /** The valid targets of a reference. */
  @NotNull
  public static Collection<PsiElement> resolveReference(@NotNull com.intellij.psi.PsiPolyVariantReference reference) {
    List<PsiElement> elements = new ArrayList<>();
    for (ResolveResult result : reference.multiResolve(false)) {
      PsiElement element = result.getElement();
      if (element != null && result.isValidResult()) elements.add(element);
    }
    return elements;
  }

  /**
   * The element of the only valid result; null when there are none or several.
   */
  @Nullable
  public static PsiElement resolve(@NotNull ResolveResult[] results) {
    // Invalid results are skipped, so one valid result among invalid ones still resolves. A second
    // valid result gives null even when it has the same element.
    PsiElement found = null;
    for (ResolveResult result : results) {
      if (!result.isValidResult()) continue;
      if (found != null) return null;
      found = result.getElement();
    }
    return found;
  }

  /**
   * The marker result of a name with more candidates than are kept.
   */
  @NotNull
  public static ResolveResult[] tooManyCandidatesResult() {
    return TOO_MANY_CANDIDATES;
  }

  public static boolean isTooManyCandidatesResult(@NotNull ResolveResult[] results) {
    // Identity, so only the array from tooManyCandidatesResult matches.
    return results == TOO_MANY_CANDIDATES;
  }

  @Override
  public String toString() {
    // The problem is shown only when set, e.g. JSResolveResult{element,
    // javascript.too.many.candidates}.
    return "JSResolveResult{" + myElement + (myStatus.getResolveProblem() != null ? ", " + myStatus.getResolveProblem() : "") + "}";
  }
}
