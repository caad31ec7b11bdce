// Stand-in for the host IDE's XML plug-in: completes a tag whose name was just chosen: where no '>' or '/' follows the name, the
// closing tag is written after it ("<Name></Name>") with the caret between the two.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;

public class XmlTagInsertHandler implements InsertHandler<LookupElement> {
  public static final XmlTagInsertHandler INSTANCE = new XmlTagInsertHandler();

  @Override
  public void handleInsert(InsertionContext context, LookupElement item) {
    Document document = context.getDocument();
    CharSequence text = document.getCharsSequence();
    int tail = context.getTailOffset();
    if (tail < text.length() && (text.charAt(tail) == '>' || text.charAt(tail) == '/')) return;
    String name = text.subSequence(context.getStartOffset(), tail).toString();
    document.insertString(tail, "></" + name + ">");
    context.getEditor().getCaretModel().moveToOffset(tail + 1);
  }
}
