package org.bralarex.compiler;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Job 4: CoffeeScriptCompiler runs the CoffeeScript compiler's own script (from the npm registry, put on the class path by the build) on Rhino. */
class CoffeeScriptCompilerTest {
  @Test
  void compilesToJavaScript() {
    assertEquals("(function() {\n  var square;\n\n  square = function(x) {\n    return x * x;\n  };\n\n  alert(square(3));\n\n}).call(this);\n",
                 CoffeeScriptCompiler.compile("square = (x) -> x * x\nalert square 3\n"));
  }

  @Test
  void aSyntaxErrorTellsWhereItIs() {
    // at the bracket left open; the compiler's location is zero-based, the message counts from one
    assertEquals("Exception raised during CoffeeScript compilation:\nSyntaxError: missing )\nLine: 2\nColumn: 5",
                 CoffeeScriptCompiler.compile("a = 1\nb = (2\n"));
  }
}
