/*
 * Escapes and unescapes text as it moves between the clipboard and JavaScript string literals. On
 * copy, a single selection lying wholly inside one literal's string part is unescaped. On paste,
 * text landing inside such a literal is escaped for that literal's quote character, unless it
 * already forms a valid string concatenation. Both directions find the literal through
 * getSingleElementFromSelectionOrNull, and both do nothing while the ESCAPE_PASTED_TEXT editor
 * option is off or the file is not physical.
 */
package com.intellij.lang.javascript.editing;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.editorActions.CopyPastePreProcessor;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.editor.JSEditorOptions;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RawText;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.LineTokenizer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSStringLiteralCopyPasteProcessor implements CopyPastePreProcessor {
  @Nullable
  public String preprocessOnCopy(PsiFile file, int[] startOffsets, int[] endOffsets, String text) {
    if (!JSEditorOptions.getInstance().ESCAPE_PASTED_TEXT) return null;
    // Multiple carets give more than one range, and only a single range is handled; null is
    // returned on every path where the copied text is left alone.
    if (!file.isPhysical() || startOffsets.length > 1 || endOffsets.length > 1) {
      return null;
    }
    final int offset1 = startOffsets[0];
    final int offset2 = endOffsets[0];
    final JSLiteralExpression elementToPasteIn = getSingleElementFromSelectionOrNull(file, offset1, offset2);
    if (elementToPasteIn == null) {
      return null;
    }

    return JSStringUtil.unescapeSimpleStringChars(text);
  }

  @NotNull
  public String preprocessOnPaste(Project project, PsiFile file, Editor editor, String text, RawText rawText) {
    if (!JSEditorOptions.getInstance().ESCAPE_PASTED_TEXT || !file.isPhysical()) {
      return text;
    }

    final SelectionModel selectionModel = editor.getSelectionModel();
    // With no selection both offsets equal the caret offset, so a bare caret inside a literal
    // still counts.
    int offset1 = selectionModel.getSelectionStart();
    int offset2 = selectionModel.getSelectionEnd();

    final JSLiteralExpression elementToPasteIn = getSingleElementFromSelectionOrNull(file, offset1, offset2);
    if (elementToPasteIn == null) {
      return text;
    }

    return getPastedText(text, elementToPasteIn, rawText);
  }

  @NotNull
  private static String getPastedText(final String text, @NotNull final JSLiteralExpression literalExpression, final RawText rawText) {
    String literalText = literalExpression.getText();
    final boolean isStringTemplate = literalExpression instanceof JSStringTemplateExpression;
    // A backslash followed by a newline marks a line-continuation literal, so pasted lines are
    // joined with that sequence instead of with a concatenation.
    final boolean isSlashQuoted = !isStringTemplate && literalText.contains("\\\n");
    final boolean destinationAcceptsNewlines = isStringTemplate || isCoffeeScript(literalExpression) || isSlashQuoted ||
                                               rawText != null &&
                                               StringUtil.contains(rawText.rawText, "\\\n");

    // The literal text starts with its opening quote, so this is the single quote, double quote or
    // backtick to escape against.
    final char quote = literalText.charAt(0);
    // Pasting foo" + bar + "baz into "x" gives "foo" + bar + "baz", which parses as a plus
    // expression with literals at both ends, so the text goes in unescaped.
    if (StringUtil.containsChar(text, quote) &&
        !isStringTemplate &&
        isValidStringConcatenation(literalExpression, quote + (isSlashQuoted ? StringUtil.trimEnd(text, "\\") : text) + quote)) {
      return text;
    }

    // For raw clipboard text, only unescaped quotes are escaped, plus newlines when the
    // destination cannot hold them.
    if (rawText != null && rawText.rawText != null) {
      return escapeQuote(rawText.rawText, quote, !destinationAcceptsNewlines);
    }
    if (isStringTemplate || isCoffeeScript(literalExpression)) {
      final StringBuilder buffer = new StringBuilder();
      JSStringUtil.escapeSimpleStringChars(text, quote, false, true, false, buffer);
      return buffer.toString();
    }
    final StringBuilder buffer = new StringBuilder(text.length());
    // With a single quote and the sign kept at line end, pasting a, newline, b into 'x' gives
    // 'xa\n'+, a newline, then 'b'.
    final String tail = isSlashQuoted ? "\\\n" : getTail(quote, literalExpression);
    // Separators and a trailing empty line are dropped, so a\nb\n yields the chunks a and b; the
    // lost final newline is appended as an escaped \n below.
    final String[] chunks = LineTokenizer.tokenize(text.toCharArray(), false, true);
    for (int i = 0; i < chunks.length; i++) {
      String current = chunks[i];
      JSStringUtil.escapeSimpleStringChars(current, quote, !destinationAcceptsNewlines, true, false, buffer);
      if (i != chunks.length - 1) {
        buffer.append(tail);
      }
    }
    if (StringUtil.endsWith(text, "\n")) {
      buffer.append("\\n");
    }
    return buffer.toString();
  }

  @Nullable
  private static JSLiteralExpression getSingleElementFromSelectionOrNull(@NotNull final PsiFile file, final int offset1, final int offset2) {
    final JSLiteralExpression element1 = PsiTreeUtil.getParentOfType(file.findElementAt(offset1), JSLiteralExpression.class);
    final JSLiteralExpression element2 = PsiTreeUtil.getParentOfType(file.findElementAt(offset2), JSLiteralExpression.class);
    // Both ends must fall in the same literal, and neither may sit on its quotes or inside a
    // template's embedded expression.
    if (element1 != element2 || !containedInStringRange(element1, offset1) || !containedInStringRange(element1, offset2)) {
      return null;
    }
    return element1;
  }

  private static boolean containedInStringRange(@Nullable final JSLiteralExpression element, final int offset) {
    if (element == null || !element.isQuotedLiteral()) return false;
    // The bounds are strict, so an offset before the opening quote, or one right after the closing
    // quote, falls outside the string.
    if (offset <= element.getTextRange().getStartOffset() || offset >= element.getTextRange().getEndOffset()) return false;
    if (element instanceof JSStringTemplateExpression) {
      return isInStringRange((JSStringTemplateExpression)element, offset);
    }
    return true;
  }

  private static boolean isValidStringConcatenation(@NotNull final PsiElement element, @NotNull final String text) {
    final PsiFile file;
    try {
      // The candidate is parsed in the literal's own dialect, and any parse failure counts as an
      // invalid concatenation.
      file = JSChangeUtil.createJSFileFromText(element.getProject(), text, DialectDetector.languageDialectOfElement(element));
    }
    catch (Exception ignored) {
      return false;
    }
    final PsiElement first = ArrayUtil.getFirstElement(file.getChildren());
    if (first instanceof JSExpressionStatement) {
      final JSExpression expression = ((JSExpressionStatement)first).getExpression();
      if (expression instanceof JSBinaryExpression && JSTokenTypes.PLUS == ((JSBinaryExpression)expression).getOperationSign()) {
        final TextRange textRange = expression.getTextRange();
        // The plus expression must span the whole parsed text, so trailing tokens after it reject
        // the candidate.
        if (textRange.getStartOffset() == 0 && textRange.getEndOffset() == file.getTextLength()) {
          return PsiTreeUtil.getDeepestFirst(expression).getParent() instanceof JSLiteralExpression &&
                 PsiTreeUtil.getDeepestLast(expression).getParent() instanceof JSLiteralExpression;
        }
      }
    }
    return false;
  }

  @NotNull
  private static String getTail(final char quote, @NotNull final PsiElement context) {
    final CommonCodeStyleSettings settings = CodeStyle.getLanguageSettings(context.getContainingFile(), context.getLanguage());

    // The code style setting only decides whether the plus ends one line or begins the next.
    return "\\n" + quote + (settings.BINARY_OPERATION_SIGN_ON_NEXT_LINE ? "\n+" : "+\n") + quote;
  }

  private static boolean isCoffeeScript(final JSLiteralExpression literalExpression) {
    final DialectOptionHolder dialectOptionHolder = DialectDetector.dialectOfElement(literalExpression);
    return dialectOptionHolder != null && dialectOptionHolder.isCoffeeScript;
  }

  /**
   * The string ranges are relative to the template's start, hence the conversion to a local
   * offset; a template reporting no ranges counts as all string.
   */
  public static boolean isInStringRange(@NotNull final JSStringTemplateExpression templateExpression, final int offset) {
    final TextRange[] ranges = templateExpression.getStringRanges();
    if (ranges.length == 0) {
      return true;
    }
    final int localOffset = offset - templateExpression.getTextRange().getStartOffset();
    for (TextRange range : ranges) {
      if (range.containsOffset(localOffset)) return true;
    }
    return false;
  }

  private static String escapeQuote(String text, char quote, boolean escapeNewlines) {
    final StringBuilder result = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (escapeNewlines && c == '\n') {
        result.append('\\').append('n');
      }
      else if (c == quote && (i == 0 || text.charAt(i - 1) != '\\')) {
        result.append('\\').append(quote);
      }
      else {
        result.append(c);
      }
    }
    return result.toString();
  }
}
