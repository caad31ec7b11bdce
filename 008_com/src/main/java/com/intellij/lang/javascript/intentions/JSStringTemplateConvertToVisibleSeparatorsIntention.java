/*
 * Turns real line breaks in the literal parts of a JavaScript template string into escaped \n
 * sequences. It is offered only when the template contains at least one real newline, and the
 * shared base class keeps ${...} interpolations unchanged.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.util.containers.Convertor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class JSStringTemplateConvertToVisibleSeparatorsIntention extends JSStringTemplateConvertVisibilityOfLineSeparatorsIntention {
  @Override
  protected boolean isAvailableForSeparatorsCheckResult(@NotNull SeparatorsChecker checker) {
    return checker.isHaveInvisible();
  }

  @Override
  protected Convertor<String, String> createConvertor() {
    // Plain text replacement: a, newline, b in a literal part becomes a, backslash, n, b, so the
    // template fits on one line.
    return text -> text.replace("\n", "\\n");
  }

  @NotNull
  @Override
  public String getText() {
    return JSBundle.message("js.string.template.line.separators.visible");
  }

  @Override
  @Nls
  @NotNull
  public String getFamilyName() {
    return JSBundle.message("js.string.template.line.separators.visible.family.name");
  }
}
