// Stand-in for the host IDE's platform: keeps the element trees of a project's files in step with their documents. Committing the
// document of a file in memory (a light file) gives the file the document's text and parses each of its trees again; the
// listeners (PsiManager.addPsiTreeChangeListener) are told that each tree's top element was replaced. A document of a file on
// disk is committed when it is saved.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.testFramework.LightVirtualFile;

import java.util.ArrayList;
import java.util.List;

public class PsiDocumentManager {
  private final Project myProject;

  public PsiDocumentManager(Project project) { myProject = project; }

  public static PsiDocumentManager getInstance(Project project) { return project.getService(PsiDocumentManager.class); }

  public PsiFile getPsiFile(Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    return file == null ? null : PsiManager.getInstance(myProject).findFile(file);
  }

  public Document getDocument(PsiFile file) {
    return file == null || file.getVirtualFile() == null ? null : FileDocumentManager.getInstance().getDocument(file.getVirtualFile());
  }

  public boolean isCommitted(Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    return !(file instanceof LightVirtualFile) || ((LightVirtualFile)file).getContent().toString().equals(document.getText());
  }

  /** Documents here are never blocked by pending PSI changes: the document is committed. */
  public void doPostponedOperationsAndUnblockDocument(Document document) { commitDocument(document); }

  public void commitDocument(Document document) {
    if (isCommitted(document)) return;
    LightVirtualFile file = (LightVirtualFile)FileDocumentManager.getInstance().getFile(document);
    PsiManager manager = PsiManager.getInstance(myProject);
    FileViewProvider viewProvider = manager.findViewProvider(file);
    file.setContent(this, document.getText(), false);
    if (viewProvider == null) return;
    List<PsiFile> roots = viewProvider.getAllFiles();
    List<PsiElement> old = new ArrayList<>();
    for (PsiFile root : roots) {
      old.add(root.getFirstChild());
      if (root instanceof PsiFileImpl) ((PsiFileImpl)root).onContentReload();
    }
    for (int i = 0; i < roots.size(); i++) {
      PsiFile root = roots.get(i);
      manager.childReplaced(new PsiTreeChangeEvent(manager, root, root, root.getFirstChild(), old.get(i), root.getFirstChild()));
    }
  }

  public void commitAllDocuments() {
    for (Document document : FileDocumentManager.getInstance().getUnsavedDocuments()) commitDocument(document);
  }
}
