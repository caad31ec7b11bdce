package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * Smart completion: the variants whose type fits what the place expects, from the dialect's smart completion contributor.
 */
public final class JSSmartCompletionVariantsHandler {
  private JSSmartCompletionVariantsHandler() {
  }

  /** The smart variants at the reference, or null when the place expects nothing in particular. */
  @Nullable
  public static List<LookupElement> getSmartVariants(@NotNull JSReferenceExpression location) {
    Language dialect = DialectDetector.languageOfElement(location);
    JSSmartCompletionContributor contributor = dialect != null ? JSSmartCompletionContributor.EP_NAME.forLanguage(dialect) : null;
    if (contributor == null) contributor = JSSmartCompletionContributor.getInstance();
    return contributor.getSmartCompletionVariants(location);
  }

  /** The context that caches the type comparisons of one smart completion at the place. */
  @NotNull
  public static ProcessingContext initProcessingContext(@Nullable PsiElement place) {
    return JSTypeComparingContextService.getProcessingContextWithCache(place);
  }

  /**
   * Whether the element's value fits the expected type: a class by its instances, a function by what it returns, a variable or
   * property by its type. Elements of no known type fit.
   */
  public static boolean isAcceptableVariant(@Nullable PsiElement element, @NotNull JSType expectedType, @Nullable ProcessingContext context) {
    JSType type = getVariantType(element);
    return type == null || expectedType.isDirectlyAssignableType(type, context);
  }

  @Nullable
  private static JSType getVariantType(@Nullable PsiElement element) {
    if (element instanceof JSClass) {
      String name = ((JSClass)element).getQualifiedName();
      return name == null ? null : JSNamedTypeFactory.createType(name, JSTypeSourceFactory.createTypeSource(element, true), JSContext.INSTANCE);
    }
    if (element instanceof JSFunctionItem) {
      JSFunctionItem function = (JSFunctionItem)element;
      return function.getReturnType();
    }
    if (element instanceof JSTypeOwner) return ((JSTypeOwner)element).getJSType();
    return null;
  }
}
