// Stand-in for the IDE's Python plug-in: the Python language.
package com.jetbrains.python;

import com.intellij.lang.Language;

public final class PythonLanguage extends Language {
  public static final PythonLanguage INSTANCE = new PythonLanguage();

  public static PythonLanguage getInstance() { return INSTANCE; }

  private PythonLanguage() { super("Python"); }
}
