// Stand-in for the host IDE's platform: Enter in an editor (action EditorEnter): the Enter delegates (enterHandlerDelegate) see it
// first (one may stop it), then the line break is typed at the caret with the indent of the caret's line (one step more after an
// opening brace), then the delegates see the result.
package com.intellij.openapi.editor.actions;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

public class EnterAction extends AnAction {
  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(CommonDataKeys.EDITOR) != null && e.getProject() != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    Document document = editor.getDocument();
    PsiDocumentManager documents = PsiDocumentManager.getInstance(e.getProject());
    documents.commitDocument(document);
    PsiFile file = documents.getPsiFile(document);
    Ref<Integer> caret = Ref.create(editor.getCaretModel().getOffset());
    Ref<Integer> advance = Ref.create(0);
    for (EnterHandlerDelegate delegate : EnterHandlerDelegate.EP_NAME.getExtensionList()) {
      if (file == null) break;
      EnterHandlerDelegate.Result result = delegate.preprocessEnter(file, editor, caret, advance, e.getDataContext(), null);
      if (result == EnterHandlerDelegate.Result.Stop) return;
      if (result != EnterHandlerDelegate.Result.Continue) break;
    }
    CharSequence text = document.getCharsSequence();
    int offset = caret.get();
    int lineStart = offset;
    while (lineStart > 0 && text.charAt(lineStart - 1) != '\n') lineStart--;
    int indentEnd = lineStart;
    while (indentEnd < offset && (text.charAt(indentEnd) == ' ' || text.charAt(indentEnd) == '\t')) indentEnd++;
    String indent = text.subSequence(lineStart, indentEnd).toString();
    int before = offset - 1;
    while (before >= lineStart && text.charAt(before) == ' ') before--;
    // Always two spaces here, whatever indent the code style sets.
    if (before >= lineStart && text.charAt(before) == '{') indent += "  ";
    document.insertString(offset, "\n" + indent);
    editor.getCaretModel().moveToOffset(offset + 1 + indent.length() + advance.get());
    documents.commitDocument(document);
    for (EnterHandlerDelegate delegate : EnterHandlerDelegate.EP_NAME.getExtensionList()) {
      if (file == null || delegate.postProcessEnter(file, editor, e.getDataContext()) == EnterHandlerDelegate.Result.Stop) break;
    }
  }
}
