/*
 * Shared base for intentions that rewrite line separators inside ES6 template strings. The
 * template is found at or above the caret element, but only in a JS file or inside embedded JS
 * content. isAvailable scans the literal fragments with SeparatorsChecker and lets the subclass
 * judge the separator kinds it found. invoke rebuilds the template text with
 * NonInterpolationFragments, which passes literal fragments through the subclass convertor and
 * copies ${...} injections verbatim, then parses the result and swaps it in for the old template.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringInjectionsProcessor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.Convertor;

import org.jetbrains.annotations.NotNull;

public abstract class JSStringTemplateConvertVisibilityOfLineSeparatorsIntention extends JavaScriptIntention implements ES6CoolRefactoring {

  /**
   * Decides from the separator kinds found in the literal text whether this subclass's conversion
   * makes sense.
   */
  protected abstract boolean isAvailableForSeparatorsCheckResult(@NotNull SeparatorsChecker checker);
  /**
   * Applied only to literal fragments; interpolation text never passes through it.
   */
  protected abstract Convertor<String, String> createConvertor();

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    convert(element, createConvertor());
  }

  /**
   * Does nothing when the code is not ES6-compatible, lies outside JS context, or has no enclosing
   * template, so callers need not pre-check.
   */
  public static void convert(@NotNull PsiElement element, @NotNull Convertor<? super String, String> convertor) {
    if (!ES6CoolRefactoring.isEs6Compatible(element)) {
      return;
    }
    // Passing false lets the element itself count as the embedded content, not only its ancestors.
    if (element.getContainingFile() instanceof JSFile || PsiTreeUtil.getParentOfType(element, JSEmbeddedContent.class, false) != null) {
      final JSStringTemplateExpression template = getStringTemplate(element);
      if (template != null) {
        // Works on the full source text, delimiting backticks included, so the result can be
        // reparsed as a complete template expression.
        final String text = new NonInterpolationFragments(template.getText(), convertor).getResult();
        template.replace(createReplacement(text, template));
      }
    }
  }

  /**
   * Returns the element itself when it is a template, otherwise the nearest enclosing template, or
   * null when there is none.
   */
  private static JSStringTemplateExpression getStringTemplate(@NotNull PsiElement element) {
    return element instanceof JSStringTemplateExpression
           ? (JSStringTemplateExpression)element
           : PsiTreeUtil.getParentOfType(element, JSStringTemplateExpression.class);
  }

  // Parses the text as a variable initializer to obtain a standalone expression element.
  private static PsiElement createReplacement(@NotNull String text, JSElement context) {
    final String content = "var me = " + text + ";";
    final JSVarStatement var = JSChangeUtil.createStatementPsiFromTextWithContext(content, context, JSVarStatement.class);
    // Only the initializer is kept, so the surrounding `var me = ...;` wrapper never reaches the
    // document.
    return var.getVariables()[0].getInitializer();
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!super.isAvailable(project, editor, element)) {
      return false;
    }
    if (!ES6CoolRefactoring.isEs6Compatible(element)) {
      return false;
    }
    if (element.getContainingFile() instanceof JSFile || PsiTreeUtil.getParentOfType(element, JSEmbeddedContent.class, false) != null) {
      final JSStringTemplateExpression template = getStringTemplate(element);
      if (template != null) {
        // The checker scans in its constructor, so its flags are already filled here.
        return isAvailableForSeparatorsCheckResult(new SeparatorsChecker(template.getText()));
      }
    }
    return false;
  }

  protected static class SeparatorsChecker extends StringInjectionsProcessor {
    /**
     * Set when a literal fragment contains backslash-n as written source.
     */
    private boolean myHaveVisible;
    /**
     * Set when a literal fragment contains an actual newline character.
     */
    private boolean myHaveInvisible;

    public SeparatorsChecker(@NotNull String text) {
      super("${", "}", text);
      process();
    }

    @Override
    protected boolean onText(@NotNull String text) {
      myHaveInvisible |= text.contains("\n");
      myHaveVisible |= text.contains("\\n");
      // stop processing once both kinds of separators have been found
      return myHaveInvisible && myHaveVisible ? false : true;
    }

    @Override
    protected boolean onInjection(@NotNull String injection) {
      // Interpolated expressions are ignored for separator detection; returning true keeps the
      // scan going.
      return true;
    }

    public boolean isHaveVisible() {
      return myHaveVisible;
    }

    public boolean isHaveInvisible() {
      return myHaveInvisible;
    }
  }

  private static class NonInterpolationFragments extends StringInjectionsProcessor {
    /**
     * Collects converted literal fragments and raw injections in source order to rebuild the
     * template text.
     */
    private final StringBuilder mySb;
    @NotNull private final Convertor<? super String, String> myConvertor;

    NonInterpolationFragments(@NotNull String text, @NotNull Convertor<? super String, String> convertor) {
      super("${", "}", text);
      myConvertor = convertor;
      mySb = new StringBuilder();
      // Runs only after myConvertor and mySb are assigned, because the onText and onInjection
      // callbacks use both fields.
      process();
    }

    @Override
    protected boolean onText(@NotNull String text) {
      mySb.append(myConvertor.convert(text));
      return true;
    }

    @Override
    protected boolean onInjection(@NotNull String injection) {
      mySb.append(injection);
      return true;
    }

    public String getResult() {
      return mySb.toString();
    }
  }

}
