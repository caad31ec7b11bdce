package org.jetbrains.plugins.less.psi.impl;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.css.impl.CssFileImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.LESSFileType;
import org.jetbrains.plugins.less.LESSLanguage;

/**
 * A .less file.
 */
public class LESSFileImpl extends CssFileImpl {
  /**
   * Builds on the CSS file so CSS support applies, with the language set to LESS.
   */
  public LESSFileImpl(FileViewProvider viewProvider) {
    super(viewProvider, LESSLanguage.INSTANCE);
  }

  @NotNull
  @Override
  public FileType getFileType() {
    // Overridden so the file reports the LESS file type.
    return LESSFileType.LESS;
  }
}
