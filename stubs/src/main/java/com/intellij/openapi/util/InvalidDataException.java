// Stand-in for the host IDE's platform: stored settings that cannot be read.
package com.intellij.openapi.util;

public class InvalidDataException extends Exception {
  public InvalidDataException() { }

  public InvalidDataException(String message) { super(message); }
}
