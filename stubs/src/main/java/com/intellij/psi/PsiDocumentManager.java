// Stand-in for the host IDE's platform: keeps the element trees of a project's files in step with their documents. Committing the
// document of a file in memory (a light file) gives the file the document's text and parses each of its trees again; the
// differences are brought into the tree the file had at the smallest elements that differ, and the listeners
// (PsiManager.addPsiTreeChangeListener) are told of each element replaced, removed or added. A document of a file on disk is
// committed when it is saved.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.impl.source.tree.CompositeElement;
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
    // A document of a file on disk always counts as committed here, while the host reports any
    // edit not yet committed.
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
      reparse(List.of(treeFile));
      return;
    }
    VirtualFile documentFile = FileDocumentManager.getInstance().getFile(document);
    if (!(documentFile instanceof LightVirtualFile)) {
      takeTreeChanges(document);
      return;
    }
    if (isCommitted(document)) return;
    LightVirtualFile file = (LightVirtualFile)documentFile;
    FileViewProvider viewProvider = PsiManager.getInstance(myProject).findViewProvider(file);
    List<PsiFile> roots = viewProvider == null ? List.of() : viewProvider.getAllFiles();
    for (PsiFile root : roots) root.getNode();  // the trees of the text before, which the new ones are compared with
    file.setContent(this, document.getText(), false);
    reparse(roots);
  }

  /** Parses each tree again from the file's new text and brings the differences into the tree the file has (see merge). */
  private void reparse(List<PsiFile> roots) {
    List<ASTNode> fresh = new ArrayList<>();
    for (PsiFile root : roots) fresh.add(root instanceof PsiFileImpl ? ((PsiFileImpl)root).parseTree() : null);
    for (int i = 0; i < roots.size(); i++) {
      if (fresh.get(i) != null) merge(PsiManager.getInstance(myProject), roots.get(i), roots.get(i).getNode(), fresh.get(i));
    }
  }

  /**
   * Brings the new node's children into the old node where they differ: between the children alike at both ends, the old and new
   * ones are paired in order, a pair of one kind merged in turn, else the old child replaced by the new one; the old ones left over
   * are removed, the new ones left over added. The listeners are told of each.
   */
  private static void merge(PsiManager manager, PsiFile file, ASTNode oldNode, ASTNode newNode) {
    ASTNode[] old = oldNode.getChildren(null), fresh = newNode.getChildren(null);
    int start = 0, end = 0, common = Math.min(old.length, fresh.length);
    while (start < common && same(old[start], fresh[start])) start++;
    while (end < common - start && same(old[old.length - 1 - end], fresh[fresh.length - 1 - end])) end++;
    int paired = common - end;
    PsiElement parent = oldNode.getPsi();
    for (int i = start; i < paired; i++) {
      if (old[i] instanceof CompositeElement && fresh[i] instanceof CompositeElement
          && old[i].getElementType() == fresh[i].getElementType()) {
        merge(manager, file, old[i], fresh[i]);
        continue;
      }
      PsiElement oldChild = old[i].getPsi();
      oldNode.replaceChild(old[i], fresh[i]);
      manager.childReplaced(new PsiTreeChangeEvent(manager, file, parent, fresh[i].getPsi(), oldChild, fresh[i].getPsi()));
    }
    for (int i = paired; i < old.length - end; i++) {
      PsiElement child = old[i].getPsi();
      manager.beforeChildRemoval(new PsiTreeChangeEvent(manager, file, parent, child, child, null));
      oldNode.removeChild(old[i]);
      manager.childRemoved(new PsiTreeChangeEvent(manager, file, parent, child, child, null));
    }
    for (int i = paired; i < fresh.length - end; i++) {
      oldNode.addChild(fresh[i], end == 0 ? null : old[old.length - end]);
      manager.childAdded(new PsiTreeChangeEvent(manager, file, parent, fresh[i].getPsi(), null, fresh[i].getPsi()));
    }
  }

  /** Whether the two nodes are alike: of one type and text, their children alike in turn. */
  private static boolean same(ASTNode a, ASTNode b) {
    if (a.getElementType() != b.getElementType() || !a.getText().equals(b.getText())) return false;
    ASTNode[] aChildren = a.getChildren(null), bChildren = b.getChildren(null);
    if (aChildren.length != bChildren.length) return false;
    for (int i = 0; i < aChildren.length; i++) if (!same(aChildren[i], bChildren[i])) return false;
    return true;
  }

  public void commitAllDocuments() {
    for (Document document : FileDocumentManager.getInstance().getUnsavedDocuments()) commitDocument(document);
  }
}
