package com.jetbrains.nodeJs;

import backend.start.RunVerb;
import backend.start.Start;
import com.intellij.javascript.debugger.JavaScriptDebugProcess;
import com.intellij.javascript.debugger.console.WebConsole;
import com.intellij.javascript.debugger.scripts.DirectoryInfo;
import com.intellij.javascript.debugger.scripts.FileInfo;
import com.intellij.javascript.debugger.scripts.LazyDirectoryInfo;
import com.intellij.util.Url;
import com.intellij.util.Urls;
import com.intellij.util.ui.EmptyIcon;
import org.jetbrains.debugger.Script;
import org.jetbrains.debugger.ScriptBase;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.XDebuggerManagerListener;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A Node.js script debugged from its stored run configuration with this machine's node (--inspect-brk, the DevTools protocol
 * over a WebSocket), as `./start run "hello/.run/Debug app.run.xml" --debug --step out --evaluate ...` does: the project's line
 * breakpoint pauses it, each pause prints its frames and variables and evaluates in the top frame, stepping out lands in the caller.
 */
@Timeout(120)
class NodeDebugTest {
  /** What debugging the project's stored run configuration printed. */
  private static String debug(Path dir, String runConfiguration, List<String> steps, List<String> expressions) {
    return debug(Start.boot(dir), dir, runConfiguration, steps, expressions);
  }

  private static String debug(Project project, Path dir, String runConfiguration, List<String> steps, List<String> expressions) {
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    PrintStream out = System.out;
    System.setOut(new PrintStream(printed, true));
    try {
      assertTrue(RunVerb.debug(project, dir.resolve(".run/" + runConfiguration + ".run.xml"), steps, expressions));
    }
    finally {
      System.setOut(out);
      project.dispose();
    }
    return printed.toString();
  }

  @Test
  void aLineBreakpointPausesTheScriptWithFramesAndVariablesThenStepsOutAndEvaluates() throws Exception {
    Path dir = Path.of(NodeDebugTest.class.getResource("/hello").toURI());
    String text = debug(dir, "Debug app", List.of("out"), List.of("name + '!'"));
    assertTrue(text.contains("app.js:4\n    frames:\n      greet, app.js:4\n      anonymous, app.js:9\n"), text);
    assertTrue(text.contains("      Local (greet):\n        greeting = {string} \"Hello, Ada\"\n        name = {string} \"Ada\"\n"), text);
    assertTrue(text.contains("    evaluate name + '!' = {string} \"Ada!\"\n    step out\n  paused at " + dir.resolve("app.js") + ":9\n"), text);
    assertTrue(text.contains("        person = {string} \"Ada\"\n"), text);
    assertTrue(text.contains("name = {string} \"Linus\"") && text.contains("Hello, Linus x3"), text);
    assertTrue(text.contains("Process finished with exit code 0"), text);
  }

  /**
   * The breakpoint is set in the source (src/app.js) of a generated script (dist/app.js, its source map beside it): the
   * source map, found through the script's sourceMappingURL, places it in the generated code, and the pause shows the source's lines;
   * the minified script's variables (g, n) show by the source's names the map gives them.
   */
  @Test
  void aBreakpointInTheSourceOfAMinifiedScriptPausesItThroughTheSourceMapWithTheSourcesNames() throws Exception {
    Path dir = Path.of(NodeDebugTest.class.getResource("/mapped").toURI());
    String text = debug(dir, "Debug mapped", List.of(), List.of());
    assertTrue(text.contains("  paused at " + dir.resolve("src/app.js") + ":3\n    frames:\n      a, app.js:3\n      anonymous, app.js:6\n"), text);
    assertTrue(text.contains("        greeting = {string} \"Hello, Ada\"\n        name = {string} \"Ada\"\n"), text);
  }

  /**
   * The script's console calls (log, warn, error with an exception) print in the debug session's JavaScript console, their
   * arguments as the console shows them; the process's loaded scripts' tree.
   */
  @Test
  void theScriptsConsoleCallsPrintInTheDebuggersConsoleAndItsScriptsTreeGrows() throws Exception {
    Path dir = Path.of(NodeDebugTest.class.getResource("/console").toURI());
    Project project = Start.boot(dir);
    List<XDebugProcess> processes = new CopyOnWriteArrayList<>();
    project.getMessageBus().connect().subscribe(XDebuggerManager.TOPIC, new XDebuggerManagerListener() {
      @Override
      public void processStarted(XDebugProcess debugProcess) { processes.add(debugProcess); }
    });
    debug(project, dir, "Debug console", List.of(), List.of());
    WebConsole console = ((JavaScriptDebugProcess<?>)processes.get(0)).getJSConsoleView(false);
    String text = console.getHistoryViewer().getDocument().getText();
    assertTrue(text.contains("order 7 of 2"), text);
    assertTrue(text.contains("low stock: cake"), text);
    assertTrue(text.contains("Error: payment declined"), text);

    // The loaded scripts' tree of the process: a script's URL becomes folders down to its file, a "vm" script stays on top
    JavaScriptDebugProcess<?> process = (JavaScriptDebugProcess<?>)processes.get(0);
    LazyDirectoryInfo scripts = new LazyDirectoryInfo("Scripts", Urls.newUri("specialNode", "scripts"), EmptyIcon.ICON_16, process, 0);
    Url app = Urls.newLocalFileUrl(dir.resolve("app.js").toString()), eval = Urls.newUri("vm", "VM42");
    scripts.addChild(new ScriptBase(Script.Type.NORMAL, app, 0, 0, 4) { }, app);
    scripts.addChild(new ScriptBase(Script.Type.NORMAL, eval, 0, 0, 1) { }, eval);
    assertTrue(scripts.hasChildren());
    FileInfo node = scripts;
    for (String name : dir.resolve("app.js").toString().substring(1).split("/")) node = ((DirectoryInfo)node).computeAndGetChildren().get(name);
    assertTrue(node.isFile() && node.getScripts().get(0).getUrl() == app, String.valueOf(scripts.computeAndGetChildren().keySet()));
    assertTrue(scripts.computeAndGetChildren().get("VM42").isFile());
  }
}
