// Stand-in for the host IDE's platform: Paste in an editor (action EditorPaste): the clipboard's text (the start, whose clipboard
// is empty, reads it from the standard input), as the registered copy-paste processors (copyPastePreProcessor) make it for the
// place, replaces the selection or goes in at the caret.
package com.intellij.openapi.editor.actions;

import com.intellij.codeInsight.editorActions.CopyPastePreProcessor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class PasteAction extends AnAction {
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
    String text = CopyPasteManager.getInstance().getContents(DataFlavor.stringFlavor);
    if (text == null) {
      try {
        // Blocks until standard input ends; the platform's Paste never reads it.
        text = new String(System.in.readAllBytes(), StandardCharsets.UTF_8);
      }
      catch (IOException ex) {
        return;
      }
    }
    if (file != null) {
      for (CopyPastePreProcessor processor : CopyPastePreProcessor.EP_NAME.getExtensionList()) {
        text = processor.preprocessOnPaste(e.getProject(), file, editor, text, null);
      }
    }
    int start = editor.getSelectionModel().hasSelection() ? editor.getSelectionModel().getSelectionStart() : editor.getCaretModel().getOffset();
    int end = editor.getSelectionModel().hasSelection() ? editor.getSelectionModel().getSelectionEnd() : start;
    document.replaceString(start, end, text);
    editor.getCaretModel().moveToOffset(start + text.length());
    documents.commitDocument(document);
  }
}
