package com.intellij.lang.javascript.flow.lsp;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.lang.javascript.flow.FlowJSSettings;
import com.intellij.lang.javascript.flow.FlowJSSettingsManager;
import com.intellij.lang.javascript.flow.flowconfig.FlowJSConfig;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceConnector;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.MessageActionItem;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.ShowMessageRequestParams;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.services.LanguageClient;
import org.eclipse.lsp4j.services.LanguageServer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs "flow lsp" for a Flow project and talks to it as a language server client: the diagnostics it publishes go to the
 * highlighting cache; it is ready once it answered "initialize".
 */
public class FlowJSLanguageServerConnector implements JSLanguageServiceConnector, Disposable {
  /**
   * How long awaitReadyNotification waits for the answer to "initialize" before reporting failure.
   */
  private static final long INITIALIZE_TIMEOUT_SECONDS = 120;

  @NotNull private final Project myProject;
  @NotNull private final FlowJSConfig myConfig;
  /**
   * Each connect() replaces this with a cache made for that process.
   */
  @Nullable public volatile FlowJSHighlightingCache myHighlightingCache;
  @Nullable private volatile LanguageServer myServer;
  @Nullable private volatile CompletableFuture<?> myInitialized;
  @Nullable private volatile String myInitializeError;

  public FlowJSLanguageServerConnector(@NotNull Project project, @NotNull FlowJSConfig config) {
    myProject = project;
    myConfig = config;
  }

  @Nullable
  public LanguageServer getServer() {
    return myServer;
  }

  @Override
  @Nullable
  public ProcessHandler connect() throws Exception {
    FlowJSSettings.FlowJSExecutable executable = FlowJSSettingsManager.getInstance(myProject).getRawSettings().getFlowExecutable();
    if (executable == null) {
      // No process is started. The caller gets null, and getInitializeError gives this message.
      myInitializeError = "Flow executable is not set";
      return null;
    }
    GeneralCommandLine commandLine = executable.createCommandLine(myProject);
    // The subcommand follows the program or cli.js, e.g. "node <flow-bin>/cli.js lsp".
    commandLine.addParameter("lsp");
    // The server runs in the folder holding .flowconfig, the same folder sent as root URI.
    commandLine.setWorkDirectory(myConfig.getConfigDirectory().getPath());
    Process process = commandLine.createProcess();
    // Each process gets a new cache. The client below writes to this local rather than the field,
    // so a later connect() does not redirect this server's diagnostics.
    FlowJSHighlightingCache cache = new FlowJSHighlightingCache(myProject, this);
    myHighlightingCache = cache;
    // The launcher reads the server's stdout and writes its stdin. The Gson hook lets capabilities
    // given as objects read as booleans.
    Launcher<LanguageServer> launcher = Launcher.createIoLauncher(new LanguageClient() {
      @Override
      public void telemetryEvent(Object object) {
      }

      @Override
      public void publishDiagnostics(PublishDiagnosticsParams diagnostics) {
        cache.publishDiagnostics(diagnostics);
      }

      @Override
      public void showMessage(MessageParams messageParams) {
      }

      @Override
      public CompletableFuture<MessageActionItem> showMessageRequest(ShowMessageRequestParams requestParams) {
        // Every request to the user is answered at once with no choice. Telemetry, messages and
        // log lines are dropped.
        return CompletableFuture.completedFuture(null);
      }

      @Override
      public void logMessage(MessageParams message) {
      }
    }, LanguageServer.class, process.getInputStream(), process.getOutputStream(), java.util.concurrent.Executors.newCachedThreadPool(),
      consumer -> consumer, gson -> gson.registerTypeAdapter(Boolean.class, new OptionsAsBooleanAdapter()));
    // Listening starts before "initialize" is sent, so its answer is not missed.
    launcher.startListening();
    LanguageServer server = launcher.getRemoteProxy();
    myServer = server;
    InitializeParams params = new InitializeParams();
    params.setRootUri(FlowJSLspServiceKt.toURI(myConfig.getConfigDirectory()));
    // LSP's processId is the client's own process, so this sends the IDE's pid.
    params.setProcessId((int)ProcessHandle.current().pid());
    params.setCapabilities(new org.eclipse.lsp4j.ClientCapabilities());
    // Not waited on here; awaitReadyNotification does the waiting.
    myInitialized = server.initialize(params);
    return new OSProcessHandler(process, commandLine.getCommandLineString());
  }

  @Override
  public boolean awaitReadyNotification(@NotNull ProcessHandler processHandler) throws InterruptedException {
    CompletableFuture<?> initialized = myInitialized;
    // A null here means connect() never sent "initialize", e.g. because no executable was set.
    if (initialized == null) return false;
    try {
      // After the answer to "initialize", the "initialized" notification follows, as LSP requires.
      initialized.get(INITIALIZE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
      LanguageServer server = myServer;
      if (server != null) server.initialized(new org.eclipse.lsp4j.InitializedParams());
      return true;
    }
    catch (java.util.concurrent.ExecutionException | java.util.concurrent.TimeoutException e) {
      // A timeout and a failed "initialize" both end here. An interrupt is left to propagate.
      myInitializeError = e.getMessage();
      return false;
    }
  }

  @Override
  @Nullable
  public String getInitializeError() {
    return myInitializeError;
  }

  /** A capability the server gives as its options (newer servers) instead of true: it has it. */
  private static final class OptionsAsBooleanAdapter extends com.google.gson.TypeAdapter<Boolean> {
    @Override
    public void write(com.google.gson.stream.JsonWriter out, Boolean value) throws java.io.IOException {
      out.value(value);
    }

    @Override
    public Boolean read(com.google.gson.stream.JsonReader in) throws java.io.IOException {
      // An object, which is a capability's options, counts as true, and null stays null. Anything
      // else must be a boolean, or nextBoolean throws.
      switch (in.peek()) {
        case NULL:
          in.nextNull();
          return null;
        case BEGIN_OBJECT:
          in.skipValue();
          return true;
        default:
          return in.nextBoolean();
      }
    }
  }

  @Override
  public void dispose() {
    LanguageServer server = myServer;
    // Cleared first, so a second dispose sends nothing and getServer returns null from then on.
    myServer = null;
    if (server != null) {
      // "shutdown" is sent without waiting for its answer, then "exit".
      server.shutdown();
      server.exit();
    }
  }
}
