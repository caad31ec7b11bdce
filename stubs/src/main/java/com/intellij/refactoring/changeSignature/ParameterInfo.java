// Stand-in for the host IDE's platform: a parameter of a changed signature: its name and its index in the old signature (-1 for
// a new parameter).
package com.intellij.refactoring.changeSignature;

public interface ParameterInfo {
  String getName();

  int getOldIndex();
}
