// Stand-in for the host IDE's RegExp plug-in: a regular expression's file (injected into the hosts of patterns).
package org.intellij.lang.regexp.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;

public class RegExpFile extends PsiFileBase {
  public RegExpFile(FileViewProvider viewProvider, Language language) { super(viewProvider, language); }
}
