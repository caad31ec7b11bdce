// Stand-in for the host IDE's platform: reformats elements with their language's formatting model builder (lang.formatter); a
// language without one keeps its text.
package com.intellij.psi.codeStyle;

import com.intellij.application.options.CodeStyle;
import com.intellij.formatting.FormatterImpl;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.lang.LanguageFormatting;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

public class CodeStyleManager {
  private CodeStyleManager() { }

  public static CodeStyleManager getInstance(Project project) { return new CodeStyleManager(); }

  /** Runs the action; nothing is reformatted here, so there is no formatter to turn off. */
  public void performActionWithFormatterDisabled(Runnable action) { action.run(); }

  /** The indent of a new line at the offset: that of the line above it. */
  public String getLineIndent(com.intellij.psi.PsiFile file, int offset, com.intellij.formatting.FormattingMode mode) {
    String text = file.getText();
    int lineStart = text.lastIndexOf('\n', Math.max(0, Math.min(offset, text.length()) - 1));
    int previousStart = lineStart <= 0 ? 0 : text.lastIndexOf('\n', lineStart - 1) + 1;
    int end = previousStart;
    while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
    return text.substring(previousStart, end);
  }

  /** Sets the indent of the line at the offset (no formatter decides indents here: the line keeps its own); the offset after it. */
  public int adjustLineIndent(PsiFile file, int offset) { return offset; }

  /** Formats the element's whole file in place. */
  public PsiElement reformat(PsiElement element) throws IncorrectOperationException {
    PsiFile file = element.getContainingFile();
    FormattingModelBuilder builder = LanguageFormatting.INSTANCE.forContext(file);
    if (builder == null) return element;  // a language without a formatter keeps its text as it is
    CodeStyleSettings settings = CodeStyle.getSettings(file);
    FormattingModel model = builder.createModel(file, settings);
    FormatterImpl.format(model, settings);
    return element;
  }

  /** Formats the text of the range of the file (the whole file here, as reformat does). */
  public void reformatText(PsiFile file, int startOffset, int endOffset) {
    reformat(file);
  }

  /** Formats the range of the file (the whole file here, as reformat does). */
  public void reformatRange(PsiElement element, int startOffset, int endOffset) {
    reformat(element);
  }

  /** Formats what was just added to the block (the whole file here, as reformat does). */
  public void reformatNewlyAddedElement(com.intellij.lang.ASTNode block, com.intellij.lang.ASTNode addedElement) {
    reformat(addedElement.getPsi());
  }
}
