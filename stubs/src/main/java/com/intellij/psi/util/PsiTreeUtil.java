// Stand-in for the host IDE's platform: walks of the element tree, with only the members the parts call. Parent walks stop at the file.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PsiTreeUtil {
  private PsiTreeUtil() { }

  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass) { return getParentOfType(element, aClass, true); }

  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict) {
    if (element == null) return null;
    if (strict) {
      if (element instanceof PsiFile) return null;
      element = element.getParent();
    }
    while (element != null && !aClass.isInstance(element)) {
      if (element instanceof PsiFile) return null;
      element = element.getParent();
    }
    return aClass.cast(element);
  }

  /** The nearest ancestor of the class below the first ancestor of a stop class (null when a stop class comes first). */
  @SafeVarargs
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict, Class<? extends PsiElement>... stopAt) {
    if (element == null) return null;
    if (strict) {
      if (element instanceof PsiFile) return null;
      element = element.getParent();
    }
    while (element != null && !aClass.isInstance(element)) {
      for (Class<? extends PsiElement> stop : stopAt) if (stop.isInstance(element)) return null;
      if (element instanceof PsiFile) return null;
      element = element.getParent();
    }
    return aClass.cast(element);
  }

  /** The nearest strict ancestor that is an instance of any of the classes. */
  @SafeVarargs
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<? extends T>... classes) {
    if (element == null || element instanceof PsiFile) return null;
    return getNonStrictParentOfType(element.getParent(), classes);
  }

  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getNonStrictParentOfType(PsiElement element, Class<? extends T>... classes) {
    while (element != null && !instanceOf(element, classes)) {
      if (element instanceof PsiFile) return null;
      element = element.getParent();
    }
    return (T)element;
  }

  /** The highest strict ancestor of the class. */
  public static <T extends PsiElement> T getTopmostParentOfType(PsiElement element, Class<T> aClass) {
    T answer = getParentOfType(element, aClass);
    while (answer != null) {
      T next = getParentOfType(answer, aClass);
      if (next == null) break;
      answer = next;
    }
    return answer;
  }

  public static boolean isAncestor(PsiElement ancestor, PsiElement element, boolean strict) {
    if (ancestor == null || element == null) return false;
    for (PsiElement e = strict ? element.getParent() : element; e != null; e = e.getParent()) {
      if (e == ancestor) return true;
      if (e instanceof PsiFile) break;
    }
    return false;
  }

  /** The descendants (the element itself left out) of the class, in tree order. */
  public static <T extends PsiElement> Collection<T> findChildrenOfType(PsiElement element, Class<? extends T> aClass) {
    List<T> result = new ArrayList<>();
    if (element != null) collect(element, aClass, result);
    return result;
  }

  /** The first leaf under the element (the element itself when it has no children). */
  public static PsiElement getDeepestFirst(PsiElement element) {
    PsiElement result = element;
    while (result.getFirstChild() != null) result = result.getFirstChild();
    return result;
  }

  public static <T extends PsiElement> T findChildOfType(PsiElement element, Class<T> aClass) { return findChildOfAnyType(element, aClass); }

  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T findChildOfAnyType(PsiElement element, Class<? extends T>... classes) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (instanceOf(child, classes)) return (T)child;
      T found = findChildOfAnyType(child, classes);
      if (found != null) return found;
    }
    return null;
  }

  /** The element's children of the class (the children a stub tree would hold are its element's children here). */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> List<T> getStubChildrenOfTypeAsList(PsiElement element, Class<? extends T> aClass) {
    return getChildrenOfTypeAsList(element, aClass);
  }

  public static <T extends PsiElement> List<T> getChildrenOfTypeAsList(PsiElement element, Class<? extends T> aClass) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) if (aClass.isInstance(child)) result.add(aClass.cast(child));
    return result;
  }

  public static <T extends PsiElement> T[] getChildrenOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    List<T> result = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result.isEmpty() ? null : result.toArray((T[])Array.newInstance(aClass, result.size()));
  }

  /** The first child of the class (read from stubs when the element is loaded from them; from the tree here). */
  public static <T extends PsiElement> T getStubChildOfType(PsiElement element, Class<T> aClass) {
    return element == null ? null : getChildOfType(element, aClass);
  }

  /** The innermost element of the class whose text is exactly the range of the file, or null. */
  public static <T extends PsiElement> T findElementOfClassAtRange(PsiFile file, int startOffset, int endOffset, Class<T> aClass) {
    PsiElement leaf = file.findElementAt(startOffset);
    for (PsiElement e = leaf; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      com.intellij.openapi.util.TextRange range = e.getTextRange();
      if (range.getStartOffset() != startOffset || range.getEndOffset() > endOffset) break;
      if (range.getEndOffset() == endOffset && aClass.isInstance(e)) return aClass.cast(e);
    }
    return null;
  }

  /** The element or one below it is a syntax error. */
  public static boolean hasErrorElements(PsiElement element) {
    if (element instanceof com.intellij.psi.PsiErrorElement) return true;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) if (hasErrorElements(child)) return true;
    return false;
  }

  public static <T extends PsiElement> T getChildOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  /** The previous sibling that is not white space. */
  public static PsiElement skipWhitespacesBackward(PsiElement element) {
    PsiElement e = element == null ? null : element.getPrevSibling();
    while (e instanceof com.intellij.psi.PsiWhiteSpace) e = e.getPrevSibling();
    return e;
  }

  /** The next sibling that is not white space. */
  public static PsiElement skipWhitespacesForward(PsiElement element) {
    PsiElement e = element == null ? null : element.getNextSibling();
    while (e instanceof com.intellij.psi.PsiWhiteSpace) e = e.getNextSibling();
    return e;
  }

  /** The nearest sibling before the element that is neither white space nor a comment, or null. */
  public static PsiElement skipWhitespacesAndCommentsBackward(PsiElement element) {
    PsiElement e = element == null ? null : element.getPrevSibling();
    while (e instanceof com.intellij.psi.PsiWhiteSpace || e instanceof com.intellij.psi.PsiComment) e = e.getPrevSibling();
    return e;
  }

  /** The nearest sibling after the element that is neither white space nor a comment, or null. */
  public static PsiElement skipWhitespacesAndCommentsForward(PsiElement element) {
    PsiElement e = element == null ? null : element.getNextSibling();
    while (e instanceof com.intellij.psi.PsiWhiteSpace || e instanceof com.intellij.psi.PsiComment) e = e.getNextSibling();
    return e;
  }

  /** The leaf just before the element in the tree (climbing to the parents' previous siblings), or null. */
  public static PsiElement prevLeaf(PsiElement element) {
    PsiElement e = element;
    while (e != null && !(e instanceof PsiFile) && e.getPrevSibling() == null) e = e.getParent();
    if (e == null || e instanceof PsiFile) return null;
    return getDeepestLast(e.getPrevSibling());
  }

  /** The nearest element that holds both (one of them where it holds the other); null for elements of different trees. */
  public static PsiElement findCommonParent(PsiElement element1, PsiElement element2) {
    for (PsiElement e = element1; e != null; e = e.getParent()) {
      if (isAncestor(e, element2, false)) return e;
      if (e instanceof PsiFile) break;
    }
    return null;
  }

  /** Hands the element and everything under it to the processor in tree order, until it answers false; false where it did. */
  public static boolean processElements(PsiElement element, com.intellij.psi.search.PsiElementProcessor<PsiElement> processor) {
    if (!processor.execute(element)) return false;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!processElements(child, processor)) return false;
    }
    return true;
  }

  /** The element's first leaf (the element itself when it has no children). */
  public static PsiElement firstChild(PsiElement element) {
    return getDeepestFirst(element);
  }

  /** The element's last leaf (the element itself when it has no children). */
  public static PsiElement lastChild(PsiElement element) {
    return getDeepestLast(element);
  }

  /** The leaf just after the element in the tree, or null. */
  public static PsiElement nextLeaf(PsiElement element) {
    PsiElement e = element;
    while (e != null && !(e instanceof PsiFile) && e.getNextSibling() == null) e = e.getParent();
    if (e == null || e instanceof PsiFile) return null;
    return getDeepestFirst(e.getNextSibling());
  }

  /** The nearest leaf before the element that is not white space and not empty, or null. */
  public static PsiElement prevVisibleLeaf(PsiElement element) {
    PsiElement e = prevLeaf(element);
    while (e != null && (e instanceof com.intellij.psi.PsiWhiteSpace || e.getTextLength() == 0)) e = prevLeaf(e);
    return e;
  }

  /** The nearest leaf after the element that is not white space and not empty, or null. */
  public static PsiElement nextVisibleLeaf(PsiElement element) {
    PsiElement e = nextLeaf(element);
    while (e != null && (e instanceof com.intellij.psi.PsiWhiteSpace || e.getTextLength() == 0)) e = nextLeaf(e);
    return e;
  }

  /** The last leaf under the element (the element itself when it has no children). */
  public static PsiElement getDeepestLast(PsiElement element) {
    PsiElement e = element;
    while (e.getLastChild() != null) e = e.getLastChild();
    return e;
  }

  @SuppressWarnings("unchecked")
  private static <T extends PsiElement> void collect(PsiElement element, Class<? extends T> aClass, List<T> result) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add((T)child);
      collect(child, aClass, result);
    }
  }

  @SafeVarargs
  public static boolean instanceOf(Object object, Class<?>... classes) {
    for (Class<?> c : classes) if (c.isInstance(object)) return true;
    return false;
  }

  /** As findFirstParent, starting at the element's parent where strict. */
  public static PsiElement findFirstParent(PsiElement element, boolean strict, com.intellij.openapi.util.Condition<? super PsiElement> condition) {
    return findFirstParent(strict && element != null ? element.getParent() : element, condition);
  }

  /** The element or its nearest ancestor that meets the condition (the walk stops after the file), or null. */
  public static PsiElement findFirstParent(PsiElement element, com.intellij.openapi.util.Condition<? super PsiElement> condition) {
    for (PsiElement e = element; e != null; e = e instanceof PsiFile ? null : e.getParent()) {
      if (condition.value(e)) return e;
    }
    return null;
  }

  /** The nearest element of one of the classes up the context chain (getContext, which leaves injected code for its host), excluding the element itself. */
  @SafeVarargs
  public static <T extends PsiElement> T getContextOfType(PsiElement element, Class<? extends T>... classes) {
    return getContextOfType(element, true, classes);
  }

  public static <T extends PsiElement> T getContextOfType(PsiElement element, Class<T> aClass, boolean strict) {
    return getContextOfType(element, strict, aClass);
  }

  @SafeVarargs
  /** The nearest context of the class, not looking past a context of one of the stop classes. */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getContextOfType(PsiElement element, Class<T> aClass, boolean strict, Class<? extends PsiElement>... stopAt) {
    for (PsiElement e = element == null ? null : strict ? element.getContext() : element; e != null; e = e instanceof PsiFile ? null : e.getContext()) {
      if (aClass.isInstance(e)) return (T)e;
      if (instanceOf(e, stopAt)) return null;
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  private static <T extends PsiElement> T getContextOfType(PsiElement element, boolean strict, Class<? extends T>... classes) {
    if (element == null) return null;
    for (PsiElement e = strict ? element.getContext() : element; e != null; e = e instanceof PsiFile ? null : e.getContext()) {
      if (instanceOf(e, classes)) return (T)e;
    }
    return null;
  }

  /** The nearest ancestor of the class, through the stubs where the element has one, else through the tree. */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getStubOrPsiParentOfType(PsiElement element, Class<T> aClass) {
    if (element instanceof com.intellij.psi.StubBasedPsiElement) {
      com.intellij.psi.stubs.StubElement<?> stub = ((com.intellij.psi.StubBasedPsiElement<?>)element).getStub();
      if (stub != null) {
        for (com.intellij.psi.stubs.StubElement<?> parent = stub.getParentStub(); parent != null; parent = parent.getParentStub()) {
          Object psi = parent.getPsi();
          if (aClass.isInstance(psi)) return (T)psi;
        }
        return null;
      }
    }
    return getParentOfType(element, aClass);
  }

  /** The first ancestor that is of none of the classes. */
  @SafeVarargs
  public static PsiElement skipParentsOfType(PsiElement element, Class<?>... parentClasses) {
    if (element == null) return null;
    for (PsiElement e = element.getParent(); e != null; e = e.getParent()) {
      if (!instanceOf(e, parentClasses)) return e;
    }
    return null;
  }

  /** The first child that is of one of the classes, or null. */
  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getChildOfAnyType(PsiElement element, Class<? extends T>... classes) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (instanceOf(child, classes)) return (T)child;
    }
    return null;
  }

  /** The nearest previous sibling of the class, or null. */
  @SuppressWarnings("unchecked")
  /** The nearest next sibling that is of none of the classes, or null. */
  @SafeVarargs
  public static PsiElement skipSiblingsForward(PsiElement element, Class<? extends PsiElement>... classes) {
    if (element == null) return null;
    outer:
    for (PsiElement e = element.getNextSibling(); e != null; e = e.getNextSibling()) {
      for (Class<? extends PsiElement> c : classes) if (c.isInstance(e)) continue outer;
      return e;
    }
    return null;
  }

  /** The nearest previous sibling that is of none of the classes, or null. */
  @SafeVarargs
  public static PsiElement skipSiblingsBackward(PsiElement element, Class<? extends PsiElement>... classes) {
    if (element == null) return null;
    outer:
    for (PsiElement e = element.getPrevSibling(); e != null; e = e.getPrevSibling()) {
      for (Class<? extends PsiElement> c : classes) if (c.isInstance(e)) continue outer;
      return e;
    }
    return null;
  }

  public static <T extends PsiElement> T getPrevSiblingOfType(PsiElement sibling, Class<T> aClass) {
    if (sibling == null) return null;
    for (PsiElement e = sibling.getPrevSibling(); e != null; e = e.getPrevSibling()) {
      if (aClass.isInstance(e)) return (T)e;
    }
    return null;
  }

  /** The element or the nearest element up its context chain that meets the condition (strict: from its context on), or null. */
  public static PsiElement findFirstContext(PsiElement element, boolean strict, com.intellij.openapi.util.Condition<? super PsiElement> condition) {
    for (PsiElement e = element == null ? null : strict ? element.getContext() : element; e != null; e = e instanceof PsiFile ? null : e.getContext()) {
      if (condition.value(e)) return e;
    }
    return null;
  }

  /** The innermost element of the class holding the leaf at the offset (starting there when strictStart), else null. */
  public static <T extends PsiElement> T findElementOfClassAtOffset(com.intellij.psi.PsiFile file, int offset, Class<T> aClass, boolean strictStart) {
    for (PsiElement element = file.findElementAt(offset); element != null && !(element instanceof com.intellij.psi.PsiFile); element = element.getParent()) {
      if (strictStart && element.getTextRange().getStartOffset() != offset) return null;
      if (aClass.isInstance(element)) return aClass.cast(element);
    }
    return null;
  }

  public static <T extends PsiElement> T getNextSiblingOfType(PsiElement sibling, Class<T> aClass) {
    if (sibling == null) return null;
    for (PsiElement e = sibling.getNextSibling(); e != null; e = e.getNextSibling()) if (aClass.isInstance(e)) return aClass.cast(e);
    return null;
  }

  /** The first sibling forward (the element itself unless strict) of the type, skipping the types given; null when none. */
  public static PsiElement findSiblingForward(PsiElement element, com.intellij.psi.tree.IElementType elementType, boolean strict,
                                              com.intellij.openapi.util.Condition<? super PsiElement> condition) {
    for (PsiElement e = strict ? element.getNextSibling() : element; e != null; e = e.getNextSibling()) {
      if (e.getNode() != null && e.getNode().getElementType() == elementType) return e;
      if (condition != null && !condition.value(e)) return null;
    }
    return null;
  }

  /** Whether the ancestor is the element or above it, following contexts (an injected file's host, a code fragment's context). */
  public static boolean isContextAncestor(PsiElement ancestor, PsiElement element, boolean strict) {
    if (ancestor == null || element == null) return false;
    for (PsiElement e = strict ? element.getContext() : element; e != null; e = e.getContext()) if (e == ancestor) return true;
    return false;
  }

  /** The children that are of any of the classes, in order. */
  @SafeVarargs
  public static <T extends PsiElement> List<T> getChildrenOfAnyType(PsiElement element, Class<? extends T>... classes) {
    List<T> result = new java.util.ArrayList<>();
    if (element == null) return result;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      for (Class<? extends T> aClass : classes) {
        if (aClass.isInstance(child)) { result.add(aClass.cast(child)); break; }
      }
    }
    return result;
  }
}
