package org.jetbrains.plugins.sass.psi.impl;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.css.impl.CssFileImpl;

import org.jetbrains.plugins.sass.SASSFileType;
import org.jetbrains.plugins.sass.SASSLanguage;
import org.jetbrains.plugins.scss.psi.SassScssStylesheetFile;

/**
 * The PSI file of the indented syntax: a CSS file in the Sass language, shared with SCSS through
 * SassScssStylesheetFile.
 */
public class SASSFileImpl extends CssFileImpl implements SassScssStylesheetFile {
  public SASSFileImpl(FileViewProvider viewProvider) {
    super(viewProvider, SASSLanguage.INSTANCE);
  }

  @Override
  public FileType getFileType() {
    // The Sass file type is returned rather than the CSS one.
    return SASSFileType.SASS;
  }
}
