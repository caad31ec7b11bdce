// Stand-in for the IDE's Markdown plug-in: a Markdown file.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.psi.FileViewProvider;
import org.intellij.plugins.markdown.lang.MarkdownLanguage;

public class MarkdownFile extends PsiFileBase {
  public MarkdownFile(FileViewProvider viewProvider) { super(viewProvider, MarkdownLanguage.INSTANCE); }

  @Override
  public String toString() { return "MarkdownFile"; }
}
