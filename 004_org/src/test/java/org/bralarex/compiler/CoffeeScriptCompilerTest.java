package org.bralarex.compiler;

import backend.start.Start;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** CoffeeScriptCompiler runs the CoffeeScript compiler's own script (from the npm registry, put on the class path by the build) on Rhino. */
class CoffeeScriptCompilerTest {
  @Test
  void compilesToJavaScript() {
    assertEquals("(function() {\n  var square;\n\n  square = function(x) {\n    return x * x;\n  };\n\n  alert(square(3));\n\n}).call(this);\n",
                 CoffeeScriptCompiler.compile("square = (x) -> x * x\nalert square 3\n"));
  }

  // an array literal in calls without brackets compiles as under node
  @Test
  void anArrayInCallsWithoutBrackets() {
    assertEquals("(function() {\n  alert(sum([1, 2, 3]));\n\n}).call(this);\n", CoffeeScriptCompiler.compile("alert sum [1, 2, 3]\n"));
  }

  @Test
  void aSyntaxErrorTellsWhereItIs() {
    // at the bracket left open; the compiler's location is zero-based, the message counts from one
    assertEquals("Exception raised during CoffeeScript compilation:\nSyntaxError: missing )\nLine: 2\nColumn: 5",
                 CoffeeScriptCompiler.compile("a = 1\nb = (2\n"));
  }

  // A folder's CoffeeScript files get their source maps beside them (coffee-script-redux's, put on the class path by the build),
  // named after the file, whose name stands for the "unknown" one; parsed without its raw option the tree keeps no positions.
  @Test
  void writesSourceMapsBesideTheFiles(@TempDir Path dir) throws IOException {
    Files.writeString(dir.resolve("app.js.coffee"), "square = (x) -> x * x\n");
    Project project = Start.boot(dir);
    CoffeeScriptCompiler.compileDirectory(PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().findFileByPath(dir.toString())), null);
    assertEquals("{\"version\":3,\"sources\":[],\"names\":[],\"mappings\":\"\",\"file\":\"app.js.coffee\"}",
                 Files.readString(dir.resolve("app.js.map")));
  }

  // a subfolder's CoffeeScript files get theirs beside them too
  @Test
  void writesSourceMapsInSubfolders(@TempDir Path dir) throws IOException {
    Files.createDirectories(dir.resolve("lib"));
    Files.writeString(dir.resolve("lib/util.coffee"), "square = (x) -> x * x\n");
    Project project = Start.boot(dir);
    CoffeeScriptCompiler.compileDirectory(PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().findFileByPath(dir.toString())), null);
    assertEquals("{\"version\":3,\"sources\":[],\"names\":[],\"mappings\":\"\",\"file\":\"util.coffee\"}",
                 Files.readString(dir.resolve("lib/util.js.map")));
  }
}
