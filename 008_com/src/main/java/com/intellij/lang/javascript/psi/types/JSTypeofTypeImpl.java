/*
 * Represents the type of the expression at a recorded text range, as a `typeof x` type query does,
 * and works it out lazily. Evaluation finds the expression in the range and asks the resolver for
 * its type at the TYPEOF_TYPE place. Unless widening is off or the source is a const TypeScript
 * variable, the result becomes its apparent type with enum literals expanded, and object-literal
 * freshness is always removed. The result is cached under CACHE_KEY. When evaluateOrSelf hands
 * back this type itself, evaluateType falls back to any. The widening flag is serialized after the
 * base data and appears as a "!" postfix when it is off.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptVariable;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.openapi.util.Segment;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;

import gnu.trove.THashSet;

import java.text.CharacterIterator;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSTypeofTypeImpl extends JSEvaluableTypeBase implements JSTypeWithWidening, JSTypeWithIncompleteSubstitution {

  /**
   * Key under which getLocalCachedType keeps the evaluated result of this type.
   */
  private static final JSType.LocalTypeKey CACHE_KEY = JSType.createLocalTypeKey("jstypeoftype.cache.value");

  /**
   * When false, the evaluated type keeps its exact form instead of being turned into its apparent
   * type. The flag also enters the hash, the serialized text and the postfix.
   */
  private final boolean myAllowWidening;

  public JSTypeofTypeImpl(@NotNull JSExpression expression, @NotNull JSTypeSource source, boolean allowWidening) {
    this(expression.getTextRange(), source, allowWidening);
  }

  public JSTypeofTypeImpl(@NotNull JSExpression expression, @NotNull JSTypeSource source) {
    this(expression.getTextRange(), source);
  }

  public JSTypeofTypeImpl(@NotNull Segment range, @NotNull JSTypeSource source) {
    this(range, source, true);
  }

  /**
   * Reads the flag after the base fields, the same order in which serialize writes them.
   */
  JSTypeofTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
    myAllowWidening = JSTypeSerializer.readBoolean(inputStream);
  }

  JSTypeofTypeImpl(@NotNull Segment range, @NotNull JSTypeSource source, boolean allowWidening) {
    super(source, range);
    myAllowWidening = allowWidening;
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeBoolean(myAllowWidening, outputStream);
  }

  @Override
  protected int resolvedHashCodeImpl() {
    JSTypeSource source = getSource();
    final PsiElement sourceElement = source.getSourceElement();
    VirtualFile file = sourceElement != null && sourceElement.isValid() ? PsiUtilCore.getVirtualFile(sourceElement) : null;
    int contextId = file == null ? hashCode() : file.hashCode();
    return Objects.hash(getClass(), contextId, myRange.getStartOffset(), myRange.getEndOffset(), myAllowWidening);
  }

  @Override
  protected final String getPrefix() {
    return "#typeof";
  }

  @Override
  protected final String getPostfix() {
    return myAllowWidening ? "" : "!";
  }

  @Override
  public @NotNull JSType evaluateType() {
    final JSType substitute = evaluateOrSelf();
    final JSType fallback = substitute != this ? substitute : JSAnyType.getWithLanguage(getSource().getLanguage(), false);

    return fallback;
  }

  @Nullable
  public JSExpression getNestedExpression() {
    PsiElement element = getSourceElement();
    if (element instanceof JSExpression) return (JSExpression)element;
    return ObjectUtils.tryCast(findElementToProcess(myRange), JSExpression.class);
  }

  /**
   * The lambda returns null when no element lies in the range or the TYPEOF_TYPE evaluation guard
   * refuses it. Its result is stored under CACHE_KEY.
   */
  private @NotNull JSType evaluateOrSelf() {
    final JSType evaluationResult = getLocalCachedType(() -> {
        final PsiElement exprToProcess = findElementToProcess(myRange);

        if (exprToProcess != null && JSTypeEvaluator
          .canProcessWithEvaluationGuard(exprToProcess, JSEvaluateContext.JSEvaluationPlace.TYPEOF_TYPE)
        ) {
          return evaluateApparentTypeRemovingFreshness(this, myAllowWidening);
        }

        return null;
      }
      , CACHE_KEY);

    return evaluationResult;
  }

  private static @NotNull JSType evaluateApparentTypeRemovingFreshness(@NotNull JSTypeofTypeImpl self, boolean allowWidening) {
    // A fresh set per evaluation records the expressions already expanded. An element met again
    // yields any instead of being resolved a second time.
    final JSType evaluationResult = self.evaluateTypeInRange(self.getSegment(), new THashSet<>());
    PsiElement sourceElement = self.getSource().getSourceElement();

    // A const TypeScript variable, or a query with widening off, keeps the evaluated type
    // unchanged. Any other source gets the apparent type, with enum literals expanded where
    // needed.
    final JSType apparentType = (sourceElement instanceof JSVariable && com.intellij.lang.javascript.DialectDetector.isTypeScript(sourceElement) && ((JSVariable)sourceElement).isConst()) ||
                                !allowWidening ? evaluationResult :
                                JSTypeUtils.expandEnumLiteralIfNeeded(JSTypeUtils.getApparentType(evaluationResult));

    // Stripping freshness stops the result from being treated as a fresh object literal wherever
    // it is used.
    final JSType apparentTypeWithoutFreshness =
      apparentType instanceof JSFreshObjectLiteralType ? ((JSFreshObjectLiteralType)apparentType).removeFreshness() : apparentType;

    return apparentTypeWithoutFreshness;
  }

  /**
   * Falls back to any for the source's language when nothing acceptable is found in the range.
   */
  private @NotNull JSType evaluateTypeInRange(@Nullable Segment range, @Nullable Set<PsiElement> expandedElements) {
    final JSType defaultType = JSAnyType.getWithLanguage(getSource().getLanguage(), false);
    final PsiElement element = findElementToProcess(range);

    if (element == null) return defaultType;
    JSType typeToUse = processElement(element, defaultType, expandedElements);

    if (typeToUse instanceof JSFunctionTypeImpl &&
        element instanceof JSCallLikeExpression) {
      final PsiElement context = element.getContext();
      if (context instanceof JSVariable && ((JSVariable)context).getInitializerOrStub() == element) {
        // a call that initializes a variable: take the variable as the source of the function type
        return ((JSFunctionTypeImpl)typeToUse)
          .copyWithNewSource(JSTypeSourceFactory.createTypeSource(context, typeToUse.isSourceStrict()));
      }
    }

    return typeToUse;
  }

  @Override
  protected boolean isElementAcceptable(@NotNull PsiElement element) {
    return element instanceof JSExpression;
  }

  private @NotNull JSType processElement(@NotNull PsiElement psiElement,
                                         @NotNull JSType defaultType,
                                         @Nullable Set<PsiElement> expandedElements) {
    JSExpression element = (JSExpression)psiElement;

    // A null set turns this repeat check off. Otherwise the first visit records the element and a
    // later visit returns the default type.
    if (expandedElements != null) {
      if (expandedElements.contains(element)) return defaultType;

      expandedElements.add(element);
    }

    JSType type = JSResolveUtil.getElementJSType(element, JSEvaluateContext.JSEvaluationPlace.TYPEOF_TYPE);

    if (type != null) {
      JSTypeSource source = type.getSource();
      // The copy is strict only when both this query's source and the resolved type's source are
      // strict.
      final boolean isStrict = getSource().isStrict() && source.isStrict();
      type = JSTypeUtils.copyWithStrict(type, isStrict);
    }

    return type != null ? type : defaultType;
  }

  @Override
  protected final @NotNull JSTypeofTypeImpl copyWithNewSource(@NotNull JSTypeSource source) {
    final PsiFile containingFile = getSource().getScope();
    assert containingFile != null;

    return new JSTypeofTypeImpl(myRange, source, myAllowWidening);
  }

  @Override
  public @NotNull JSType widen(boolean allowResolve) {
    return this;
  }

  @Override
  public boolean allowWidening() {
    return myAllowWidening;
  }

  @Override
  public boolean isWidened() {
    return false;
  }

  @Override
  public @NotNull JSType copyWithAllowWidening(boolean allowWidening) {
    // Returns the same instance when the flag is unchanged, so no new object or cache entry is
    // created.
    if (myAllowWidening ==  allowWidening) return this;

    final PsiFile containingFile = getSource().getScope();
    assert containingFile != null;

    return new JSTypeofTypeImpl(myRange, getSource(), allowWidening);
  }

  /**
   * Returns "typeof " plus the qualified name only when all of these hold: the range holds a
   * reference that is not a parameter's default value; the reference resolves to a field variable;
   * and that variable's use scope is one local scope strictly containing context. In every other
   * case the result is null.
   */
  public @Nullable String getTypeofDesc(@NotNull PsiElement context) {
    final PsiElement element = getSourceElement();
    if (element == null) return null;
    final PsiElement fromRef = findElementToProcess(myRange);
    if (!(fromRef instanceof JSReferenceExpression)) return null;
    PsiElement parent = fromRef.getParent();
    if (parent instanceof JSParameter && ((JSParameter)parent).getInitializer() == fromRef) return null;
    PsiElement resolved = ((JSReferenceExpression)fromRef).resolve();
    if (!(resolved instanceof JSFieldVariable)) return null;
    LocalSearchScope scope = ObjectUtils.tryCast(resolved.getUseScope(), LocalSearchScope.class);
    if (scope != null && scope.getScope().length == 1 && PsiTreeUtil.isAncestor(scope.getScope()[0], context, true)) {
      return "typeof " + ((JSFieldVariable)resolved).getQualifiedName();
    }
    return null;
  }

  @Override
  public @NotNull JSType substituteCompletely() {
    return evaluateType();
  }

  @Override
  public @NotNull JSType substitute() {
    return evaluateOrSelf();
  }
}
