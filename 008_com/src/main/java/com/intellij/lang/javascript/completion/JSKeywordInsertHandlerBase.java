package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

/**
 * Inserts what the style wants after a completed keyword (parentheses, a block, a space) and puts the caret where the user goes on
 * typing. Text already there (an opening parenthesis or brace right after the keyword) is not added again.
 */
public abstract class JSKeywordInsertHandlerBase implements InsertHandler<LookupElement> {
  /** Marks where the caret goes in the text after the keyword. */
  protected static final String CARET = "<caret>";

  /** The text to insert after the keyword, with CARET where the caret goes. */
  @NotNull
  protected abstract String getTextAfterKeyword(@NotNull String keyword, @NotNull PsiFile file, int offset);

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    Document document = context.getDocument();
    int tail = context.getTailOffset();
    String text = getTextAfterKeyword(item.getLookupString(), context.getFile(), context.getStartOffset());
    CharSequence chars = document.getCharsSequence();
    int next = tail;
    while (next < chars.length() && (chars.charAt(next) == ' ' || chars.charAt(next) == '\t')) next++;
    String after = text.replace(CARET, "").trim();
    // When the first character of the text is already there (the "(" or "{"), the caret goes just
    // after it and nothing is inserted. The space of "return " or "function " trims to nothing, so
    // it is always inserted.
    if (!after.isEmpty() && next < chars.length() && chars.charAt(next) == after.charAt(0)) {
      context.getEditor().getCaretModel().moveToOffset(next + 1);
      return;
    }
    int caret = text.indexOf(CARET);
    document.insertString(tail, text.replace(CARET, ""));
    // Example: the text " (<caret>)" is 10 characters. " ()" is inserted, the tail moves by 10 - 7
    // = 3, and the caret goes to tail + 2, between the parentheses.
    context.setTailOffset(tail + text.length() - CARET.length());
    // With no marker the caret goes after the whole text.
    context.getEditor().getCaretModel().moveToOffset(tail + (caret < 0 ? text.length() : caret));
    context.commitDocument();
  }
}
