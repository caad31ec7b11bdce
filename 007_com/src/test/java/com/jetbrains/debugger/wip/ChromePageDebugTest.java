package com.jetbrains.debugger.wip;

import backend.start.RunVerb;
import backend.start.Start;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.javascript.debugger.JavaScriptDebugProcess;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebuggerManagerListener;
import org.jetbrains.wip.org.jetbrains.wip.WipCssManager;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A page debugged in Debian's chromium (headless, its DevTools port) from a stored JavaScript Debug configuration, as
 * `./start run "page/.run/Debug page.run.xml" --debug` does: the page is served on 127.0.0.1, its URLs mapped to the project's files;
 * the project's line breakpoint in js/total.js pauses the page's script with its frames and variables, the Reload Page action
 * reloads it (it pauses again); the CSS manager tracks the page's style sheet; stopping the session ends the browser.
 */
@Timeout(120)
class ChromePageDebugTest {
  @TempDir
  Path dir;

  @Test
  void aLineBreakpointInThePagesScriptPausesItInChromeWithFramesAndVariables() throws Exception {
    Path page = Path.of(ChromePageDebugTest.class.getResource("/page").toURI());
    try (var files = Files.walk(page)) {
      for (Path from : (Iterable<Path>)files::iterator) if (Files.isRegularFile(from)) {
        Files.createDirectories(dir.resolve(page.relativize(from)).getParent());
        Files.copy(from, dir.resolve(page.relativize(from)));
      }
    }
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      File file = dir.resolve(exchange.getRequestURI().getPath().substring(1)).toFile();
      byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
      exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    Path run = dir.resolve(".run/Debug page.run.xml");
    Files.writeString(run, Files.readString(run).replace("127.0.0.1:8765", "127.0.0.1:" + server.getAddress().getPort()));
    Project project = Start.boot(dir);
    List<XDebugProcess> processes = new CopyOnWriteArrayList<>();
    project.getMessageBus().connect().subscribe(XDebuggerManager.TOPIC, new XDebuggerManagerListener() {
      @Override
      public void processStarted(XDebugProcess debugProcess) { processes.add(debugProcess); }
    });
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    PrintStream out = System.out;
    System.setOut(new PrintStream(printed, true));
    try {
      // on a thread of its own: the run waits for the common pool to be quiet
      FutureTask<Boolean> debugged = new FutureTask<>(() -> RunVerb.debug(project, run, List.of(), List.of("document.title")));
      new Thread(debugged).start();
      while (!printed.toString().contains("    resume\n") && !debugged.isDone()) Thread.sleep(100);
      XDebugSession session = XDebuggerManager.getInstance(project).getCurrentSession();
      // the page's style sheets tracked by the CSS manager of the process
      WipCssManager css = new WipCssManager((JavaScriptDebugProcess<?>)processes.get(0));
      css.enable();
      long end = System.currentTimeMillis() + 10_000;
      while (css.getIdToStyleSheet().values().stream().noneMatch(it -> it.getUrl().getPath().equals("/css/style.css")) && System.currentTimeMillis() < end) Thread.sleep(100);
      assertTrue(css.getIdToStyleSheet().values().stream().anyMatch(it -> it.getUrl().getPath().equals("/css/style.css")), css.getIdToStyleSheet().toString());
      // the registered Reload Page action of the debug tab, with the session as its data: the page's script runs (and pauses) again
      AnAction reload = ActionManager.getInstance().getAction("JavaScriptDebugger.ReloadPage");
      DataContext data = id -> XDebugSession.DATA_KEY.getName().equals(id) ? session : null;
      SwingUtilities.invokeAndWait(() -> reload.actionPerformed(AnActionEvent.createFromDataContext("DebuggerToolbar", new Presentation(), data)));
      while (printed.toString().split("    resume\n", -1).length < 3 && !debugged.isDone()) Thread.sleep(100);
      if (session != null) session.stop();
      assertTrue(debugged.get(), printed.toString());
    }
    finally {
      System.setOut(out);
      server.stop(0);
      project.dispose();
    }
    String text = printed.toString();
    assertTrue(text.contains("  paused at " + dir.resolve("js/total.js") + ":6\n    frames:\n      total, total.js:6\n      anonymous, total.js:9\n"), text);
    assertTrue(text.contains("        prices = {Array} Array(3)\n        sum = {number} 12\n"), text);
    assertTrue(text.contains("    evaluate document.title = {string} \"Totals\"\n"), text);
    assertTrue(text.indexOf("sum = {number} 12") < text.lastIndexOf("sum = {number} 12"), text);
  }

  @Test
  void thePageOpensWhenTheCallbackStartNotifiesTheProcessAsTheSessionStarts() throws Exception {
    Path page = Path.of(ChromePageDebugTest.class.getResource("/page").toURI());
    List<String> requested = new CopyOnWriteArrayList<>();
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      requested.add(exchange.getRequestURI().getPath());
      byte[] body = Files.readAllBytes(page.resolve("index.html"));
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    Project project = Start.boot(dir);
    try {
      JavaScriptDebugConfiguration configuration = (JavaScriptDebugConfiguration)new JavaScriptDebugConfigurationType().getConfigurationFactories()[0].createTemplateConfiguration(project);
      configuration.setUri("http://127.0.0.1:" + server.getAddress().getPort() + "/index.html");
      JavaScriptDebugProgramRunner runner = new JavaScriptDebugProgramRunner();
      ExecutionEnvironment environment = new ExecutionEnvironment(DefaultDebugExecutor.getDebugExecutorInstance(), runner, configuration, project);
      // the one told of the started process starts it at once
      environment.setCallback(result -> result.getProcessHandler().startNotify());
      runner.execute(environment);
      long end = System.currentTimeMillis() + 30_000;
      while (!requested.contains("/index.html") && System.currentTimeMillis() < end) Thread.sleep(100);
      XDebuggerManager.getInstance(project).getCurrentSession().stop();
      assertTrue(requested.contains("/index.html"), requested.toString());
    }
    finally {
      server.stop(0);
      project.dispose();
    }
  }
}
