package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An implicit element known from the index by its file and its place in the file.
 */
public class JSOffsetBasedImplicitElement extends JSImplicitElementImpl {
  @NotNull private final PsiFile myFile;
  private final int myOffset;

  public JSOffsetBasedImplicitElement(@NotNull Builder builder, int offset, @NotNull PsiFile file) {
    super(builder);
    myFile = file;
    myOffset = offset;
  }

  /** The leaf of the file at the element's place; null when the place is outside the file's text. */
  @Nullable
  public PsiElement getElementAtOffset() {
    // The check keeps a negative offset, or one at or past the end of the text, from reaching
    // findElementAt.
    return myOffset >= 0 && myOffset < myFile.getTextLength() ? myFile.findElementAt(myOffset) : null;
  }

  @Override
  public PsiElement getParent() {
    PsiElement element = getElementAtOffset();
    // When no leaf is found at the offset, the file itself is the parent.
    return element != null ? element.getParent() : myFile;
  }

  @Override
  public PsiFile getContainingFile() {
    return myFile;
  }

  @Override
  public int getTextOffset() {
    return myOffset;
  }

  @Override
  public com.intellij.openapi.util.TextRange getTextRange() {
    PsiElement element = getElementAtOffset();
    // The range is null when the offset lies outside the text, so callers must accept a null
    // range.
    return element != null ? element.getTextRange() : null;
  }
}
