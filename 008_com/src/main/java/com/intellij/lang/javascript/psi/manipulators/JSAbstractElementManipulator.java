package com.intellij.lang.javascript.psi.manipulators;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.AbstractElementManipulator;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

/**
 * Changes a JavaScript element's text by making the element again from its new text (in the element's dialect) and putting it
 * in the old one's place.
 */
public abstract class JSAbstractElementManipulator<T extends PsiElement> extends AbstractElementManipulator<T> {
  @SuppressWarnings("unchecked")
  @Override
  public T handleContentChange(@NotNull T element, @NotNull TextRange range, String newContent) throws IncorrectOperationException {
    String text = element.getText();
    // The range is relative to the element's text: "'abc'", range 1..4, new content "xy" gives
    // "'xy'".
    String newText = text.substring(0, range.getStartOffset()) + newContent + text.substring(range.getEndOffset());
    T newElement = createTree(newText, element);
    // Null means the text does not form this kind of element; the old element stays untouched.
    if (newElement == null) throw new IncorrectOperationException("Cannot make " + element + " of the text " + newText);
    // Callers must use the returned element, the one now in the tree, not the discarded old one.
    return (T)element.replace(newElement);
  }

  /** The element the text forms, made in the context's dialect. */
  protected abstract T createTree(String newText, T context);
}
