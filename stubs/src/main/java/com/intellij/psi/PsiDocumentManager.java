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
import java.util.Map;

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

  /**
   * Documents here are never blocked by pending PSI changes: the tree's changes of a file on disk are written into its document (as
   * the host does at once); a file in memory's document is committed.
   */
  public void doPostponedOperationsAndUnblockDocument(Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    PsiFile psiFile = getPsiFile(document);
    if (file != null && !(file instanceof LightVirtualFile) && !ourTreeDocuments.containsKey(document) && psiFile != null
        && !psiFile.getText().equals(document.getText())) {
      writeTreeIntoDocument(psiFile, document);
    }
    else {
      commitDocument(document);
    }
  }

  /** The text each document of a file on disk had when the tree's changes were last written into it. */
  private static final Map<Document, String> ourSyncedTexts = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

  /**
   * The document of a file on disk with no edits of its own since the tree's changes were last written into it
   * (doPostponedOperationsAndUnblockDocument) takes the tree's further changes (the host keeps the two in step at once; here a
   * commit or a caret move brings them in).
   */
  public void takeTreeChanges(Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    if (file == null || file instanceof LightVirtualFile || ourTreeDocuments.containsKey(document)) return;
    PsiFile psiFile = getPsiFile(document);
    String synced = ourSyncedTexts.get(document);
    // (a document never written from its tree here, or changed since, is left as it is)
    if (psiFile != null && synced != null && synced.equals(document.getText()) && !psiFile.getText().equals(document.getText())) {
      writeTreeIntoDocument(psiFile, document);
    }
  }

  private static void writeTreeIntoDocument(PsiFile psiFile, Document document) {
    document.setText(psiFile.getText());
    ourSyncedTexts.put(document, document.getText());
  }

  private static final Map<Document, PsiFile> ourTreeDocuments = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

  /** Ties a document made of a file's tree text (a view provider's) to that tree: its commit parses the tree again from it. */
  public static void bindToTree(Document document, PsiFile file) { ourTreeDocuments.put(document, file); }

  public void commitDocument(Document document) {
    PsiFile treeFile = ourTreeDocuments.get(document);
    if (treeFile != null) {
      if (treeFile.getText().contentEquals(document.getText())) return;
      FileViewProvider viewProvider = treeFile.getViewProvider();
      if (viewProvider.getVirtualFile() instanceof LightVirtualFile) {
        ((LightVirtualFile)viewProvider.getVirtualFile()).setContent(this, document.getText(), false);
      }
      else if (viewProvider instanceof SingleRootFileViewProvider) {
        ((SingleRootFileViewProvider)viewProvider).setCommittedText(document.getText());
      }
      PsiElement old = treeFile.getFirstChild();
      if (treeFile instanceof PsiFileImpl) ((PsiFileImpl)treeFile).onContentReload();
      PsiManager manager = PsiManager.getInstance(myProject);
      manager.childReplaced(new PsiTreeChangeEvent(manager, treeFile, treeFile, treeFile.getFirstChild(), old, treeFile.getFirstChild()));
      return;
    }
    VirtualFile documentFile = FileDocumentManager.getInstance().getFile(document);
    if (!(documentFile instanceof LightVirtualFile)) {
      takeTreeChanges(document);
      return;
    }
    if (isCommitted(document)) return;
    LightVirtualFile file = (LightVirtualFile)documentFile;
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
