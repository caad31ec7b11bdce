// Stand-in for the host IDE's platform: base of references: the element, the range in it (computed on first use) and renaming
// through the element's manipulator.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;

public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
  protected final T myElement;
  private TextRange myRangeInElement;
  protected boolean mySoft;

  public PsiReferenceBase(T element, TextRange rangeInElement, boolean soft) {
    myElement = element;
    myRangeInElement = rangeInElement;
    mySoft = soft;
  }

  public PsiReferenceBase(T element, TextRange rangeInElement) { this(element, rangeInElement, false); }
  public PsiReferenceBase(T element, boolean soft) { this(element, null, soft); }
  public PsiReferenceBase(T element) { this(element, null, false); }

  @Override
  public T getElement() { return myElement; }

  /** A reference of the element that resolves to the target. */
  public static <T extends PsiElement> PsiReferenceBase<T> createSelfReference(T element, PsiElement resolveTo) {
    return new PsiReferenceBase<T>(element, true) {
      @Override public PsiElement resolve() { return resolveTo; }
    };
  }

  /** A reference that resolves to the element it was made with. */
  public static class Immediate<T extends PsiElement> extends PsiReferenceBase<T> {
    private final PsiElement myResolveTo;

    public Immediate(T element, TextRange range, PsiElement resolveTo) {
      super(element, range, true);
      myResolveTo = resolveTo;
    }

    @Override
    public PsiElement resolve() { return myResolveTo; }
  }

  @Override
  public TextRange getRangeInElement() {
    if (myRangeInElement == null) myRangeInElement = calculateDefaultRangeInElement();
    return myRangeInElement;
  }

  /** The element's value range (through its manipulator), or the whole element. */
  public void setRangeInElement(TextRange rangeInElement) { myRangeInElement = rangeInElement; }

  protected TextRange calculateDefaultRangeInElement() { return ElementManipulators.getValueTextRange(myElement); }

  /** The text in the range. */
  public String getValue() { return getRangeInElement().substring(myElement.getText()); }

  @Override
  public String getCanonicalText() { return getValue(); }

  @Override
  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    ElementManipulator<T> manipulator = ElementManipulators.getNotNullManipulator(myElement);
    return manipulator.handleContentChange(myElement, getRangeInElement(), newElementName);
  }

  @Override
  public PsiElement bindToElement(PsiElement element) throws IncorrectOperationException {
    throw new IncorrectOperationException("Rebind cannot be performed for " + getClass());
  }

  @Override
  public boolean isReferenceTo(PsiElement element) { return getElement().getManager().areElementsEquivalent(resolve(), element); }

  @Override
  public boolean isSoft() { return mySoft; }

  @Override
  public String toString() { return getClass().getSimpleName() + "(" + myElement + ", " + getRangeInElement() + ")"; }
}
