// Stand-in for the IDE's Python plug-in: the parser of the Python console's input, where an IPython command ("%magic ...",
// "!shell ...", "?name") is one element up to its line's end.
package com.jetbrains.python.console.parsing;

import com.intellij.lang.PsiBuilder;
import com.jetbrains.python.parsing.PyParser;
import com.jetbrains.python.psi.PyElementType;
import com.jetbrains.python.psi.impl.PyElementImpl;

public class PyConsoleParser extends PyParser {
  public static final PyElementType IPYTHON_COMMAND = new PyElementType("IPYTHON_COMMAND", PyElementImpl::new);

  /** Whether the builder's token is one an IPython command starts with. */
  public static boolean startsWithIPythonSpecialSymbol(PsiBuilder builder) {
    String text = builder.getTokenText();
    return text != null && !text.isEmpty() && "%!?".indexOf(text.charAt(0)) >= 0;
  }
}
