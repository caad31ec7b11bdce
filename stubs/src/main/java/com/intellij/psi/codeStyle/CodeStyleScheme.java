// Stand-in for the host IDE's platform: a named code style scheme.
package com.intellij.psi.codeStyle;

public interface CodeStyleScheme {
  String DEFAULT_SCHEME_NAME = "Default";

  String getName();
}
