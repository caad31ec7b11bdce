/*
 * Completes a JavaScript lookup item by editing the document around the base insertion. Items
 * whose object is not a PSI element go straight to the base handler. For PSI items it may prefix
 * '#' after a preceding dot, prefix the item's package path, or rewrite a dotted access into
 * bracket form, and then it runs an optional action. Each edit is committed before the next PSI
 * lookup, so every offset and element search sees the current text.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionUtilCoreImpl;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLookupElementInsertHandler extends JSInsertHandler {
  /**
   * When true, the base insertion waits until after the dotted access has been turned into
   * brackets, so it runs on the rewritten text.
   */
  private final boolean myInsertAsIndexer;
  @Nullable
  private final Runnable myInsertHandlerAction;
  /**
   * Read only inside handleInsert, so setForceQualify must be called before insertion to have any
   * effect.
   */
  private boolean myForceQualify = false;

  public JSLookupElementInsertHandler(final boolean insertAsIndexer, @Nullable final Runnable insertHandlerAction) {
    myInsertAsIndexer = insertAsIndexer;
    myInsertHandlerAction = insertHandlerAction;
  }

  @Override
  public void handleInsert(@NotNull final InsertionContext context, @NotNull final LookupElement item) {
    final Object o = item.getObject();

    if (!(o instanceof PsiElement)) {
      super.handleInsert(context, item);
      return;
    }
    final PsiFile file = context.getFile();
    boolean doQualify = false;
    String packageName = null;
    
    // #-sharp code
    if (JSUtils.isPrivateSharpItem((PsiElement)o)) {
      Editor editor = context.getEditor();
      // Offset of the character just before the caret, which is the last character of the inserted
      // name.
      final int caretOffset = editor.getCaretModel().getOffset() - 1;

      PsiElement elemAtCaret = file.findElementAt(caretOffset);
      // If the token before the name is a dot, '#' goes right after it, turning obj.foo into
      // obj.#foo; the commit lets later lookups see the new text.
      if (elemAtCaret != null && (elemAtCaret = elemAtCaret.getPrevSibling()) != null) {
        final IElementType elementType = elemAtCaret.getNode().getElementType();

        if (elementType == JSTokenTypes.DOT) {
          editor.getDocument().insertString(elemAtCaret.getTextOffset() + 1, "#");
          PsiDocumentManager.getInstance(context.getProject()).commitAllDocuments();
        }
      }
    }

    if (myForceQualify) {
      PsiElement element = (PsiElement)o;
      // The element behind the lookup may be a completion copy, so the matching element in the
      // real file is used when one is found.
      PsiElement originalElement = CompletionUtilCoreImpl.getOriginalElement(element, file);
      if (originalElement != null) element = originalElement;
      String qName = element instanceof JSPsiElementBase ? ((JSPsiElementBase)element).getQualifiedName():null;
      if (qName != null) {
        // The package name is the qualified name up to its last dot, so a.b.C gives a.b; a
        // top-level name such as C gives an empty string and no qualification.
        packageName = StringUtil.getPackageName(qName);
        doQualify = !packageName.isEmpty();
      }
    }

    // Earlier document edits must be committed before the base handler reads the PSI. An item
    // inserted as an indexer gets the base insertion once, after the rewrite to brackets below.
    PsiDocumentManager.getInstance(context.getProject()).commitAllDocuments();
    if (!myInsertAsIndexer) super.handleInsert(context,item);
    if (doQualify) {
      Editor editor = context.getEditor();
      PsiDocumentManager.getInstance(context.getProject()).commitDocument(editor.getDocument());

      // The prefix is inserted where the reference's own range starts in the document, which is
      // the element start plus the range offset inside the element.
      PsiReference ref = file.findReferenceAt(editor.getCaretModel().getOffset() - 1);
      if (ref != null) {
        TextRange refRange = ref.getRangeInElement();
        final TextRange r = ref.getElement().getTextRange();

        editor.getDocument().insertString(r.getStartOffset() + refRange.getStartOffset(), packageName + ".");
      }
    }

    if (myInsertAsIndexer) {
      Editor editor = context.getEditor();
      PsiDocumentManager.getInstance(context.getProject()).commitDocument(editor.getDocument());

      final PsiElement el = file.findElementAt(editor.getCaretModel().getOffset() - 1);

      if (el != null) {
        final ASTNode node = el.getNode();
        // The name already ends in ']'. For text like a.[x], the character two before the index
        // expression is the dot, and it is deleted to give a[x].
        if (node.getElementType() == JSTokenTypes.RBRACKET) {
          // we are inside "a[...]" expr like operators
          PsiElement parent = el.getParent();
          if (parent instanceof JSIndexedPropertyAccessExpression) {
            final JSExpression index = ((JSIndexedPropertyAccessExpression)parent).getIndexExpression();
            if (index != null) {
              editor.getDocument().deleteString(index.getTextOffset() - 2, index.getTextOffset() - 1);
            }
          }
         
        } else {
          final TextRange range = el.getTextRange();
          // The one character just before the token is taken as the dot to replace.
          int dotStart = range.getStartOffset() - 1;
          int dotEnd = range.getStartOffset();
          String text = dotEnd > dotStart ? editor.getDocument().getText(new TextRange(dotStart, dotEnd)):"";
          // When that character is not a dot and the token is a numeric literal beginning with
          // '.', the dot belongs to the literal, so the literal's own first character is replaced
          // instead.
          if (!".".equals(text) &&
              node.getElementType() == JSTokenTypes.NUMERIC_LITERAL &&
              node.getText().startsWith(".")
             ) {
            // case: <place for completion>.<numeric literal>{place for completion}
            // We should not remove dot and use only brackets access
            dotStart = range.getStartOffset();
            dotEnd = range.getStartOffset() + 1;
          }

          // Replacing one character with one keeps the token's end offset valid. For a.foo with
          // the token at [2,5), this gives a[foo, then ']' at 5 gives a[foo], and the caret moves
          // to 6.
          editor.getDocument().replaceString(dotStart, dotEnd, "[");
          final int offset = range.getEndOffset();
          editor.getDocument().insertString(offset, "]");
          editor.getCaretModel().moveToOffset(offset + 1);
        }
      }

      // After rewriting to brackets the document is committed again and the base insertion runs on
      // the new text.
      PsiDocumentManager.getInstance(context.getProject()).commitDocument(editor.getDocument());
      super.handleInsert(context, item);
    }
    // Runs last, after all document edits and the base insertion.
    if (myInsertHandlerAction != null) myInsertHandlerAction.run();
  }

  public void setForceQualify(final boolean forceQualify) {
    myForceQualify = forceQualify;
  }
}
