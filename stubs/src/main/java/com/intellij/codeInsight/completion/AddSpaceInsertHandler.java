// Stand-in for the host IDE's platform: puts a space after the inserted item (unless one follows already) and the caret after it.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;

public class AddSpaceInsertHandler implements InsertHandler<LookupElement> {
  public static final AddSpaceInsertHandler INSTANCE = new AddSpaceInsertHandler(false);
  public static final AddSpaceInsertHandler INSTANCE_WITH_AUTO_POPUP = new AddSpaceInsertHandler(true);

  /**
   * The auto-popup flag is never read, unlike the platform's.
   */
  private final boolean myTriggerAutoPopup;

  public AddSpaceInsertHandler(boolean triggerAutoPopup) { myTriggerAutoPopup = triggerAutoPopup; }

  @Override
  public void handleInsert(InsertionContext context, LookupElement item) {
    Document document = context.getDocument();
    int tail = context.getTailOffset();
    if (tail >= document.getTextLength() || document.getCharsSequence().charAt(tail) != ' ') document.insertString(tail, " ");
    context.getEditor().getCaretModel().moveToOffset(tail + 1);
  }
}
