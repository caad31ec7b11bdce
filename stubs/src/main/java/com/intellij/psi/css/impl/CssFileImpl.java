// Stand-in for the host IDE's CSS plug-in: a .css file.
package com.intellij.psi.css.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.Language;
import com.intellij.lang.css.CSSLanguage;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.css.CssFileType;
import com.intellij.psi.css.StylesheetFile;

public class CssFileImpl extends PsiFileBase implements StylesheetFile {
  public CssFileImpl(FileViewProvider viewProvider) { this(viewProvider, CSSLanguage.INSTANCE); }

  protected CssFileImpl(FileViewProvider viewProvider, Language language) { super(viewProvider, language); }

  @Override
  public FileType getFileType() { return CssFileType.INSTANCE; }
}
