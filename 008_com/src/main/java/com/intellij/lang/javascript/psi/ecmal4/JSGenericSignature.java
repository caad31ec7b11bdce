package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;

/**
 * The type argument of an ActionScript generic type (".&lt;String&gt;" of "Vector.&lt;String&gt;").
 */
public interface JSGenericSignature extends JSElement {
  /** The type given as argument, or null when none is written. */
  JSReferenceExpression getTypeReference();
}
