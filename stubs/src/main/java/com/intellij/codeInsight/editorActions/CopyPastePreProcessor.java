// Stand-in for the host IDE's platform: a language's say in copy and paste (copyPastePreProcessor): the text put on the clipboard
// on copy (null: as it is), the text inserted on paste.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RawText;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public interface CopyPastePreProcessor {
  ExtensionPointName<CopyPastePreProcessor> EP_NAME = ExtensionPointName.create("com.intellij.copyPastePreProcessor");

  String preprocessOnCopy(PsiFile file, int[] startOffsets, int[] endOffsets, String text);

  String preprocessOnPaste(Project project, PsiFile file, Editor editor, String text, RawText rawText);
}
