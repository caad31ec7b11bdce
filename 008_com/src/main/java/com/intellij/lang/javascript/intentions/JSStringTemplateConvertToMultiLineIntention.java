/*
 * Turns escaped \n sequences in the literal parts of a JavaScript template string into real line
 * breaks. It is offered only when the template already holds at least one escaped \n, and the
 * shared base class applies the conversion while leaving ${...} interpolations untouched.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.JSBundle;
import com.intellij.util.containers.Convertor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class JSStringTemplateConvertToMultiLineIntention extends JSStringTemplateConvertVisibilityOfLineSeparatorsIntention {
  @Override
  protected boolean isAvailableForSeparatorsCheckResult(@NotNull SeparatorsChecker checker) {
    return checker.isHaveVisible();
  }

  @Override
  protected Convertor<String, String> createConvertor() {
    // Plain text replacement, not a regex: a literal part written as a, backslash, n, b becomes a,
    // newline, b.
    return text -> text.replace("\\n", "\n");
  }

  @NotNull
  @Override
  public String getText() {
    return JSBundle.message("js.string.template.line.separators.multispan");
  }

  @Override
  @Nls
  @NotNull
  public String getFamilyName() {
    return JSBundle.message("js.string.template.line.separators.multispan.family.name");
  }

}
