// Stand-in for the host IDE's platform: tells whether a use of a variable reads it, writes it or both.
package com.intellij.codeInsight.highlighting;

public abstract class ReadWriteAccessDetector {
  public enum Access { Read, Write, ReadWrite }
}
