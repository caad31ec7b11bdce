// Stand-in for the host IDE's platform: an input check that also says what is wrong.
package com.intellij.openapi.ui;

public interface InputValidatorEx extends InputValidator {
  String getErrorText(String inputString);
}
