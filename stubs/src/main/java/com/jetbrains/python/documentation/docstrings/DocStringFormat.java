// Stand-in for the IDE's Python plug-in: the doc string formats a module may be set to.
package com.jetbrains.python.documentation.docstrings;

public enum DocStringFormat {
  PLAIN, REST, EPYTEXT, GOOGLE, NUMPY
}
