// Stand-in for the host IDE's platform: base of files: the tree is parsed from the view provider's text when first asked for.
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTNode;
import com.intellij.lang.FileASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

public abstract class PsiFileImpl extends UserDataHolderBase implements PsiFile {
  private IElementType myElementType;
  private IElementType myContentElementType;
  private final FileViewProvider myViewProvider;
  private volatile FileElement myTree;

  protected PsiFileImpl(IElementType elementType, IElementType contentElementType, FileViewProvider provider) {
    this(provider);
    init(elementType, contentElementType);
  }

  protected PsiFileImpl(FileViewProvider provider) { myViewProvider = provider; }

  protected void init(IElementType elementType, IElementType contentElementType) {
    myElementType = elementType;
    myContentElementType = contentElementType;
  }

  @Override public FileViewProvider getViewProvider() { return myViewProvider; }

  /** The type that parses the file's text (the root's type, or one that parses only a part of the text, as a template's data). */
  public IElementType getContentElementType() { return myContentElementType; }

  /** The file's stub tree root when the file's tree is not loaded (here the tree is loaded when asked for, so null). */
  public com.intellij.psi.stubs.StubElement<?> getStub() { return null; }

  /** The stub the file was loaded from: this host always reads a file's tree, so none. */
  public com.intellij.psi.stubs.StubElement<?> getGreenStub() { return getStub(); }

  /** The stub tree the file was loaded from, none here (a stub tree is built only for indexing). */
  public com.intellij.psi.stubs.StubTree getStubTree() { return null; }

  /** The first child element of the class. */
  public <T> T findChildByClass(Class<T> aClass) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  public void setContentElementType(IElementType contentElementType) {
    myContentElementType = contentElementType;
    myTree = null;
  }

  /** A tree parsed from the view provider's text, the file keeping its own (a commit brings the differences into it). */
  public FileElement parseTree() { return loadTree(); }
  @Override public VirtualFile getVirtualFile() { return myViewProvider.getVirtualFile(); }
  @Override public String getName() { return getVirtualFile().getName(); }
  @Override public Language getLanguage() { return myElementType.getLanguage(); }
  @Override public FileType getFileType() { return myViewProvider.getFileType(); }
  @Override public PsiElement getParent() { return getContainingDirectory(); }
  /** The element the file's text was injected into (its host), none for a file of its own. */
  @Override public PsiElement getContext() { return getUserData(com.intellij.lang.injection.InjectedLanguageManager.INJECTION_HOST); }

  /** For a copy made for completion, the file it was copied from; else this file. */
  @Override
  public PsiFile getOriginalFile() {
    PsiFile original = getUserData(com.intellij.codeInsight.completion.CompletionUtil.ORIGINAL_FILE);
    return original != null ? original : this;
  }

  /** Makes this file a copy of the original (its data sources, dialect and such are the original's). */
  public void setOriginalFile(PsiFile original) {
    putUserData(com.intellij.codeInsight.completion.CompletionUtil.ORIGINAL_FILE, original.getOriginalFile());
  }

  @Override
  public com.intellij.psi.PsiDirectory getContainingDirectory() {
    VirtualFile parent = getVirtualFile() == null ? null : getVirtualFile().getParent();
    return parent == null || getManager() == null ? null : getManager().findDirectory(parent);
  }
  @Override public boolean isValid() { return getVirtualFile().isValid(); }
  @Override public TextRange getTextRange() { return new TextRange(0, getTextLength()); }
  @Override public int getTextOffset() { return 0; }
  @Override public int getTextLength() { return getNode().getTextLength(); }

  @Override
  public PsiElement setName(String name) throws IncorrectOperationException {
    // Only a light file can be renamed in this stub, which throws for any other; the IDE renames
    // the file's virtual file instead.
    if (!(getVirtualFile() instanceof LightVirtualFile)) throw new IncorrectOperationException("Cannot rename " + getName());
    ((LightVirtualFile)getVirtualFile()).rename(this, name);
    return this;
  }

  /** The file's tree, parsed on first use. */
  @Override
  public FileASTNode getNode() {
    FileElement tree = myTree;
    if (tree == null) {
      synchronized (this) {
        if (myTree == null) myTree = loadTree();
        tree = myTree;
      }
    }
    return tree;
  }

  private FileElement loadTree() {
    ASTNode root = ((IFileElementType)myContentElementType).parseContents(this, myViewProvider.getContents());
    FileElement fileElement;
    if (root instanceof FileElement) {
      fileElement = (FileElement)root;
    }
    else {
      fileElement = new FileElement(myElementType, null);
      fileElement.rawAddChild((TreeElement)root, null);
    }
    fileElement.setPsi(this);
    return fileElement;
  }

  /** Every child element, tokens and white space included. */
  @Override
  public PsiElement[] getChildren() {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) result.add(child);
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  @Override
  public String toString() { return getClass().getSimpleName() + ":" + getName(); }
}
