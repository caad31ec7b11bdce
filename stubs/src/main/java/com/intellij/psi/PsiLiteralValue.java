// Stand-in for the host IDE's platform: an element that stands for a literal value.
package com.intellij.psi;

public interface PsiLiteralValue {
  Object getValue();
}
