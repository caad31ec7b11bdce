// Stand-in for the host IDE's platform: the references of a path in an element's text, one per path component. The first
// component is looked up in the default contexts (the folder of the element's file, or the file system root for an absolute
// path), each next one in what the one before resolves to.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReferenceProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class FileReferenceSet {
  private final String myPathString;
  private final PsiElement myElement;
  private final int myStartInElement;
  private final boolean myCaseSensitive;
  private final boolean myEndingSlashNotAllowed;
  private final FileType[] mySuitableFileTypes;
  private FileReference[] myReferences;

  public FileReferenceSet(String str, PsiElement element, int startInElement, PsiReferenceProvider provider, boolean caseSensitive,
                          boolean endingSlashNotAllowed, FileType[] suitableFileTypes) {
    myPathString = str;
    myElement = element;
    myStartInElement = startInElement;
    myCaseSensitive = caseSensitive;
    myEndingSlashNotAllowed = endingSlashNotAllowed;
    mySuitableFileTypes = suitableFileTypes;
  }

  public FileReferenceSet(String str, PsiElement element, int startInElement, PsiReferenceProvider provider, boolean caseSensitive) {
    this(str, element, startInElement, provider, caseSensitive, true, null);
  }

  public PsiElement getElement() { return myElement; }
  public String getPathString() { return myPathString; }
  public int getStartInElement() { return myStartInElement; }
  /** Whether a path that names nothing is not an error. */
  protected boolean isSoft() { return false; }
  public boolean isCaseSensitive() { return myCaseSensitive; }
  public FileType[] getSuitableFileTypes() { return mySuitableFileTypes; }
  public boolean isAbsolutePathReference() { return myPathString.startsWith("/"); }

  public FileReference[] getAllReferences() {
    if (myReferences == null) myReferences = reparse();
    return myReferences;
  }

  /** One reference per component between slashes (a trailing empty component too, unless an ending slash is not allowed). */
  protected FileReference[] reparse() {
    List<FileReference> result = new ArrayList<>();
    int start = isAbsolutePathReference() ? 1 : 0;
    int index = 0;
    while (start <= myPathString.length()) {
      int slash = myPathString.indexOf('/', start);
      int end = slash < 0 ? myPathString.length() : slash;
      String text = myPathString.substring(start, end);
      if (!(slash < 0 && text.isEmpty() && myEndingSlashNotAllowed && index > 0)) {
        FileReference reference = createFileReference(new TextRange(myStartInElement + start, myStartInElement + end), index++, text);
        if (reference != null) result.add(reference);
      }
      if (slash < 0) break;
      start = slash + 1;
    }
    return result.toArray(new FileReference[0]);
  }

  public FileReference createFileReference(TextRange range, int index, String text) { return new FileReference(this, range, index, text); }

  /** Which files and folders completion offers for the components; all by default. */
  protected com.intellij.openapi.util.Condition<PsiFileSystemItem> getReferenceCompletionFilter() { return item -> true; }

  /** Where the first component is looked up. */
  public Collection<PsiFileSystemItem> getDefaultContexts() { return computeDefaultContexts(); }

  /** The folder of the element's file. */
  protected Collection<PsiFileSystemItem> getParentDirectoryContext() {
    PsiFile file = myElement.getContainingFile();
    VirtualFile vFile = file == null ? null : file.getOriginalFile().getVirtualFile();
    VirtualFile parent = vFile == null ? null : vFile.getParent();
    PsiDirectory directory = parent == null ? null : PsiManager.getInstance(myElement.getProject()).findDirectory(parent);
    return directory == null ? Collections.emptyList() : Collections.singletonList(directory);
  }

  /**
   * Uses only the file's folder or, for an absolute path, the file system root; the platform's
   * FileReferenceSet asks the registered FileReferenceHelpers for these contexts.
   */
  public Collection<PsiFileSystemItem> computeDefaultContexts() {
    PsiFile file = myElement.getContainingFile();
    if (file == null) return Collections.emptyList();
    PsiFile original = file.getOriginalFile();
    VirtualFile vFile = original.getVirtualFile();
    if (vFile == null) return Collections.emptyList();
    VirtualFile context = vFile.getParent();
    if (isAbsolutePathReference()) while (context != null && context.getParent() != null) context = context.getParent();
    if (context == null) return Collections.emptyList();
    PsiDirectory directory = PsiManager.getInstance(myElement.getProject()).findDirectory(context);
    return directory == null ? Collections.emptyList() : Collections.singletonList(directory);
  }
}
