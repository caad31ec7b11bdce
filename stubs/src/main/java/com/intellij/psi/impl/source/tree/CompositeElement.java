// Stand-in for the host IDE's platform: an inner node of the syntax tree; its element is made by the language's parser definition.
package com.intellij.psi.impl.source.tree;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public class CompositeElement extends TreeElement {
  private TreeElement myFirstChild;
  private TreeElement myLastChild;
  private int myCachedLength = -1;
  private long myModificationCount;
  private volatile PsiElement myPsi;

  public CompositeElement(IElementType type) { super(type); }

  @Override public TreeElement getFirstChildNode() { return myFirstChild; }
  @Override public TreeElement getLastChildNode() { return myLastChild; }

  @Override
  public CharSequence getChars() {
    StringBuilder sb = new StringBuilder();
    for (TreeElement child = myFirstChild; child != null; child = child.myNext) sb.append(child.getChars());
    return sb;
  }

  @Override
  public int getTextLength() {
    if (myCachedLength < 0) {
      int length = 0;
      for (TreeElement child = myFirstChild; child != null; child = child.myNext) length += child.getTextLength();
      myCachedLength = length;
    }
    return myCachedLength;
  }

  /** Called after the children change: drops the cached lengths up to the root and counts the change there. */
  public void subtreeChanged() {
    com.intellij.psi.util.PsiModificationTracker.incCounter();
    for (CompositeElement e = this; e != null; e = e.myParent) {
      e.myCachedLength = -1;
      e.myModificationCount++;
    }
  }

  /** How often the tree below changed (for a file's node: its text's changes). */
  public long getModificationCount() { return myModificationCount; }

  @Override public ASTNode findChildByType(IElementType type) { return findChildByType(type, null); }
  @Override public ASTNode findChildByType(TokenSet typesSet) { return findChildByType(typesSet, null); }
  @Override public ASTNode findChildByType(IElementType type, ASTNode anchor) { return findChildByType(TokenSet.create(type), anchor); }

  @Override
  public ASTNode findChildByType(TokenSet typesSet, ASTNode anchor) {
    for (TreeElement child = anchor == null ? myFirstChild : (TreeElement)anchor; child != null; child = child.myNext) {
      if (typesSet.contains(child.getElementType())) return child;
    }
    return null;
  }

  @Override
  public ASTNode findLeafElementAt(int offset) {
    int start = 0;
    for (TreeElement child = myFirstChild; child != null; child = child.myNext) {
      int end = start + child.getTextLength();
      if (offset < end || child.myNext == null && offset == end && end > start) {
        ASTNode found = child.findLeafElementAt(offset - start);
        if (found != null) return found;
      }
      start = end;
    }
    return null;
  }

  /** The manager of the element's file. */
  public com.intellij.psi.PsiManager getManager() {
    PsiElement psi = getPsi();
    if (psi == this) {  // an element that is its own PSI asks its parent
      CompositeElement parent = getTreeParent();
      return parent != null ? parent.getManager() : null;
    }
    return psi != null ? psi.getManager() : null;
  }

  @Override
  public PsiElement getPsi() {
    PsiElement psi = myPsi;
    if (psi == null) {
      synchronized (this) {
        if (myPsi == null) myPsi = createPsi();
        psi = myPsi;
      }
    }
    return psi;
  }

  protected PsiElement createPsi() {
    // A node of a language's shared types in a file of a dialect of that language is made by the dialect's definition.
    com.intellij.lang.Language language = getElementType().getLanguage();
    TreeElement root = this;
    while (root.getTreeParent() != null) root = root.getTreeParent();
    com.intellij.lang.Language fileLanguage = root instanceof FileElement ? root.getElementType().getLanguage() : null;
    if (fileLanguage != null && fileLanguage != language && fileLanguage.isKindOf(language)) language = fileLanguage;
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    PsiElement psi = definition != null ? definition.createElement(this) : null;
    return psi != null ? psi : new ASTWrapperPsiElement(this);
  }

  /** Binds an element made elsewhere (a stub-based element, a file) to this node. */
  public void setPsi(PsiElement psi) { myPsi = psi; }

  @Override
  protected void clearCaches() {
    myPsi = null;
    myCachedLength = -1;
    TreeElement first = myFirstChild;
    myFirstChild = myLastChild = null;
    for (TreeElement child = first; child != null; child = child.myNext) rawAddChild((TreeElement)child.clone(), null);
  }

  @Override
  public void addChild(ASTNode child, ASTNode anchorBefore) {
    TreeElement element = (TreeElement)child;
    if (element.myParent != null) element.myParent.rawRemove(element);
    rawAddChild(element, (TreeElement)anchorBefore);
    subtreeChanged();
  }

  @Override
  public void addLeaf(IElementType leafType, CharSequence leafText, ASTNode anchorBefore) {
    addChild(ASTFactory.leaf(leafType, leafText), anchorBefore);
  }

  @Override
  public void removeChild(ASTNode child) {
    TreeElement element = (TreeElement)child;
    if (element.myParent != this) throw new IllegalArgumentException(child + " is not a child of " + this);
    rawRemove(element);
    element.invalidate();
  }

  @Override
  public void replaceChild(ASTNode oldChild, ASTNode newChild) {
    if (((TreeElement)oldChild).myParent != this) throw new IllegalArgumentException(oldChild + " is not a child of " + this);
    addChild(newChild, oldChild);
    removeChild(oldChild);
  }

  /** Links the child in before the anchor (or last), without any check; the builder uses it. */
  public void rawAddChild(TreeElement child, TreeElement anchorBefore) {
    child.myParent = this;
    if (anchorBefore == null) {
      child.myPrev = myLastChild;
      child.myNext = null;
      if (myLastChild != null) myLastChild.myNext = child; else myFirstChild = child;
      myLastChild = child;
    }
    else {
      child.myNext = anchorBefore;
      child.myPrev = anchorBefore.myPrev;
      if (anchorBefore.myPrev != null) anchorBefore.myPrev.myNext = child; else myFirstChild = child;
      anchorBefore.myPrev = child;
    }
  }

  private void rawRemove(TreeElement child) {
    if (child.myPrev != null) child.myPrev.myNext = child.myNext; else myFirstChild = child.myNext;
    if (child.myNext != null) child.myNext.myPrev = child.myPrev; else myLastChild = child.myPrev;
    child.myParent = null;
    child.myNext = child.myPrev = null;
    subtreeChanged();
  }
}
