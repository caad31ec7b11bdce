// Stand-in for the host IDE's platform: checks the text typed in an input dialog.
package com.intellij.openapi.ui;

public interface InputValidator {
  boolean checkInput(String inputString);
  boolean canClose(String inputString);
}
