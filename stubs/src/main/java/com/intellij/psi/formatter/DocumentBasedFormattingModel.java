// Stand-in for the host IDE's platform: a formatting model over a document (its file's root block).
package com.intellij.psi.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

public class DocumentBasedFormattingModel implements FormattingModel {
  private final Block myRootBlock;
  private final Document myDocument;
  private final PsiFile myFile;

  /**
   * Project, settings and file type are dropped, unlike the platform's model.
   */
  public DocumentBasedFormattingModel(Block rootBlock, Document document, Project project, CodeStyleSettings settings, FileType fileType,
                                      PsiFile file) {
    myRootBlock = rootBlock;
    myDocument = document;
    myFile = file;
  }

  @Override public Block getRootBlock() { return myRootBlock; }
  @Override public PsiFile getFile() { return myFile; }
  public Document getDocument() { return myDocument; }
}
