// Stand-in for the host IDE's CSS plug-in: the result of matching a value against a descriptor: whether it matched, the match
// data of the descriptor's parts, and the elements the descriptor itself took.
package com.intellij.psi.css.descriptor.value;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CssValueMatchData {
  @NotNull private final CssValueDescriptor myDescriptor;
  private final boolean myMatched;
  @NotNull private final List<CssValueMatchData> myChildren;
  private final List<PsiElement> myMatchedElements = new ArrayList<>();

  public CssValueMatchData(@NotNull CssValueDescriptor descriptor, boolean matched) {
    this(descriptor, matched, Collections.emptyList());
  }

  /** The children may hold null (an alternative that gave no result). */
  public CssValueMatchData(@NotNull CssValueDescriptor descriptor, boolean matched, @NotNull List<CssValueMatchData> children) {
    myDescriptor = descriptor;
    myMatched = matched;
    myChildren = new ArrayList<>(children);
  }

  public static CssValueMatchData success(@NotNull CssValueDescriptor descriptor) { return new CssValueMatchData(descriptor, true); }

  public static CssValueMatchData success(@NotNull CssValueDescriptor descriptor, @NotNull List<CssValueMatchData> children) {
    return new CssValueMatchData(descriptor, true, children);
  }

  public static CssValueMatchData fail(@NotNull CssValueDescriptor descriptor) { return new CssValueMatchData(descriptor, false); }

  public static CssValueMatchData fail(@NotNull CssValueDescriptor descriptor, @NotNull List<CssValueMatchData> children) {
    return new CssValueMatchData(descriptor, false, children);
  }

  @NotNull
  public CssValueDescriptor getDescriptor() { return myDescriptor; }

  public boolean isMatched() { return myMatched; }

  @NotNull
  public List<CssValueMatchData> getChildren() { return Collections.unmodifiableList(myChildren); }

  /** Records an element the descriptor itself took. */
  public void addMatchedElement(@NotNull PsiElement element) { myMatchedElements.add(element); }

  /**
   * The last element this match took: its own last one, else the last one of its children's. A match that failed took nothing,
   * so the value goes on from where it started.
   */
  @Nullable
  public PsiElement getLastMatchedElement() {
    if (!myMatched) return null;
    if (!myMatchedElements.isEmpty()) return myMatchedElements.get(myMatchedElements.size() - 1);
    for (int i = myChildren.size() - 1; i >= 0; i--) {
      CssValueMatchData child = myChildren.get(i);
      PsiElement element = child == null ? null : child.getLastMatchedElement();
      if (element != null) return element;
    }
    return null;
  }

  @Override
  public String toString() {
    return myDescriptor.getClass().getSimpleName() + (myMatched ? " matched " : " failed ") + myChildren;
  }
}
