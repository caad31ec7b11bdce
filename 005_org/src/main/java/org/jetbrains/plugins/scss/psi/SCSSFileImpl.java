package org.jetbrains.plugins.scss.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.css.impl.CssFileImpl;

import org.jetbrains.plugins.scss.SCSSFileType;
import org.jetbrains.plugins.scss.SCSSLanguage;

public class SCSSFileImpl extends CssFileImpl implements SassScssStylesheetFile {
  public SCSSFileImpl(FileViewProvider viewProvider) {
    // Gives the file the SCSS language instead of plain CSS; the file type reported below matches
    // it.
    super(viewProvider, SCSSLanguage.INSTANCE);
  }

  @Override
  public FileType getFileType() {
    return SCSSFileType.SCSS;
  }
}
