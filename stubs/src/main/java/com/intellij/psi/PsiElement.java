// Stand-in for the host IDE's platform: an element of the program structure tree. Members are defaults over getNode(), so a class
// implementing it only writes what it changes.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.FileASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

public interface PsiElement extends UserDataHolder, Iconable {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];
  com.intellij.util.ArrayFactory<PsiElement> ARRAY_FACTORY = count -> count == 0 ? EMPTY_ARRAY : new PsiElement[count];

  /** The element to go to for this one (itself unless it stands for another, say a compiled one for its source). */
  default PsiElement getNavigationElement() { return this; }

  /** The reference at the offset in this element (its own or one of an element there) whose range holds the offset (its end
   * too); several of one element there are taken as one; null where there is none. */
  default PsiReference findReferenceAt(int offset) {
    PsiElement leaf = findElementAt(offset);
    for (PsiElement e = leaf; e != null; e = e.getParent()) {
      List<PsiReference> found = new ArrayList<>();
      for (PsiReference reference : e.getReferences()) {
        TextRange range = reference.getRangeInElement().shiftRight(e.getTextRange().getStartOffset() - getTextRange().getStartOffset());
        if (range.getStartOffset() <= offset && offset <= range.getEndOffset()) found.add(reference);
      }
      if (!found.isEmpty()) {
        return found.size() == 1 ? found.get(0)
                                 : new com.intellij.psi.impl.source.resolve.reference.impl.PsiMultiReference(found.toArray(PsiReference.EMPTY_ARRAY), e);
      }
      if (e == this) break;
    }
    return null;
  }

  default ASTNode getNode() { return null; }

  default Project getProject() {
    PsiManager manager = getManager();
    if (manager == null) throw new PsiInvalidElementAccessException(this, "Element is not in a file");
    return manager.getProject();
  }

  default PsiManager getManager() {
    PsiFile file = getContainingFile();
    return file == null ? null : file.getManager();
  }

  default Language getLanguage() {
    ASTNode node = getNode();
    return node != null ? node.getElementType().getLanguage() : Language.ANY;
  }

  /** The children that are composite elements (leaves such as tokens and white space are left out). */
  default PsiElement[] getChildren() {
    List<PsiElement> result = new ArrayList<>();
    ASTNode node = getNode();
    for (ASTNode child = node == null ? null : node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getFirstChildNode() != null || !(child instanceof com.intellij.psi.impl.source.tree.LeafElement)) result.add(child.getPsi());
    }
    return result.toArray(EMPTY_ARRAY);
  }

  default PsiElement getParent() {
    ASTNode node = getNode();
    ASTNode parent = node == null ? null : node.getTreeParent();
    return parent == null ? null : parent.getPsi();
  }

  default PsiElement getFirstChild() { return psiOf(getNode() == null ? null : getNode().getFirstChildNode()); }
  default PsiElement getLastChild() { return psiOf(getNode() == null ? null : getNode().getLastChildNode()); }
  default PsiElement getNextSibling() { return psiOf(getNode() == null ? null : getNode().getTreeNext()); }
  default PsiElement getPrevSibling() { return psiOf(getNode() == null ? null : getNode().getTreePrev()); }

  /** The element this one was copied from (e.g. for completion); itself unless it is a copy. */
  default PsiElement getOriginalElement() { return this; }

  /** Whether the element may be changed. */
  default boolean isWritable() { return true; }

  default PsiFile getContainingFile() {
    ASTNode node = getNode();
    if (node == null) {
      PsiElement parent = getParent();
      return parent == null ? null : parent.getContainingFile();
    }
    while (node.getTreeParent() != null) node = node.getTreeParent();
    return node instanceof FileASTNode ? (PsiFile)node.getPsi() : null;
  }

  default TextRange getTextRange() { ASTNode node = getNode(); return node == null ? null : node.getTextRange(); }
  default int getTextLength() { String text = getText(); return text == null ? 0 : text.length(); }
  /** The offset of the element in its parent. */
  default int getStartOffsetInParent() {
    PsiElement parent = getParent();
    TextRange range = getTextRange();
    return parent == null || range == null ? 0 : range.getStartOffset() - parent.getTextRange().getStartOffset();
  }

  default int getTextOffset() { TextRange range = getTextRange(); return range == null ? 0 : range.getStartOffset(); }
  default String getText() { ASTNode node = getNode(); return node == null ? null : node.getText(); }

  default boolean textContains(char c) {
    String text = getText();
    return text != null && text.indexOf(c) >= 0;
  }

  /** The deepest element at the offset (relative to this element's start). */
  default PsiElement findElementAt(int offset) {
    ASTNode node = getNode();
    ASTNode leaf = node == null ? null : node.findLeafElementAt(offset);
    return leaf == null ? null : leaf.getPsi();
  }

  default void accept(PsiElementVisitor visitor) { visitor.visitElement(this); }

  default void acceptChildren(PsiElementVisitor visitor) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) child.accept(visitor);
  }

  default PsiElement replace(PsiElement newElement) {
    ASTNode node = getNode();
    if (node == null || node.getTreeParent() == null) throw new com.intellij.util.IncorrectOperationException("Cannot replace " + this);
    ASTNode copy = newElement.getNode().copyElement();
    node.getTreeParent().replaceChild(node, copy);
    return copy.getPsi();
  }

  /** Adds a copy of the element as this element's last child; the copy added. */
  default PsiElement add(PsiElement element) {
    ASTNode copy = element.getNode().copyElement();
    getNode().addChild(copy, null);
    return copy.getPsi();
  }

  /**
   * Adds a copy of the element before the anchor (at the end when null); the copy added. An end-of-line comment (not closed by
   * "*" + "/" or "-->") put right before code gets a line break after it, as the host's editing keeps such a comment on its own line.
   */
  default PsiElement addBefore(PsiElement element, PsiElement anchor) {
    ASTNode copy = element.getNode().copyElement();
    getNode().addChild(copy, anchor == null ? null : anchor.getNode());
    String text = copy.getText();
    if (copy.getPsi() instanceof PsiComment && anchor != null && !text.endsWith("*/") && !text.endsWith("-->") && !text.endsWith("\n") &&
        !(anchor instanceof PsiWhiteSpace && anchor.getText().contains("\n"))) {
      getNode().addLeaf(TokenType.WHITE_SPACE, "\n", anchor.getNode());
    }
    return copy.getPsi();
  }

  /** Adds a copy of the element after the anchor (at the start when null); the copy added. */
  default PsiElement addAfter(PsiElement element, PsiElement anchor) {
    ASTNode copy = element.getNode().copyElement();
    ASTNode next = anchor == null ? getNode().getFirstChildNode() : anchor.getNode().getTreeNext();
    getNode().addChild(copy, next);
    return copy.getPsi();
  }

  /** A copy of the element (its tree copied, without a parent). */
  default PsiElement copy() {
    return getNode().copyElement().getPsi();
  }

  /** Adds copies of the siblings first..last after the anchor (at the start when null); the first copy added. */
  default PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) {
    PsiElement result = null;
    PsiElement at = anchor;
    for (PsiElement e = first; e != null; e = e.getNextSibling()) {
      at = addAfter(e, at);
      if (result == null) result = at;
      if (e == last) break;
    }
    return result;
  }

  /** The element this one is in for resolving and language: its parent, unless the element says otherwise. */
  default PsiElement getContext() { return getParent(); }

  /** Removes the element from its parent. */
  default void delete() {
    ASTNode node = getNode();
    if (node == null || node.getTreeParent() == null) throw new com.intellij.util.IncorrectOperationException("Cannot delete " + this);
    node.getTreeParent().removeChild(node);
  }

  /** Removes the children from first to last (both included). */
  default void deleteChildRange(PsiElement first, PsiElement last) {
    PsiElement child = first;
    while (child != null) {
      PsiElement next = child == last ? null : child.getNextSibling();
      child.delete();
      child = next;
    }
  }

  /** Whether the element is in a file of the project's files (not one made from text or a copy). */
  default boolean isPhysical() {
    PsiFile file = getContainingFile();
    com.intellij.openapi.vfs.VirtualFile vFile = file == null ? null : file.getViewProvider().getVirtualFile();
    return vFile != null && !(vFile instanceof com.intellij.testFramework.LightVirtualFile);
  }

  default boolean isValid() {
    ASTNode node = getNode();
    return !(node instanceof TreeElement) || ((TreeElement)node).isValid();
  }

  default PsiReference getReference() { return null; }
  /** Passes the declarations this element makes visible at place to the processor; false when the processor stopped the walk. */
  default boolean processDeclarations(com.intellij.psi.scope.PsiScopeProcessor processor, ResolveState state, PsiElement lastParent, PsiElement place) { return true; }
  default PsiReference[] getReferences() { PsiReference ref = getReference(); return ref == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{ref}; }
  /**
   * Here the use and resolve scopes are the whole project; the host works both out from the
   * element's file and module.
   */
  default SearchScope getUseScope() { return GlobalSearchScope.allScope(getProject()); }

  /** The files the element's references are looked up in: the whole project. */
  default GlobalSearchScope getResolveScope() { return GlobalSearchScope.allScope(getProject()); }
  default boolean isEquivalentTo(PsiElement another) { return this == another; }
  @Override
  default Icon getIcon(int flags) { return null; }

  private static PsiElement psiOf(ASTNode node) { return node == null ? null : node.getPsi(); }

  default boolean textMatches(CharSequence text) { return getText() != null && getText().contentEquals(text); }
  default boolean textMatches(PsiElement element) { return element != null && textMatches(element.getText()); }
}
