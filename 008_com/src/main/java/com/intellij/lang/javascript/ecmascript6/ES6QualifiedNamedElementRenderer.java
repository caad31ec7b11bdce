package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.flex.JSQualifiedNamedElementRenderer;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiFile;

/** Shows an element exported by an ES6 module: its name, then "(file)" of the module. */
public class ES6QualifiedNamedElementRenderer<T extends JSElement> extends JSQualifiedNamedElementRenderer<T> {
  @Override
  protected String getContainerText(T element, String name) {
    PsiFile file = element.getContainingFile();
    // An element in "utils.js" shows "(utils.js)". Without a containing file, the base renderer's
    // container text is used.
    return file != null ? "(" + file.getName() + ")" : super.getContainerText(element, name);
  }
}
