// Stand-in for the host IDE's platform: one component of a path: it resolves to the file or folder of that name in each of its
// contexts ("." to the context itself, ".." to its parent).
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FileReference extends PsiPolyVariantReferenceBase<PsiElement> {
  private final FileReferenceSet myFileReferenceSet;
  private final int myIndex;
  private final String myText;

  public FileReference(FileReferenceSet fileReferenceSet, TextRange range, int index, String text) {
    super(fileReferenceSet.getElement(), range);
    myFileReferenceSet = fileReferenceSet;
    myIndex = index;
    myText = text;
  }

  @Override public String getCanonicalText() { return myText; }
  public FileReferenceSet getFileReferenceSet() { return myFileReferenceSet; }
  public int getIndex() { return myIndex; }
  /** Soft when its set is: a path that names nothing is not an error. */
  @Override public boolean isSoft() { return myFileReferenceSet.isSoft(); }
  public boolean isLast() { return myIndex == myFileReferenceSet.getAllReferences().length - 1; }

  /** The folders (or files) the component is looked up in. */
  public Collection<PsiFileSystemItem> getContexts() {
    if (myIndex == 0) return myFileReferenceSet.getDefaultContexts();
    Set<PsiFileSystemItem> result = new LinkedHashSet<>();
    for (ResolveResult r : myFileReferenceSet.getAllReferences()[myIndex - 1].multiResolve(false)) {
      if (r.getElement() instanceof PsiFileSystemItem) result.add((PsiFileSystemItem)r.getElement());
    }
    return result;
  }

  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    List<ResolveResult> result = new ArrayList<>();
    for (PsiFileSystemItem context : getContexts()) {
      for (ResolveResult r : innerResolveInContext(myText, context, myFileReferenceSet.isCaseSensitive())) result.add(r);
    }
    return result.toArray(ResolveResult.EMPTY_ARRAY);
  }

  /** The item named text in the context folder. */
  protected ResolveResult[] innerResolveInContext(String text, PsiFileSystemItem context, boolean caseSensitive) {
    VirtualFile dir = context.getVirtualFile();
    if (dir == null || !dir.isDirectory()) return ResolveResult.EMPTY_ARRAY;
    VirtualFile found = null;
    if (text.isEmpty() || ".".equals(text)) found = dir;
    else if ("..".equals(text)) found = dir.getParent();
    else {
      for (VirtualFile child : dir.getChildren()) {
        if (caseSensitive ? child.getName().equals(text) : child.getName().equalsIgnoreCase(text)) { found = child; break; }
      }
    }
    PsiFileSystemItem item = found == null ? null : toItem(found);
    return item == null ? ResolveResult.EMPTY_ARRAY : new ResolveResult[]{new PsiElementResolveResult(item)};
  }

  protected PsiFileSystemItem toItem(VirtualFile file) {
    PsiManager manager = PsiManager.getInstance(getElement().getProject());
    if (file.isDirectory()) return manager.findDirectory(file);
    return manager.findFile(file);
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    if (!(element instanceof PsiFileSystemItem)) return false;
    for (ResolveResult r : multiResolve(false)) {
      PsiElement e = r.getElement();
      if (e == element || e instanceof PsiFileSystemItem && ((PsiFileSystemItem)e).getVirtualFile() != null
                           && ((PsiFileSystemItem)e).getVirtualFile().equals(((PsiFileSystemItem)element).getVirtualFile())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String toString() { return "FileReference(" + myText + ")"; }
}
