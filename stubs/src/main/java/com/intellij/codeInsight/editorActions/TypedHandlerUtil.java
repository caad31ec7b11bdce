// Stand-in for the host IDE's platform: the pairing of a generic's angle brackets while typing, by the editor highlighter's tokens
// of the statement around the caret (a token of the given "invalid" set ends it).
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public final class TypedHandlerUtil {
  private TypedHandlerUtil() { }

  /** Whether the token before the offset is a name starting with a capital (a class's name), or with allowAfterDot a dot. */
  public static boolean isAfterClassLikeIdentifierOrDot(int offset, Editor editor, IElementType dot, IElementType identifier,
                                                        boolean allowAfterDot) {
    if (offset == 0) return false;
    HighlighterIterator iterator = ((EditorEx)editor).getHighlighter().createIterator(offset - 1);
    if (iterator.atEnd()) return false;
    if (iterator.getTokenType() == dot) return allowAfterDot;
    if (iterator.getTokenType() != identifier) return false;
    return Character.isUpperCase(editor.getDocument().getCharsSequence().charAt(iterator.getStart()));
  }

  /** After a '<' typed at the caret: a '>' goes after the caret when the statement has more '<' than '>' from the '<' on. */
  public static void handleAfterGenericLT(Editor editor, IElementType lt, IElementType gt, TokenSet invalidInsideReference) {
    // No pair-bracket setting is read, unlike the IDE, which inserts nothing when bracket pairing
    // is turned off.
    int offset = editor.getCaretModel().getOffset();
    if (offset == 0) return;
    HighlighterIterator iterator = ((EditorEx)editor).getHighlighter().createIterator(offset - 1);
    if (iterator.atEnd() || iterator.getTokenType() != lt) return;
    int balance = 0;
    for (; !iterator.atEnd(); iterator.advance()) {
      IElementType type = iterator.getTokenType();
      if (type == lt) balance++;
      else if (type == gt) balance--;
      else if (invalidInsideReference.contains(type)) break;
    }
    if (balance > 0) editor.getDocument().insertString(offset, ">");
  }

  /** A '>' typed before a '>' that the statement's '<'s already pair: the caret steps over it (true), nothing is typed. */
  public static boolean handleGenericGT(Editor editor, IElementType lt, IElementType gt, TokenSet invalidInsideReference) {
    // As with '<', the pair-bracket setting is not read.
    int offset = editor.getCaretModel().getOffset();
    HighlighterIterator iterator = ((EditorEx)editor).getHighlighter().createIterator(offset);
    if (iterator.atEnd() || iterator.getTokenType() != gt || iterator.getStart() != offset) return false;
    int balance = 0;
    for (; !iterator.atEnd(); iterator.advance()) {
      IElementType type = iterator.getTokenType();
      if (type == lt) balance++;
      else if (type == gt) balance--;
      else if (invalidInsideReference.contains(type)) break;
    }
    iterator = ((EditorEx)editor).getHighlighter().createIterator(offset);
    for (iterator.retreat(); !iterator.atEnd(); iterator.retreat()) {
      IElementType type = iterator.getTokenType();
      if (type == lt) balance++;
      else if (type == gt) balance--;
      else if (invalidInsideReference.contains(type)) break;
    }
    if (balance != 0) return false;
    editor.getCaretModel().moveToOffset(offset + 1);
    return true;
  }
}
