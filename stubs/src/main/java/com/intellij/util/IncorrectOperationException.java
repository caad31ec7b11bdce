// Stand-in for the host IDE's platform: thrown when a change of the tree cannot be made.
package com.intellij.util;

public class IncorrectOperationException extends RuntimeException {
  public IncorrectOperationException() { }
  public IncorrectOperationException(String message) { super(message); }
}
