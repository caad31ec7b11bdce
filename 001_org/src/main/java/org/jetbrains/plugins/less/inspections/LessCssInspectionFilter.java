/*
 * Adapts the CSS inspection machinery to LESS code: isSupported is a fixed allow-list of CSS
 * inspection classes that may run here, and isValueShouldBeValidatedWithCssScheme decides whether
 * a property value may be checked against the plain CSS value grammar. A value is kept away from
 * that grammar when it contains a LESS-flavoured function call, a tilde-prefixed string, or a LESS
 * operation or variable anywhere beneath it.
 */
package org.jetbrains.plugins.less.inspections;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssFunction;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;
import com.intellij.psi.css.inspections.CssApiBaseInspection;
import com.intellij.psi.css.inspections.CssBrowserCompatibilityForPropertiesInspection;
import com.intellij.psi.css.inspections.CssInspectionFilter;
import com.intellij.psi.css.inspections.CssOverwrittenPropertiesInspection;
import com.intellij.psi.css.inspections.CssReplaceWithShorthandSafelyInspection;
import com.intellij.psi.css.inspections.CssReplaceWithShorthandUnsafelyInspection;
import com.intellij.psi.css.inspections.CssUnknownPropertyInspection;
import com.intellij.psi.css.inspections.bugs.CssMissingCommaInspection;
import com.intellij.psi.css.inspections.bugs.CssNoGenericFontNameInspection;
import com.intellij.psi.css.inspections.invalid.CssInvalidAtRuleInspection;
import com.intellij.psi.css.inspections.invalid.CssInvalidCharsetRuleInspection;
import com.intellij.psi.css.inspections.invalid.CssInvalidHtmlTagReferenceInspection;
import com.intellij.psi.css.inspections.invalid.CssInvalidMediaFeatureInspection;
import com.intellij.psi.css.inspections.invalid.CssInvalidPropertyValueInspection;
import com.intellij.psi.css.inspections.invalid.CssInvalidPseudoSelectorInspection;
import com.intellij.psi.css.inspections.invalid.CssUnknownTargetInspection;
import com.intellij.psi.css.inspections.style.CssRedundantUnitInspection;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.less.psi.impl.LESSOperationImpl;
import org.jetbrains.plugins.less.psi.impl.LESSVariableImpl;

/**
 * @noinspection UnusedDeclaration
 */
public class LessCssInspectionFilter extends CssInspectionFilter {
  /**
   * Functions that are rejected even when CSS descriptors exist for them, so a value using any of
   * them is never validated as plain CSS.
   */
  private static final Set<String> KNOWN_FUNCTIONS = ContainerUtil.newHashSet("fade", "alpha", "saturate", "contrast");

  @Override
  public boolean isSupported(@NotNull Class<? extends CssApiBaseInspection> clazz, @NotNull PsiElement context) {
    // Uses exact class identity, so a subclass of a listed inspection is not supported; the
    // context element plays no part in the answer.
    return clazz == CssInvalidAtRuleInspection.class ||
           clazz == CssMissingCommaInspection.class ||
           clazz == CssInvalidCharsetRuleInspection.class ||
           clazz == CssUnknownPropertyInspection.class ||
           clazz == CssInvalidHtmlTagReferenceInspection.class ||
           clazz == CssOverwrittenPropertiesInspection.class ||
           clazz == CssUnknownTargetInspection.class ||
           clazz == CssReplaceWithShorthandSafelyInspection.class ||
           clazz == CssReplaceWithShorthandUnsafelyInspection.class ||
           clazz == CssInvalidMediaFeatureInspection.class ||
           clazz == CssInvalidPropertyValueInspection.class ||
           clazz == CssNoGenericFontNameInspection.class ||
           clazz == CssRedundantUnitInspection.class ||
           clazz == CssInvalidPseudoSelectorInspection.class ||
           clazz == CssBrowserCompatibilityForPropertiesInspection.class;
  }

  @Override
  public boolean isValueShouldBeValidatedWithCssScheme(@Nullable CssTermList value) {
    Collection<CssFunction> functions = PsiTreeUtil.findChildrenOfType(value, CssFunction.class);
    for (CssFunction function : functions) {
      // A function is let through only if CSS descriptors exist for its name and it is not in
      // KNOWN_FUNCTIONS. A name with no descriptors, or "fade" even when descriptors exist, makes
      // the whole value skip CSS validation.
      if (!CssDescriptorsUtil.getFunctionDescriptors(function.getName(), value).isEmpty() && !KNOWN_FUNCTIONS.contains(function.getName())) {
        continue;
      }
      // it is a less function (or one known to both css and less)
      return false;
    }

    // A string whose first child is a tilde token is not plain CSS syntax, so the value is not
    // validated.
    Collection<CssString> strings = PsiTreeUtil.findChildrenOfType(value, CssString.class);
    for (CssString string : strings) {
      PsiElement child = string.getFirstChild();
      if (child != null && child.getNode().getElementType() == CssElementTypes.CSS_TILDA) {
        return false;
      }
    }

    // The final check covers the whole subtree. Validation goes ahead only when no LESS operation
    // or variable appears at any depth.
    return PsiTreeUtil.findChildOfAnyType(value, LESSOperationImpl.class, LESSVariableImpl.class) == null;
  }
}
