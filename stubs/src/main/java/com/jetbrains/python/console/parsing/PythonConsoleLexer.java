// Stand-in for the IDE's Python plug-in: the lexer of the Python console's input (Python's, the IPython command marks as operators).
package com.jetbrains.python.console.parsing;

import com.jetbrains.python.lexer.PythonLexer;

public class PythonConsoleLexer extends PythonLexer {
}
