package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.ecmascript6.completion.ES6ClassMemberCompletionProvider;
import com.intellij.lang.ecmascript6.completion.ES6PropertyCompletionProvider;
import com.intellij.lang.ecmascript6.psi.ES6Property;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;
import java.util.function.Predicate;

/**
 * JavaScript completion at the caret: names a reference may name (in scope, members, exported names to import), keywords and
 * parameter names from the expected function type, the name of a shorthand property, the inherited methods a class member may
 * override or implement. Knows, while it runs, whether the completion is smart.
 */
public class JSCompletionContributor extends CompletionContributor {
  /**
   * Built with register false, so it adds no providers. getInstance returns it when no
   * JSCompletionContributor is registered for JavaScript. Its type is set only while its own
   * fillCompletionVariants runs.
   */
  private static final JSCompletionContributor DEFAULT = new JSCompletionContributor(false);
  /**
   * Kept per thread, so completions on different threads each see their own type. It is held per
   * instance, so a question asked of another instance gets that instance's answer.
   */
  private final ThreadLocal<CompletionType> myCurrentType = new ThreadLocal<>();

  public JSCompletionContributor() {
    this(true);
  }

  /**
   * Only the registered instance adds providers; DEFAULT stays empty.
   */
  private JSCompletionContributor(boolean register) {
    if (!register) return;
    // A null type matches every completion type, basic and smart. This pattern and the one for
    // shorthand properties exclude each other, so a reference goes to exactly one of the two
    // providers.
    extend(null, parent(p -> p instanceof JSReferenceExpression && !isShorthandPropertyName(p)), new JSReferenceCompletionProvider());
    extend(CompletionType.BASIC, parent(p -> p instanceof JSParameter), new JSParameterCompletionProvider());
    extend(null, parent(p -> p instanceof JSReferenceExpression && isShorthandPropertyName(p)), new ES6PropertyCompletionProvider());
    extend(CompletionType.BASIC, parent(p -> p instanceof JSField), new ES6ClassMemberCompletionProvider());
    // Keywords are offered at every element, but only in basic completion.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement(), new JSKeywordsCompletionProvider());
  }

  /** Whether the reference is the name of a shorthand property ("a" of "{a}"). */
  private static boolean isShorthandPropertyName(@NotNull PsiElement reference) {
    PsiElement property = reference.getParent();
    // Only the first child counts, the "a" of "{a}"; any other reference under the property is an
    // ordinary reference.
    return property instanceof ES6Property && property.getFirstChild() == reference;
  }

  /** The contributor registered for JavaScript (the one running the completion). */
  @NotNull
  public static JSCompletionContributor getInstance() {
    // The first JSCompletionContributor registered for the language wins.
    for (CompletionContributor contributor : CompletionContributor.forLanguage(JavascriptLanguage.INSTANCE)) {
      if (contributor instanceof JSCompletionContributor) return (JSCompletionContributor)contributor;
    }
    return DEFAULT;
  }

  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    // The outer type is saved and restored in finally. A nested completion on the same thread then
    // gets its own type back, and an exception does not leave the type set.
    CompletionType previous = myCurrentType.get();
    myCurrentType.set(parameters.getCompletionType());
    try {
      super.fillCompletionVariants(parameters, result);
    }
    finally {
      myCurrentType.set(previous);
    }
  }

  /** Whether the completion running now is smart completion (the expected type's variants only). */
  public boolean isDoingSmartCodeCompleteAction() {
    return myCurrentType.get() == CompletionType.SMART;
  }

  /**
   * The class names smart completion has already offered in the completion running now, or null when none are kept apart: the
   * reference provider pushes the smart variants itself and leaves them out of the plain ones by lookup string.
   */
  @Nullable
  public Set<String> getAlreadyUsedClassesSet() {
    // Always null here, so callers never filter by it.
    return null;
  }

  private static PsiElementPattern.Capture<PsiElement> parent(@NotNull Predicate<PsiElement> condition) {
    return PlatformPatterns.psiElement().with(new PatternCondition<PsiElement>("withParent") {
      @Override
      public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
        // An element with no parent never matches.
        return element.getParent() != null && condition.test(element.getParent());
      }
    });
  }
}
