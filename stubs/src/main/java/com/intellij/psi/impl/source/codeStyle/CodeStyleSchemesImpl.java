// Stand-in for the host IDE's platform: the code style schemes; this host has the default scheme only.
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.psi.codeStyle.CodeStyleScheme;

import java.util.Collections;
import java.util.List;

public final class CodeStyleSchemesImpl {
  private static final CodeStyleScheme DEFAULT = () -> CodeStyleScheme.DEFAULT_SCHEME_NAME;

  private CodeStyleSchemesImpl() { }

  public static SchemeManager getSchemeManager() { return new SchemeManager(); }

  public static final class SchemeManager {
    public List<CodeStyleScheme> getAllSchemes() { return Collections.singletonList(DEFAULT); }
  }
}
