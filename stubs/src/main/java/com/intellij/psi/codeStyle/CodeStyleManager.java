// Stand-in for the host IDE's platform: reformats elements with their language's formatting model builder (lang.formatter); a
// language without one keeps its text. After the formatter the registered post-format processors (postFormatProcessor) run on the
// file (a reformat they ask for themselves formats only).
package com.intellij.psi.codeStyle;

import com.intellij.application.options.CodeStyle;
import com.intellij.formatting.FormatterImpl;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.lang.LanguageFormatting;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessor;
import com.intellij.util.IncorrectOperationException;

public class CodeStyleManager {
  private CodeStyleManager() { }

  /**
   * A new instance on each call, where the platform gives one shared service per project.
   */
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

  /** Formats the element (a file: all of it) in place. */
  public PsiElement reformat(PsiElement element) throws IncorrectOperationException {
    return reformat(element, element.getTextRange());
  }

  private PsiElement reformat(PsiElement element, TextRange range) {
    PsiFile file = element.getContainingFile();
    FormattingModelBuilder builder = LanguageFormatting.INSTANCE.forContext(file);
    if (builder == null) return element;  // a language without a formatter keeps its text as it is
    CodeStyleSettings settings = CodeStyle.getSettings(file);
    FormattingModel model = builder.createModel(file, settings);
    int lengthBefore = file.getTextLength();
    FormatterImpl.format(model, settings, range);
    if (ourPostProcessing.get()) return element;
    range = range.grown(file.getTextLength() - lengthBefore);  // the formatted range, as long as the formatter made it
    ourPostProcessing.set(true);
    try {
      for (PostFormatProcessor processor : PostFormatProcessor.EP_NAME.getExtensionList()) {
        if (element instanceof PsiFile) processor.processText((PsiFile)element, range, settings);
        else element = processor.processElement(element, settings);
      }
    }
    finally {
      ourPostProcessing.set(false);
    }
    return element;
  }

  private static final ThreadLocal<Boolean> ourPostProcessing = ThreadLocal.withInitial(() -> false);

  /** Formats the range of the file. */
  public void reformatRange(PsiElement element, int startOffset, int endOffset, boolean canChangeWhiteSpacesOnly) {
    // canChangeWhiteSpacesOnly is ignored here and the whole formatter runs, where the platform
    // then changes only whitespace.
    reformat(element.getContainingFile(), new TextRange(startOffset, endOffset));
  }

  /** Formats the text of the range of the file. */
  public void reformatText(PsiFile file, int startOffset, int endOffset) {
    reformat(file, new TextRange(startOffset, endOffset));
  }

  /** Formats the range of the file. */
  public void reformatRange(PsiElement element, int startOffset, int endOffset) {
    reformat(element.getContainingFile(), new TextRange(startOffset, endOffset));
  }

  /** Formats what was just added to the block. */
  public void reformatNewlyAddedElement(com.intellij.lang.ASTNode block, com.intellij.lang.ASTNode addedElement) {
    reformat(addedElement.getPsi());
  }
}
