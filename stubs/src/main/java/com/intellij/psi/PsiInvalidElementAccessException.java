// Stand-in for the host IDE's platform: thrown when an element that is not (or no longer) in a file is asked for its file's data.
package com.intellij.psi;

public class PsiInvalidElementAccessException extends RuntimeException {
  public PsiInvalidElementAccessException(PsiElement element, String message) { super(message + ": " + element); }
  public PsiInvalidElementAccessException(PsiElement element) { this(element, "Element is invalid"); }
}
