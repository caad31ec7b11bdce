// Stand-in for the IDE's Python plug-in: the file type of Python files (.py).
package com.jetbrains.python;

import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

public final class PythonFileType extends LanguageFileType {
  public static final PythonFileType INSTANCE = new PythonFileType();

  private PythonFileType() { super(PythonLanguage.INSTANCE); }

  @Override public String getName() { return "Python"; }
  @Override public String getDescription() { return "Python files"; }
  @Override public String getDefaultExtension() { return "py"; }
  /**
   * No icon here, unlike the Python plug-in, which gives Python files its Python icon.
   */
  @Override public Icon getIcon() { return null; }
}
