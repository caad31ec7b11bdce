/*
 * Connects the IDE to a TypeScript language service process and turns its JSON answers into
 * completions, diagnostics, code fixes and compiled output. createLanguageServiceQueue starts the
 * process through a Node interpreter, then sends an open-editor command for each file the IDE
 * already shows plus a request for the fixable error codes. Highlighting first pushes current
 * document contents with an update command, then sends semantic, syntactic and suggestion requests
 * and merges their answers with config-level errors. Compile-on-change runs from VFS events and
 * update answers into per-file compile tasks queued on the process's TypeScriptServerState. That
 * state also holds the project-errors queue, event trackers, fixable error codes and VFS-changed
 * files, and every method reaches it only once the service is created and valid.
 */
package com.intellij.lang.typescript.compiler.languageService;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.ide.util.scopeChooser.ScopeChooserUtils;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.ecmascript6.TypeScriptAnnotatorCheckerProvider;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.service.JSFileHighlightingInfo;
import com.intellij.lang.javascript.service.JSHighlightingInfoBuilder;
import com.intellij.lang.javascript.service.JSLanguageServiceCacheableCommand;
import com.intellij.lang.javascript.service.JSLanguageServiceCacheableCommandProcessor;
import com.intellij.lang.javascript.service.JSLanguageServiceCommandProcessor;
import com.intellij.lang.javascript.service.JSLanguageServiceExecutor;
import com.intellij.lang.javascript.service.JSLanguageServiceFileCommandCache;
import com.intellij.lang.javascript.service.JSLanguageServiceQueue;
import com.intellij.lang.javascript.service.JSLanguageServiceResultContainer;
import com.intellij.lang.javascript.service.JSLanguageServiceToolWindowInfoReporter;
import com.intellij.lang.javascript.service.JSLanguageServiceUpdateContext;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand;
import com.intellij.lang.javascript.service.protocol.LocalFilePath;
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerConfigUtil;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.lang.typescript.compiler.TypeScriptLanguageServiceAnnotatorCheckerProvider;
import com.intellij.lang.typescript.compiler.TypeScriptToolWindowProvider;
import com.intellij.lang.typescript.compiler.languageService.codeFixes.TypeScriptLanguageServiceFixSet;
import com.intellij.lang.typescript.compiler.languageService.codeFixes.TypeScriptSuppressByCommentFix;
import com.intellij.lang.typescript.compiler.languageService.protocol.TypeScriptLanguageServiceCache;
import com.intellij.lang.typescript.compiler.languageService.protocol.TypeScriptServiceStandardOutputProtocol;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.CompletionDetailsRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.GetCodeFixesRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.SemanticDiagnosticsSyncRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.SuggestionDiagnosticsSyncRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.SyntacticDiagnosticsSyncRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCloseEditorCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCommandSetRequest;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompileCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompileFileArgs;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompletionsCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptCompletionsRequestArgs;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileObject;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileWithConfigArgs;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptGetProjectErrCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptLanguageServiceUpdateCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptOpenEditorCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptReloadFileCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptReloadProjectsCommand;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptServiceCommandClean;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptCompletionResponse;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptDiagnosticsResponse;
import com.intellij.lang.typescript.compiler.ui.TypeScriptServerServiceSettings;
import com.intellij.lang.typescript.library.TypeScriptServiceDirectoryWatcher;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptFileImportsImpl;
import com.intellij.lang.typescript.tsconfig.graph.TypeScriptImportGraph;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Consumer;
import com.intellij.util.ThreeState;
import com.intellij.util.containers.ConcurrentList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.update.Update;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.lang.javascript.JSBundle.message;
import static com.intellij.lang.javascript.inspections.JSInspectionSuppressor.getHolderClass;
import static com.intellij.lang.javascript.service.JSLanguageServiceAnnotationResult.buildError;
import static com.intellij.lang.typescript.compiler.TypeScriptCompilerConfigUtil.isConfig;
import static com.intellij.lang.typescript.compiler.TypeScriptCompilerConfigUtil.normalizeNameAndPath;
import static com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceAnnotationResult.buildAnnotation;
import static com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil.getNodeInterpreter;
import static com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil.shouldUseMainFile;
import static com.intellij.openapi.util.text.StringUtil.countNewLines;
import static com.intellij.openapi.util.text.StringUtil.endsWithChar;
import static com.intellij.openapi.util.text.StringUtil.isEmpty;
import static com.intellij.openapi.util.text.StringUtil.lastIndexOf;
import static com.intellij.util.ThreeState.NO;
import static com.intellij.util.containers.ContainerUtil.createMaybeSingletonList;
import static com.intellij.util.containers.ContainerUtil.emptyList;
import static com.intellij.util.containers.ContainerUtil.getFirstItem;
import static com.intellij.util.containers.ContainerUtil.immutableList;
import static com.intellij.util.containers.ContainerUtil.newArrayList;
import static com.intellij.util.containers.ContainerUtil.newHashMap;
import static com.intellij.util.containers.ContainerUtil.newLinkedHashSet;
import static com.intellij.util.containers.ContainerUtil.newSmartList;
import static com.intellij.util.containers.ContainerUtil.sorted;
import static java.util.Collections.singletonList;

public class TypeScriptServerServiceImpl extends TypeScriptCompilerService {

  /**
   * JSON keys read from service answers: the body of an answer, the generated and processed file
   * lists of a compile answer, and the diagnostics of a config answer.
   */
  public static final String BODY_FIELD = "body";
  public static final String GENERATED_FILES_FIELD = "generatedFiles";
  public static final String PROCESSED_FILES_FIELD = "processedFiles";
  public static final String DIAGNOSTICS_FIELD = "diagnostics";

  /**
   * Settings that decide nearly every branch here: whether the service is used, main-file mode,
   * the compile scope, recompile-on-change and the deprecated out-directory options.
   */
  @NotNull
  protected final TypeScriptCompilerSettings mySettings;
  /**
   * Command cache for this service, handed to every fix set that getServiceFixes builds.
   */
  private final JSLanguageServiceFileCommandCache myQuickFixCache;
  @NotNull
  private final Condition<VirtualFile> myFileFilter;
  /**
   * Default parser for completion and completion-detail answers, shared by both requests through
   * createCompletionProcessor.
   */
  @NotNull
  private final JSLanguageServiceCommandProcessor<List<TypeScriptCompletionResponse.CompletionEntryDetail>>
    myCompletionDefaultProcessor = (serviceObject, answer) -> {
    JsonObject element = answer.getElement();
    try {
      TypeScriptCompletionResponse response = getGson().fromJson(element, TypeScriptCompletionResponse.class);
      // A missing response or body gives an empty list rather than null, so callers of the future
      // need not check for null.
      if (response == null || response.body == null) return ContainerUtil.emptyList();
      return newArrayList(response.body);
    }
    catch (Exception e) {
      JSLanguageServiceQueue.LOGGER.error(e.getMessage(), e);
      return ContainerUtil.emptyList();
    }
  };

  /**
   * Uses the "Console" id for the console that the base class is given.
   */
  public TypeScriptServerServiceImpl(@NotNull Project project, @NotNull TypeScriptCompilerSettings settings) {
    this(project, settings, "Console");
  }

  protected TypeScriptServerServiceImpl(@NotNull Project project, @NotNull TypeScriptCompilerSettings settings, @NotNull String consoleId) {
    super(project, consoleId);
    mySettings = settings;
    myQuickFixCache = new JSLanguageServiceFileCommandCache(this);
    TypeScriptConfigService service = TypeScriptConfigService.Provider.get(project);
    // Files the service cannot handle are rejected first, files accepted as TypeScript pass at
    // once, and any other file needs a config lookup. For example, a .js file passes only when its
    // nearest tsconfig turns on allowJs.
    myFileFilter = vFile -> {
      if (!TypeScriptLanguageServiceUtil.IS_VALID_FILE_FOR_SERVICE.value(vFile)) return false;
      if (TypeScriptLanguageServiceUtil.ACCEPTABLE_TS_FILE.value(vFile)) return true;
      // The config lookup needs a read action and gives false while the project is indexing, so a
      // JavaScript file is left out until indexing ends.
      if (ReadAction.compute(() -> {
        if (DumbService.isDumb(project)) return false;
        return isAcceptableNonTsFile(project, service, vFile);
      })) {
        return true;
      }
      return false;
    };
  }

  /**
   * Accepts a JavaScript-type file only when the first of its nearest parent config files parses
   * to a config with allowJs turned on. Every other file type gives false before any config is
   * read.
   */
  protected boolean isAcceptableNonTsFile(@NotNull Project project,
                                          @NotNull TypeScriptConfigService service,
                                          @NotNull VirtualFile virtualFile) {
    FileType type = virtualFile.getFileType();
    if (!DialectDetector.JAVASCRIPT_FILE_TYPES.contains(type)) {
      return false;
    }
    Collection<? extends VirtualFile> configs = TypeScriptConfigUtil.getNearestParentConfigFiles(virtualFile, service.getConfigFiles());
    TypeScriptConfig config = service.parseConfigFile(getFirstItem(configs));
    return config != null && config.allowJs();
  }

  /**
   * Does nothing until the service exists and has a process. An empty compiler id reloads every
   * project, and a non-empty one reloads only the project of that config path.
   */
  @Override
  public void sendCleanCommandToCompiler(@NotNull TypeScriptServiceCommandClean command) {
    if (!isServiceCreated()) return;

    JSLanguageServiceQueue process = getProcess();
    if (process == null) return;
    String path = command.getCompilerId();
    if (isEmpty(path)) {
      sendCommand(new TypeScriptReloadProjectsCommand());
    }
    else {
      TypeScriptFileWithConfigArgs args = new TypeScriptFileWithConfigArgs();
      args.projectFileName = LocalFilePath.create(path);
      sendCommand(new TypeScriptReloadProjectsCommand(args));
    }
    // Caches are reset after the reload command is queued, so answers cached before the reload are
    // not served again.
    process.resetCaches();
  }

  /**
   * With recompile-on-change on, changed files go straight to the compile queue. Otherwise they
   * are only recorded on the server state, and setUpdateForVfsChangedFiles turns them into reload
   * commands before the next explicit compile.
   */
  @Override
  protected void processVfsChangesForFiles(@NotNull Collection<VirtualFile> files) {
    if (!isEnabled()) return;
    if (isReCompileOnChanges()) {
      addToCompileQueueWithUpdate(files);
    }
    else {
      TypeScriptServerState serverState = getServerStateIfStarted();
      if (serverState != null) {
        files.forEach(el -> serverState.addFileToVfsQueue(el));
      }
    }
  }

  /**
   * Wraps the work in a read action because it reads scope, file validity and config data.
   */
  private void addToCompileQueueWithUpdate(@NotNull Collection<VirtualFile> files) {
    ReadAction.run(() -> addToCompileQueueWithUpdateImpl(files));
  }

  /**
   * Settings are checked again here because this also runs from service callbacks, where they may
   * have changed since the task was queued.
   */
  private void addToCompileQueueWithUpdateImpl(@NotNull Collection<VirtualFile> files) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    if (!isReCompileOnChanges() || !isEnabled()) {
      return;
    }
    List<String> fileNames = getFileNames(files);
    // An empty list ends the call early, for example when every file is out of scope or is
    // generated output.
    if (fileNames.isEmpty()) return;
    TypeScriptServerState serverState = getServerStateIfStarted();
    if (serverState != null) {
      // First queues one update task that sends a fresh update context, built from the open and
      // unsaved documents, to the service. Every instance of TypeScriptCompileUpdater is equal, so
      // repeated calls merge into one pending task while the per-file compile tasks below stay
      // separate.
      serverState.addToCompileQueue(
        new Update(new TypeScriptCompileUpdater(), 10) {
          @Override
          public void run() {
            // The service may be gone by the time the queue runs the task, so creation is checked
            // again before the context is built.
            if (isServiceCreated()) {
              JSLanguageServiceUpdateContext context =
                ReadAction.compute(() -> JSHighlightingInfoBuilder.createUpdateContext(myProject, getAcceptableFilesFilter()));
              update(context);
            }
          }
        }
      );
    }
    // Then one compile task is queued for each file, or a single task for the main file in
    // main-file mode (see getCompileArguments).
    addToCompileQueue(fileNames);
  }

  // All instances are equal, so queued updates using this identity are merged.
  private static class TypeScriptCompileUpdater {
    @Override
    public int hashCode() {
      return getClass().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      // Compares classes instead of fields, so a subclass instance would not count as equal.
      return obj != null && getClass().equals(obj.getClass());
    }
  }

  /**
   * Narrows the base queue to the type that createLanguageServiceQueue builds, so callers can
   * reach getServerState.
   */
  @Nullable
  @Override
  protected TypeScriptLanguageServiceQueueImpl getProcess() {
    return (TypeScriptLanguageServiceQueueImpl)super.getProcess();
  }

  /**
   * Keeps only files that are on the local file system, still valid, inside the configured scope
   * and not marked as generated. Each kept file is mapped to its normalized path, and mapNotNull
   * drops any file that maps to null. Skipping generated files keeps compiler output from queuing
   * another compile.
   */
  @NotNull
  private List<String> getFileNames(@NotNull Collection<VirtualFile> files) {
    GlobalSearchScope scope = getScope();
    return ContainerUtil.mapNotNull(files, file -> file.isInLocalFileSystem() && file.isValid() && scope.accept(file) &&
                                                   null == file.getUserData(JSLanguageServiceQueue.GENERATED_FILE_MARKER)
                                                   ? normalizeNameAndPath(file) : null);
  }

  /**
   * Returns null without a process. Otherwise the update command for the current documents is
   * queued before the completion command, so the service answers against the text the user sees.
   * The returned future carries the parsed entries.
   */
  @Override
  public CompletableFuture<List<TypeScriptCompletionResponse.CompletionEntryDetail>> updateAndGetCompletionItems(
    @NotNull VirtualFile virtualFile, @NotNull PsiFile file, @NotNull Document document, int positionInFileOffset) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    JSLanguageServiceQueue process = getProcess();
    if (process == null) return null;
    // The context is taken under the read access asserted above, before the command is built.
    JSLanguageServiceUpdateContext context = JSHighlightingInfoBuilder.createUpdateContext(file.getProject(), getAcceptableFilesFilter());

    TypeScriptCompletionsRequestArgs args = new TypeScriptCompletionsRequestArgs();
    TypeScriptLanguageServiceUtil.fillFilePosition(args, virtualFile, document, positionInFileOffset);
    JSLanguageServiceSimpleCommand completionCommand = createCompletionCommand(args, virtualFile, file);
    update(context);
    JSLanguageServiceCommandProcessor<List<TypeScriptCompletionResponse.CompletionEntryDetail>> completionProcessor =
      createCompletionProcessor();
    return process.execute(completionCommand, completionProcessor);
  }

  /**
   * Sends only the names of the chosen entries with the caret position and parses the answer with
   * the same processor as the plain completion list. No update is sent first, so it relies on the
   * state left by the earlier completion request.
   */
  @Nullable
  @Override
  public CompletableFuture<List<TypeScriptCompletionResponse.CompletionEntryDetail>> getDetailedCompletionItems(
    @NotNull VirtualFile virtualFile, @NotNull List<TypeScriptCompletionResponse.CompletionEntryDetail> items,
    @NotNull Document document, int positionInFileOffset) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    JSLanguageServiceQueue process = getProcess();
    if (process == null) return null;
    List<String> names = ContainerUtil.map(items, item -> item.name);
    CompletionDetailsRequest request = new CompletionDetailsRequest(names);
    TypeScriptLanguageServiceUtil.fillFilePosition(request.arguments, virtualFile, document, positionInFileOffset);

    JSLanguageServiceCommandProcessor<List<TypeScriptCompletionResponse.CompletionEntryDetail>> completionProcessor =
      createCompletionProcessor();
    return process.execute(request, completionProcessor);
  }

  /**
   * This service provides no settings object, so callers get null.
   */
  @Nullable
  @Override
  public TypeScriptServerServiceSettings getServiceSettings() {
    return null;
  }

  /**
   * The file argument is ignored: enablement is decided for the whole project.
   */
  @Override
  public boolean isServiceEnabled(@NotNull VirtualFile context) {
    return TypeScriptLanguageServiceUtil.isServiceEnabled(myProject);
  }

  /**
   * Subclasses may override this to parse completion answers another way. The default shares one
   * processor instance.
   */
  @NotNull
  protected JSLanguageServiceCommandProcessor<List<TypeScriptCompletionResponse.CompletionEntryDetail>> createCompletionProcessor() {
    return myCompletionDefaultProcessor;
  }

  /**
   * Subclasses may build a different command from the same arguments. The default uses neither
   * file argument.
   */
  @NotNull
  protected JSLanguageServiceSimpleCommand createCompletionCommand(@NotNull TypeScriptCompletionsRequestArgs args,
                                                                   @NotNull VirtualFile virtualFile,
                                                                   @NotNull PsiFile file) {
    return new TypeScriptCompletionsCommand(args);
  }

  /**
   * Always returns null because updateImpl does. The update is only queued, and callers cannot
   * wait for it.
   */
  @Nullable
  @Override
  public CompletableFuture<Boolean> update(@NotNull JSLanguageServiceUpdateContext context) {
    return updateImpl(context);
  }

  /**
   * Returns null without a valid process, for declaration files, and for files not accepted as
   * TypeScript. For example, a lib.d.ts path gets no compile even when it is open.
   */
  @Nullable
  @Override
  public CompletableFuture<JSLanguageServiceResultContainer> compileFileAndGetErrors(@NotNull VirtualFile file) {
    TypeScriptLanguageServiceQueueImpl process = getProcess();
    if (process == null || !checkState(process)) return null;
    String path = file.getPath();
    if (TypeScriptUtil.isDefinitionFile(path) || !TypeScriptLanguageServiceUtil.ACCEPTABLE_TS_FILE.value(file)) {
      return null;
    }
    // Pending VFS changes are sent as reload commands first, so the compile sees the files as they
    // are on disk.
    setUpdateForVfsChangedFiles(process);
    TypeScriptCompileFileArgs args = new TypeScriptCompileFileArgs();
    // includeErrors asks for diagnostics in the answer, and force is set for this explicit compile
    // request.
    args.includeErrors = true;
    args.force = true;
    String fileName = normalizeNameAndPath(file);
    args.file = LocalFilePath.create(fileName);
    setMacroParamsIfNeed(args, file);
    TypeScriptCompileCommand command = new TypeScriptCompileCommand(args);
    return process.execute(command, createCompileResultProcessor());
  }

  /**
   * Sends one non-blocking reload command per file recorded by processVfsChangedFiles and returns
   * at once when none were recorded.
   */
  private static void setUpdateForVfsChangedFiles(@NotNull TypeScriptLanguageServiceQueueImpl process) {
    TypeScriptServerState state = process.getServerState();
    Set<VirtualFile> files = state.getVfsChangedFiles();
    if (files.isEmpty()) return;
    files.forEach(el -> process.executeNoBlocking(new TypeScriptReloadFileCommand(el), null));
  }

  /**
   * Same flow as compileFileAndGetErrors, except that the whole project of the config file is
   * compiled, so projectFileName is set instead of file.
   */
  @Nullable
  @Override
  public CompletableFuture<JSLanguageServiceResultContainer> compileConfigProjectAndGetErrors(@NotNull TypeScriptConfig config) {
    TypeScriptLanguageServiceQueueImpl process = getProcess();
    if (process == null || !checkState(process)) return null;

    setUpdateForVfsChangedFiles(process);
    TypeScriptCompileFileArgs args = new TypeScriptCompileFileArgs();
    args.includeErrors = true;
    args.force = true;
    String fileName = normalizeNameAndPath(config.getConfigFile());
    args.projectFileName = LocalFilePath.create(fileName);

    return process.execute(new TypeScriptCompileCommand(args), createCompileResultProcessor());
  }

  /**
   * Tells the service that the last editor on a file closed. The configured main file is never
   * closed in main-file mode, so the service keeps it open.
   */
  @Override
  public void closeLastEditor(@NotNull VirtualFile file) {
    if (!TypeScriptLanguageServiceUtil.checkProject(myProject)) return;
    if (isServiceCreated() && isServiceEnabled(file)) {
      if (mySettings.useMainFile()) {
        VirtualFile mainFile = getMainFile();
        if (file.equals(mainFile)) {
          return;
        }
      }
      String path = normalizeNameAndPath(file);
      TypeScriptFileObject arguments = new TypeScriptFileObject();
      TypeScriptCloseEditorCommand command = new TypeScriptCloseEditorCommand(arguments, file);
      // The path is set on the arguments after the command object is built from them.
      arguments.file = LocalFilePath.create(path);
      sendCommand(command);
    }
  }

  /**
   * Builds the fixes for one diagnostic. A code of -1 means the diagnostic has no code, so it gets
   * no fixes. A compiler diagnostic whose code is not in the server's fixable set, or any
   * diagnostic on a file without a virtual file, gets only the suppress-by-comment action. For
   * example, a non-tslint error with code 2304 that is missing from the set gets just the
   * suppression action, while a tslint error always goes to the fix set.
   */
  @NotNull
  @Override
  public Collection<? extends IntentionAction> getServiceFixes(@NotNull PsiFile file, PsiElement element,
                                                               @NotNull JSAnnotationError result) {
    if (!(result instanceof TypeScriptLanguageServiceAnnotationResult)) return emptyList();
    TypeScriptLanguageServiceAnnotationResult typescriptResult = (TypeScriptLanguageServiceAnnotationResult)result;
    int code = typescriptResult.getErrorCode();
    if (code == -1) return emptyList();

    TypeScriptLanguageServiceQueueImpl process = getProcess();
    Set<String> tsCompilerCodesErrorCodes =
      process == null ? Collections.emptySet() : process.getServerState().myErrorCodeFixes;
    // Diagnostics in the "hide" category count as suggestions and never get a suppression action.
    boolean isSuggestion = result.getCategory() == "hide";
    boolean isTSCompilerError = isTSCompilerError(typescriptResult);
    if (!tsCompilerCodesErrorCodes.contains(String.valueOf(code)) && isTSCompilerError || file.getVirtualFile() == null) {
      return isSuggestion ? emptyList() : createMaybeSingletonList(getSuppressAction(element));
    }
    // The fix set asks the service for fixes through the shared command cache. The suppression
    // action is added after them only for compiler errors that are not suggestions.
    TypeScriptLanguageServiceFixSet set = createFixSet(file, myQuickFixCache, typescriptResult);
    List<IntentionAction> resultActions = newArrayList();
    resultActions.addAll(set.getFixes());
    if (!isSuggestion && isTSCompilerError) {
      TypeScriptSuppressByCommentFix suppressByCommentFix = getSuppressAction(element);
      if (suppressByCommentFix != null) {
        resultActions.add(suppressByCommentFix);
      }
    }
    return resultActions;
  }

  /**
   * Subclasses can override this to supply another fix set. The default passes null as the last
   * argument.
   */
  @NotNull
  protected TypeScriptLanguageServiceFixSet createFixSet(@NotNull PsiFile file,
                                                         @NotNull JSLanguageServiceFileCommandCache cache,
                                                         @NotNull TypeScriptLanguageServiceAnnotationResult typescriptResult) {
    return new TypeScriptLanguageServiceFixSet(file.getProject(), cache, file.getVirtualFile(), typescriptResult, null);
  }

  /**
   * Any source other than "tslint", including no source at all, counts as a compiler error.
   */
  private static boolean isTSCompilerError(@NotNull TypeScriptLanguageServiceAnnotationResult error) {
    return !StringUtil.equals(error.getSource(), "tslint");
  }

  /**
   * Returns null when there is no element to attach a suppressing comment to.
   */
  @Nullable
  public TypeScriptSuppressByCommentFix getSuppressAction(@Nullable PsiElement element) {
    return element == null
           ? null
           : new TypeScriptSuppressByCommentFix(getHolderClass(element));
  }

  /**
   * Sends the file's content to the service when an editor opens. When the service has handled the
   * command, the file is queued for compiling, and that step does nothing unless
   * recompile-on-change is on.
   */
  @Override
  public void openEditor(@NotNull VirtualFile file) {
    if (!TypeScriptLanguageServiceUtil.checkProject(myProject)) return;
    if (!isServiceCreated() || !isServiceEnabled(file)) return;

    TypeScriptOpenEditorCommand command = createOpenEditorCommand(myProject, file);
    // No command is built when the file has no document, and then nothing is sent.
    if (command == null) return;
    JSLanguageServiceQueue process = getProcess();
    if (process == null) return;

    process.executeNoBlocking(command, null, serviceObject -> {
      addToCompileQueueWithUpdate(singletonList(file));
    });
  }


  /**
   * The service is usable unless a Node interpreter is known to be missing. Beyond that,
   * recompile-on-change keeps it usable after any number of failures, and without it the failure
   * count must stay below getAliveCheckCount.
   */
  @Override
  public boolean checkCanUseService() {
    return getCanStartProcessState() != NO && (mySettings.isRecompileOnChanges() || this.myFailCount.get() < getAliveCheckCount());
  }

  @Override
  public JSLanguageServiceQueue getLSProcess() {
    return super.getLSProcess();
  }

  /**
   * Returns null when config or watched files have unsaved edits: they are saved later and
   * highlighting restarts, so that pass sees the saved configs. Otherwise it returns the merged
   * diagnostics future.
   */
  @Nullable
  @Override
  public Future<List<JSAnnotationError>> highlight(@NotNull PsiFile file, @NotNull JSFileHighlightingInfo info) {
    ApplicationManager.getApplication().assertReadAccessAllowed();

    Collection<VirtualFile> configs = getChangedConfigs(file);
    if (configs != null && !configs.isEmpty()) {
      saveChangedConfigsAndRestartHighlighting(file, configs);
      return null;
    }
    return updateFilesAndGetErrors(file, info);
  }

  /**
   * Accepts TypeScript files outright and JavaScript files only when their config has allowJs. The
   * file also needs a virtual file, an enabled service and the language-service annotator as the
   * checker provider.
   */
  @Override
  public boolean canHighlight(@NotNull PsiFile file) {
    DialectOptionHolder holder = DialectDetector.dialectOfElement(file);
    if (holder == null || !holder.isTypeScript && !holder.isJavaScript()) return false;
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile == null) return false;
    if (!isServiceEnabled(virtualFile)) return false;
    if (!checkAnnotationProvider(file)) return false;
    if (holder.isTypeScript) return true;
    TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(file);
    return config != null && config.allowJs();
  }

  /**
   * The checker provider must be the language-service one, so files checked by another provider
   * are not highlighted here as well.
   */
  protected boolean checkAnnotationProvider(@NotNull PsiFile file) {
    TypeScriptAnnotatorCheckerProvider provider = TypeScriptAnnotatorCheckerProvider.getCheckerProvider(file);
    return provider instanceof TypeScriptLanguageServiceAnnotatorCheckerProvider;
  }


  @NotNull
  @Override
  public Condition<VirtualFile> getAcceptableFilesFilter() {
    return myFileFilter;
  }

  /**
   * Builds the process queue. The can-start state records whether a Node interpreter exists, and
   * without one the method returns null after reporting the error. A missing protocol also gives
   * null.
   */
  @Override
  @Nullable
  protected JSLanguageServiceQueue createLanguageServiceQueue() {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    final NodeJsInterpreter interpreter = getNodeInterpreter(myProject);
    boolean hasInterpreter = interpreter != null;
    ThreeState prevValue = getCanStartProcessState();
    setCanStartProcessState(ThreeState.fromBoolean(hasInterpreter));
    if (!hasInterpreter) {
      showInterpreterError(prevValue);
      return null;
    }

    // The ref is filled only after the queue is built, so the expiry check returns false until
    // then. After that, a ready message arriving once the queue is invalid no longer renames the
    // tool window.
    Ref<JSLanguageServiceQueue> serviceRef = Ref.create();
    Condition<?> expiredConditionForReadyConsumer = el -> {
      JSLanguageServiceQueue service = serviceRef.get();
      if (service == null) {
        return false;
      }
      return !service.isValid();
    };
    Consumer<JsonObject> readyConsumer = createReadyConsumer(expiredConditionForReadyConsumer);
    JSLanguageServiceProtocol protocol = createProtocol(readyConsumer, getServicePath());

    if (protocol == null) {
      return null;
    }
    // The tool window reporter is made active only when nothing has failed so far.
    boolean setActive = myFailCount.get() == 0;
    final JSLanguageServiceQueue.ServiceInfoReporter errorReporter =
      myToolWindowManager != null
      ? new JSLanguageServiceToolWindowInfoReporter(myProject, getProcessName(), myToolWindowManager, setActive)
      : myDefaultReporter;

    // The initialized callback is taken here, under the read access asserted above, because it
    // gathers the initial open-file commands as soon as it is created.
    Consumer<JSLanguageServiceQueue> initializer = getInitializedCallback();
    JSLanguageServiceQueue service = null;
    try {
      // This directory is computed again here and passed to the queue, apart from the path given
      // to the protocol above.
      String tsServicePath = TypeScriptServiceDirectoryWatcher.getService(myProject).calcServiceDirectoryAndRefresh();
      ProgressManager.checkCanceled();
      service = new TypeScriptLanguageServiceQueueImpl(
        myProject, protocol, myProcessConnector, errorReporter, createLSCache(), tsServicePath);
      serviceRef.set(service);
      // The callback sends the fixable-codes request and the initial open-editor commands before
      // the queue is returned.
      initializer.consume(service);
      JSLanguageServiceQueue.LOGGER.trace("New service queue was created and initialized: " + service.hashCode());
      return service;
    }
    catch (Error | RuntimeException e) {
      if (service != null) {
        Disposer.dispose(service);
      }
      throw e;
    }
  }

  /**
   * Subclasses can supply their own cache. The default is a cache for this project.
   */
  @NotNull
  protected TypeScriptLanguageServiceCache createLSCache() {
    return new TypeScriptLanguageServiceCache(myProject);
  }

  @NotNull
  private String getServicePath() {
    return TypeScriptServiceDirectoryWatcher.getService(myProject).calcServiceDirectoryAndRefresh();
  }

  /**
   * Parses the service's ready message and shows its normalized version as the tool window name.
   * The name is set later on the UI thread and is dropped once the expiry condition holds. A
   * missing "message" object is logged and ignored, and any other parse failure is logged without
   * being thrown.
   */
  @NotNull
  private Consumer<JsonObject> createReadyConsumer(Condition<?> expiredCondition) {
    return el -> {
      try {
        JsonObject message = el.getAsJsonObject("message");
        if (message == null) {
          JSLanguageServiceQueue.LOGGER.error("No ready message");
          return;
        }
        JsonPrimitive version = message.getAsJsonPrimitive("version");
        String versionAsString = TypeScriptLanguageServiceUtil.getNormalizedVersionString(version.getAsString());
        if (myToolWindowManager != null) {
          ApplicationManager.getApplication().invokeLater(() -> myToolWindowManager.setName(versionAsString), expiredCondition);
        }
      }
      catch (Exception e) {
        JSLanguageServiceQueue.LOGGER.error(e.getMessage(), e);
      }
    };
  }

  /**
   * Subclasses may return null to stop the queue from being created. The default protocol reads
   * standard output and is given the settings, both consumers, the "typescript" id and the service
   * directory.
   */
  @Nullable
  protected JSLanguageServiceProtocol createProtocol(@NotNull Consumer<?> readyConsumer, @NotNull String tsServicePath) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    return new TypeScriptServiceStandardOutputProtocol(myProject, mySettings, readyConsumer, createEventConsumer(), "typescript",
                                                       tsServicePath);
  }

  /**
   * Passes service events to the server state. Events that arrive before the service is created or
   * while it is invalid are dropped.
   */
  @NotNull
  protected Consumer<JSLanguageServiceAnswer> createEventConsumer() {
    return el -> {
      TypeScriptServerState serverState = getServerStateIfStarted();
      if (serverState == null) return;
      serverState.processEvent(el);
    };
  }

  /**
   * Returns no tool window in unit test mode, and the reporters then fall back to the default
   * reporter.
   */
  @Override
  @Nullable
  protected JSLanguageServiceToolWindowManager createToolWindow(Project project) {
    if (ApplicationManager.getApplication().isUnitTestMode()) return null;
    return TypeScriptToolWindowProvider.getToolWindow(project);
  }

  /**
   * The tool window is set up only when the service is enabled for a real, open project.
   */
  @Override
  protected boolean needInitToolWindow() {
    return isEnabled();
  }

  /**
   * The initial commands are gathered now, on the calling thread. The callback later sends the
   * fixable-codes request and then every initial command, both inside a read action.
   */
  @SuppressWarnings("unused")
  @NotNull
  protected Consumer<JSLanguageServiceQueue> getInitializedCallback() {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    Map<JSLanguageServiceSimpleCommand, Consumer<JSLanguageServiceObject>> commands = getInitialCommands();
    return (service) -> ReadAction.run(() -> {
      sendUpdateCodeFixesState(service);
      sendInitialState(service, commands);
    });
  }

  /**
   * Only queues of the TypeScript type are asked for fixable error codes, and any other queue is
   * left as it is. The answer body must be a JSON array. Entries that are not primitives become
   * empty strings in the stored set, and a body that is missing or not an array leaves the stored
   * codes unchanged.
   */
  private static void sendUpdateCodeFixesState(@NotNull JSLanguageServiceQueue service) {
    GetCodeFixesRequest fixes = new GetCodeFixesRequest();
    if (service instanceof TypeScriptLanguageServiceQueueImpl) {
      TypeScriptServerState state = ((TypeScriptLanguageServiceQueueImpl)service).getServerState();
      service.executeNoBlocking(fixes, answer -> {
        JsonObject nested = answer.getElement();
        JsonElement result = nested.get(BODY_FIELD);
        if (result == null || !result.isJsonArray()) return;
        JsonArray array = result.getAsJsonArray();
        Set<String> codes = StreamEx.of(array.iterator()).map(el -> {
          if (el.isJsonPrimitive()) {
            return el.getAsString();
          }
          return "";
        }).toSet();
        state.setErrorCodes(codes);
      });
    }
  }

  /**
   * Sends each command without blocking and hands its answer object to the paired consumer.
   */
  private static void sendInitialState(@NotNull JSLanguageServiceQueue service,
                                       @NotNull Map<JSLanguageServiceSimpleCommand, Consumer<JSLanguageServiceObject>> initialCommands) {
    JSLanguageServiceQueue.LOGGER.trace("Send initial state for " + service.hashCode());
    initialCommands.forEach((command, consumer) -> service.executeNoBlocking(command, null, consumer));
  }


  /**
   * Gathers an open-editor command for the main file, in main-file mode, and for every open file
   * the filter accepts. Each command is paired with a consumer that restarts highlighting for its
   * file once the service has handled it, so diagnostics appear without an edit. Returns an empty
   * map when there is nothing to open.
   */
  @NotNull
  @SuppressWarnings("unused")
  protected Map<JSLanguageServiceSimpleCommand, Consumer<JSLanguageServiceObject>> getInitialCommands() {
    List<VirtualFile> toProcess = newArrayList();
    VirtualFile mainFile = isMainFileContext() ? getMainFile() : null;
    if (mainFile != null) {
      toProcess.add(mainFile);
    }
    toProcess.addAll(JSHighlightingInfoBuilder.getFilteredOpenedFiles(myProject, getAcceptableFilesFilter()).keySet());
    if (toProcess.isEmpty()) {
      return Collections.emptyMap();
    }
    // A HashMap does not keep insertion order, so the main file's command is not sure to be sent
    // first.
    Map<JSLanguageServiceSimpleCommand, Consumer<JSLanguageServiceObject>> commandsToConsumers = newHashMap();
    for (final VirtualFile vFile : toProcess) {
      TypeScriptOpenEditorCommand command = createOpenEditorCommand(myProject, vFile);
      if (command != null) {
        Consumer<JSLanguageServiceObject> consumer = serviceObject -> ReadAction.run(() -> {
          // Restarts only when the file is still valid and the project is not disposed, because
          // the answer may arrive late.
          if (vFile.isValid() && !myProject.isDisposed()) {
            PsiFile file = PsiManager.getInstance(myProject).findFile(vFile);
            if (file != null) {
              DaemonCodeAnalyzer.getInstance(myProject).restart(file);
            }
          }
        });
        commandsToConsumers.put(command, consumer);
      }
    }
    return commandsToConsumers;
  }

  /**
   * Collects the files whose unsaved edits should stop highlighting: documents of a config file
   * type, plus any file an extension asks to watch for this file. Returns null rather than an
   * empty collection when none are found, so callers check for both.
   */
  @Nullable
  private static Collection<VirtualFile> getChangedConfigs(@NotNull PsiFile fileToHighlight) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    FileDocumentManager manager = FileDocumentManager.getInstance();
    Set<VirtualFile> additionalFilesToWatch = null;
    for (TypescriptServiceExtension extension : TypescriptServiceExtension.EP_NAME.getExtensionList()) {
      Set<VirtualFile> additionalConfigs = extension.getConfigFilesToWatch(fileToHighlight);
      // The watch set stays null only when no extension is registered. An empty set from an
      // extension still creates it.
      if (additionalFilesToWatch == null) {
        additionalFilesToWatch = new HashSet<>();
      }
      additionalFilesToWatch.addAll(additionalConfigs);
    }
    Collection<VirtualFile> changedConfigs = null;

    for (Document document : manager.getUnsavedDocuments()) {
      VirtualFile docFile = manager.getFile(document);
      if (docFile != null &&
          (isConfig(docFile.getFileType()) ||
           additionalFilesToWatch != null && additionalFilesToWatch.contains(docFile))) {
        if (changedConfigs == null) changedConfigs = newSmartList();
        changedConfigs.add(docFile);
      }
    }
    return changedConfigs;
  }

  /**
   * Runs later on the UI thread, and the task is dropped if the project is disposed first. Each
   * config with a document is saved, and then highlighting restarts for the file. The next pass
   * finds no unsaved configs and goes on to the diagnostics requests.
   */
  private void saveChangedConfigsAndRestartHighlighting(@NotNull PsiFile file, @NotNull Collection<VirtualFile> configs) {
    ApplicationManager.getApplication().invokeLater(() -> {
      for (VirtualFile config : configs) {
        Document document = FileDocumentManager.getInstance().getDocument(config);
        if (document != null) {
          FileDocumentManager.getInstance().saveDocument(document);
        }
      }
      DaemonCodeAnalyzer.getInstance(myProject).restart(file);
    }, myProject.getDisposed());
  }

  /**
   * The service counts as enabled only for a real, open project whose settings turn it on.
   */
  private boolean isEnabled() {
    return !myProject.isDefault() && !myProject.isDisposed() && mySettings.useService();
  }

  /**
   * Returns null until the service exists and its process is valid. Many callers treat null as
   * "skip the work".
   */
  @Nullable
  public TypeScriptServerState getServerStateIfStarted() {
    if (!isServiceCreated()) {
      return null;
    }
    TypeScriptLanguageServiceQueueImpl process = getProcess();
    if (!checkState(process)) return null;
    return process.getServerState();
  }

  /**
   * Runs the queued compile tasks now if the server state is available, and does nothing
   * otherwise.
   */
  @Override
  public void flushCompileQueue() {
    TypeScriptServerState serverState = getServerStateIfStarted();
    if (serverState != null) {
      serverState.flushCompileQueue();
    }
  }

  private void flushProjectErrorsQueue() {
    TypeScriptServerState serverState = getServerStateIfStarted();
    if (serverState != null) {
      serverState.flushProjectErrorsQueue();
    }
  }

  /**
   * Flushes compile tasks before project-error tasks.
   */
  public void flushQueues() {
    flushCompileQueue();
    flushProjectErrorsQueue();
  }

  /**
   * Returns null when the file has no document. The non-standard project file name travels with
   * the command so the service can place the file in its project.
   */
  @Nullable
  protected TypeScriptOpenEditorCommand createOpenEditorCommand(@NotNull Project project, @NotNull VirtualFile file) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    FileDocumentManager instance = FileDocumentManager.getInstance();
    Document document = instance.getDocument(file);
    String projectFileName = TypeScriptConfigUtil.getNonStandardProjectFileName(project, file);
    if (document == null) return null;
    return createOpenCommand(file, instance, document, projectFileName);
  }

  /**
   * Text is sent only for unsaved documents. Without text, the line count, last-line offset and
   * length come from the document itself. With text, they are worked out from that text, so the
   * metrics always match what the command carries. The -1 argument is passed to the command as it
   * stands.
   */
  @NotNull
  protected TypeScriptOpenEditorCommand createOpenCommand(@NotNull VirtualFile file,
                                                          @NotNull FileDocumentManager instance,
                                                          @NotNull Document document, @Nullable String projectFileName) {
    CharSequence contentToSend = getDocumentText(file, instance, document);

    int lineCount;
    long offset;
    int lastLineStartOffset;
    if (contentToSend == null) {
      lineCount = document.getLineCount();
      // An empty document model with zero lines gets offset 0, since there is no last line to
      // read.
      lastLineStartOffset = lineCount == 0 ? 0 : document.getLineStartOffset(lineCount - 1);
      offset = document.getTextLength();
    }
    else {
      lineCount = getLineCountForText(contentToSend);
      lastLineStartOffset = getLastLineStartOffsetFromText(contentToSend, lineCount);
      offset = contentToSend.length();
    }

    return new TypeScriptOpenEditorCommand(file, -1, offset, lineCount, lastLineStartOffset, contentToSend, projectFileName);
  }

  /**
   * Finds where the last line begins. For "a\nbc", lineCount is 2 and the last '\n' is at index 1,
   * so the result is 2. For "a\n" the text ends with '\n', so the result is the length, 2. For ""
   * lineCount is 1 and lastIndexOf gives -1, so the result is 0.
   */
  public static int getLastLineStartOffsetFromText(@NotNull CharSequence contentToSent, int lineCount) {
    return lineCount == 0
           ? 0
           : endsWithChar(contentToSent, '\n')
             ? contentToSent.length()
             : lastIndexOf(contentToSent, '\n', 0, contentToSent.length()) + 1;
  }

  /**
   * Counts lines as newline characters plus one, so "" gives 1, "a\nbc" gives 2 and "a\n" gives 2.
   */
  public static int getLineCountForText(@NotNull CharSequence contentToSent) {
    return countNewLines(contentToSent) + 1;
  }

  /**
   * Returns the document text only when the document is unsaved, and null otherwise. Subclasses
   * may send text in other cases.
   */
  @Nullable
  protected CharSequence getDocumentText(@NotNull VirtualFile file,
                                         @NotNull FileDocumentManager instance,
                                         @NotNull Document document) {
    return instance.isDocumentUnsaved(document) ? document.getText() : null;
  }

  /**
   * Parses a compile answer. A body that is missing or not an object gives null. Emitted files are
   * refreshed so the IDE sees the new output. Processed and emitted file lists travel with the
   * diagnostics in the result container.
   */
  @NotNull
  private JSLanguageServiceCommandProcessor<JSLanguageServiceResultContainer> createCompileResultProcessor() {
    return (serviceObject, answer) -> {
      JsonObject element = answer.getElement();
      JsonElement body = element.get(BODY_FIELD);
      if (body == null || !body.isJsonObject()) return null;
      JsonObject bodyObject = body.getAsJsonObject();
      List<String> emittedFiles = bodyObject.has(GENERATED_FILES_FIELD) ?
                                  TypeScriptCompilerConfigUtil.jsonArrayToStringArray(bodyObject.getAsJsonArray(GENERATED_FILES_FIELD)) : emptyList();
      if (!emittedFiles.isEmpty()) {
        TypeScriptCompilerConfigUtil.refreshFiles(myProject, emittedFiles);
      }
      List<String> processedFiles = bodyObject.has(PROCESSED_FILES_FIELD) ?
                                    TypeScriptCompilerConfigUtil.jsonArrayToStringArray(bodyObject.getAsJsonArray(PROCESSED_FILES_FIELD)) : emptyList();
      List<JSAnnotationError> results = parseAnnotationResult(getGson(), bodyObject);
      return new JSLanguageServiceResultContainer(results, processedFiles, emittedFiles);
    };
  }

  /**
   * Pushes the current contents with an update command, then sends the three diagnostics requests
   * for the file through the cache. Returns null without a process, without a normalized path, or
   * when no requests were built.
   */
  @Nullable
  private CompletableFuture<List<JSAnnotationError>> updateFilesAndGetErrors(@NotNull PsiFile psiFile,
                                                                             @NotNull JSFileHighlightingInfo info) {
    TypeScriptLanguageServiceQueueImpl process = getProcess();
    if (process == null) return null;
    updateImpl(info.updateContext);
    VirtualFile file = psiFile.getVirtualFile();
    String path = normalizeNameAndPath(file);
    if (path == null) return null;
    final String config = getConfigForFile(file);
    Collection<JSLanguageServiceCacheableCommand> commands = createGetErrCommand(file, path);
    if (commands.isEmpty()) return null;
    List<CompletableFuture<List<JSAnnotationError>>> futures = newArrayList();
    for (JSLanguageServiceCacheableCommand command : commands) {
      // A cache hit returns the stored list as it is. A miss parses the answer for this file's
      // path.
      CompletableFuture<List<JSAnnotationError>> result =
        process.executeWithCache(command, new JSLanguageServiceCacheableCommandProcessor<List<JSAnnotationError>>() {
          @Override
          public List<JSAnnotationError> process(@NotNull final JSLanguageServiceCacheableCommand command,
                                                 @NotNull final JSLanguageServiceObject object,
                                                 @NotNull final JSLanguageServiceAnswer answer) {
            return parseGetErrorResult(answer, path);
          }

          @NotNull
          @Override
          public List<JSAnnotationError> processFromCache(@NotNull JSLanguageServiceCacheableCommand command,
                                                          @NotNull List<JSAnnotationError> result) {
            return result;
          }
        });
      if (result != null) {
        futures.add(result);
      }
    }
    // allOf lets the mapping run only when every request completed normally, so getNow always
    // finds a value. If none of the requests returned a future, the result is just the global
    // errors.
    CompletableFuture<List<JSAnnotationError>> result = CompletableFuture
      .allOf(futures.toArray(new CompletableFuture[0]))
      .thenApply(el -> {
        // A linked hash set removes annotations that equal ones from an earlier request, using
        // their equals, and keeps the order of semantic, then syntactic, then suggestion.
        Collection<JSAnnotationError> annotations = newLinkedHashSet(futures.stream()
                                                                       .flatMap(future -> future.getNow(emptyList()).stream())
                                                                       .collect(Collectors.toList()));
        appendGlobalErrors(process, config, annotations, file);
        List<JSAnnotationError> list = newArrayList(annotations);
        list = postprocessErrors(psiFile, list);
        // In single-file mode the tool window shows this file's errors. With all project errors
        // on, the project-errors task below reports them instead.
        if (!mySettings.isShowAllProjectErrors() && checkState(process)) {
          updateErrorsForCurrentSelectedEditor(file, list);
        }
        return list;
      });
    // The project-errors task is queued when the call is made, without waiting for this file's
    // requests to finish.
    if (mySettings.isShowAllProjectErrors()) {
      queueProjectErrorsTask(process, createProjectCommand(file, path), file);
    }
    return result;
  }

  /**
   * Subclasses can filter or change the merged list. The default returns it as it is.
   */
  @NotNull
  protected List<JSAnnotationError> postprocessErrors(@NotNull PsiFile file, @NotNull List<JSAnnotationError> list) {
    return list;
  }

  /**
   * An array body is a plain diagnostics list, so each entry is bound to the requested path. An
   * object body is parsed as per-file infos that carry their own paths. Any other body, or none,
   * gives an empty list.
   */
  @NotNull
  protected List<JSAnnotationError> parseGetErrorResult(@NotNull JSLanguageServiceAnswer answer, String path) {
    JsonObject element = answer.getElement();
    JsonElement bodyProperty = element.get(BODY_FIELD);
    if (bodyProperty == null) return ContainerUtil.emptyList();
    if (bodyProperty.isJsonArray()) {
      List<JSAnnotationError> list =
        parseDiagnosticsForFile(path, getGson().fromJson(bodyProperty,
                                                         TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics[].class));
      return list;
    }
    return parseAnnotationResult(getGson(), bodyProperty);
  }

  @NotNull
  private Gson getGson() {
    return JSLanguageServiceUtil.getGson(this);
  }

  /**
   * Subclasses can build a different project-errors command. The default uses only the path.
   */
  @NotNull
  protected JSLanguageServiceCommand createProjectCommand(@NotNull VirtualFile file, @NotNull String path) {
    return new TypeScriptGetProjectErrCommand(path);
  }

  /**
   * Queues the update command without blocking and always returns null. When the service answers,
   * the files named in the command are queued for compiling if recompile-on-change is still on and
   * the service is still enabled.
   */
  @Nullable
  private CompletableFuture<Boolean> updateImpl(@NotNull JSLanguageServiceUpdateContext context) {
    // The command is built before the process check, so it is built even when the method then
    // returns null.
    TypeScriptLanguageServiceUpdateCommand command = getUpdateFilesCommand(context);
    JSLanguageServiceQueue process = getProcess();
    if (process == null) return null;
    process.executeNoBlocking(command, null, serviceObject -> {
      if (!isReCompileOnChanges() || !isEnabled()) return;
      List<VirtualFile> files = getFilesToCompileFromServiceObject(serviceObject);
      addToCompileQueueWithUpdate(files);
    });
    return null;
  }

  /**
   * Gets the file paths from an answered update. A single file object gives that file, or nothing
   * when the path no longer resolves. A command set recurses into each nested request. Any other
   * object gives an empty list.
   */
  @NotNull
  private static List<VirtualFile> getFilesToCompileFromServiceObject(@NotNull JSLanguageServiceObject object) {
    if (object instanceof TypeScriptFileObject) {
      LocalFilePath file = ((TypeScriptFileObject)object).file;
      VirtualFile vFile = LocalFileSystem.getInstance().findFileByPath(file.getPath());
      return createMaybeSingletonList(vFile);
    }
    else if (object instanceof TypeScriptCommandSetRequest) {
      ArrayList<VirtualFile> result = newArrayList();
      ((TypeScriptCommandSetRequest)object).nestedRequests.forEach((obj, command) -> result.addAll(getFilesToCompileFromServiceObject(obj)));
      return result;
    }
    else {
      return emptyList();
    }
  }

  /**
   * Copies every timestamp, then the open contents, then the unsaved contents. A file in both
   * content maps keeps its unsaved document, because the later put replaces the earlier value.
   */
  @NotNull
  @SuppressWarnings("unused")
  protected TypeScriptLanguageServiceUpdateCommand getUpdateFilesCommand(@NotNull JSLanguageServiceUpdateContext context) {
    Map<VirtualFile, Long> timestamps = newHashMap();
    context.getTimestamps().forEach(timestamps::put);
    Map<VirtualFile, Document> contents = newHashMap();
    context.getOpenContents().forEach(contents::put);
    context.getUnsavedContents().forEach(contents::put);
    return new TypeScriptLanguageServiceUpdateCommand(timestamps, contents);
  }

  /**
   * Looks up the named scope from the settings each time, so a changed scope takes effect without
   * a restart.
   */
  @NotNull
  private GlobalSearchScope getScope() {
    return ScopeChooserUtils.findScopeByName(myProject, mySettings.getScopeName());
  }

  /**
   * Builds three requests for the same path and project file name, in the order semantic,
   * syntactic, suggestion, which decides the order of the merged diagnostics.
   */
  @NotNull
  protected Collection<JSLanguageServiceCacheableCommand> createGetErrCommand(@NotNull VirtualFile file, @NotNull String path) {
    String projectFileName = TypeScriptConfigUtil.getNonStandardProjectFileName(myProject, file);
    SyntacticDiagnosticsSyncRequest syntactic = new SyntacticDiagnosticsSyncRequest(path, projectFileName);
    SemanticDiagnosticsSyncRequest semantic = new SemanticDiagnosticsSyncRequest(path, projectFileName);
    SuggestionDiagnosticsSyncRequest suggestion = new SuggestionDiagnosticsSyncRequest(path, projectFileName);
    return ContainerUtil.newArrayList(semantic, syntactic, suggestion);
  }

  /**
   * Main-file mode needs both the setting and a non-empty main file path.
   */
  protected boolean isMainFileContext() {
    return shouldUseMainFile(mySettings) && !isEmpty(mySettings.getMainFilePath());
  }


  /**
   * Accepts only an object body with a non-empty infos array, and gives an empty list otherwise.
   * Diagnostics from all infos are merged into a linked hash set, so equal entries appear once,
   * and are returned as an immutable list.
   */
  @NotNull
  private static List<JSAnnotationError> parseAnnotationResult(@NotNull Gson gson, @NotNull JsonElement bodyProperty) {
    if (!bodyProperty.isJsonObject()) {
      return emptyList();
    }
    TypeScriptDiagnosticsResponse result = gson.fromJson(bodyProperty, TypeScriptDiagnosticsResponse.class);
    Collection<JSAnnotationError> results = newLinkedHashSet();
    if (result == null || result.infos == null || result.infos.length == 0) {
      return emptyList();
    }
    for (TypeScriptDiagnosticsResponse.DiagnosticsResponseInfo body : result.infos) {
      results.addAll(parseDiagnosticsForFile(LocalFilePath.getPath(body.file), body.diagnostics));
    }
    return immutableList(newArrayList(results));
  }

  /**
   * A null diagnostics array gives an empty list. Otherwise there is one annotation per
   * diagnostic, all bound to fileName, which may be null.
   */
  @NotNull
  private static List<JSAnnotationError> parseDiagnosticsForFile(@Nullable String fileName,
                                                                 @Nullable TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics[] diagnostics) {
    if (diagnostics == null) {
      return emptyList();
    }
    ArrayList<JSAnnotationError> result = newArrayList();
    for (TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics diagnostic : diagnostics) {
      result.add(buildAnnotation(fileName, diagnostic));
    }
    return result;
  }

  /**
   * Turns the changed paths into compile arguments and queues each one, and queueCompileTask
   * filters them again.
   */
  private void addToCompileQueue(@NotNull Collection<String> fileNames) {
    getCompileArguments(fileNames).forEach(this::queueCompileTask);
  }

  /**
   * An empty input always gives an empty result. Outside main-file mode, each path that is not a
   * declaration file gets its own arguments, with the config file set as projectFileName when one
   * is found. In main-file mode, any change gives one forced compile of the main file, and an
   * empty main path gives nothing. For example, changes to a.ts and b.d.ts give one set of
   * arguments for a.ts.
   */
  @NotNull
  private Collection<TypeScriptCompileFileArgs> getCompileArguments(@NotNull Collection<String> fileNames) {
    if (!fileNames.isEmpty()) {
      if (!shouldUseMainFile(mySettings)) {
        return fileNames.stream()
          .filter(el -> !TypeScriptUtil.isDefinitionFile(el))
          .map(el -> {
            // The file and config lookup needs a read action because it reads the VFS and config
            // data.
            VirtualFile configFile = ReadAction.compute(() -> {
              VirtualFile file = LocalFileSystem.getInstance().findFileByPath(el);
              if (file != null) {
                TypeScriptConfig config = TypeScriptConfigUtil.getConfigForFile(myProject, file);
                if (config != null) {
                  return config.getConfigFile();
                }
              }
              return null;
            });
            TypeScriptCompileFileArgs args = new TypeScriptCompileFileArgs();
            args.file = LocalFilePath.create(el);
            if (configFile != null) {
              args.projectFileName = LocalFilePath.create(normalizeNameAndPath(configFile));
            }
            return args;
          }).collect(Collectors.toList());
      }
      String path = mySettings.getMainFilePath();
      if (!isEmpty(path)) {
        TypeScriptCompileFileArgs args = new TypeScriptCompileFileArgs();
        args.file = LocalFilePath.create(FileUtil.toSystemDependentName(path));
        args.force = true;
        return Collections.singletonList(args);
      }
    }
    return emptyList();
  }

  private boolean isReCompileOnChanges() {
    return mySettings.isRecompileOnChanges();
  }

  /**
   * Queues a project-errors refresh on the server state. The Update identity is the command
   * itself, so a pending task whose command is equal to this one can merge with it. Does nothing
   * without a valid process.
   */
  private void queueProjectErrorsTask(@NotNull TypeScriptLanguageServiceQueueImpl process,
                                      @NotNull JSLanguageServiceCommand args,
                                      @NotNull VirtualFile file) {
    if (!checkState(process)) return;
    TypeScriptServerState serverState = process.getServerState();
    serverState.addToProjectErrorsQueue(new Update(args) {
      @Override
      public void run() {
        updateProjectErrors(args, file);
      }
    });
  }

  /**
   * Drops paths that no longer resolve, are outside the scope, are not accepted as TypeScript or
   * are invalid. Queues nothing until the server state is available.
   */
  private void queueCompileTask(@NotNull TypeScriptCompileFileArgs args) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(args.file.getPath());
    if (file == null || !getScope().contains(file) || !TypeScriptLanguageServiceUtil.ACCEPTABLE_TS_FILE.value(file) || !file.isValid()) return;
    setMacroParamsIfNeed(args, file);
    TypeScriptServerState serverState = getServerStateIfStarted();
    if (serverState != null) {
      serverState.addToCompileQueue(new Update(args) {
        @Override
        public void run() {
          // Validity is checked again when the task runs, because the file may be deleted while
          // the task waits in the queue.
          if (!file.isValid()) {
            return;
          }
          sendCompileCommand(args);
        }
      });
    }
  }

  /**
   * Fills the macro roots only when the deprecated settings use an out directory containing "$".
   * The file's module content root and source root are then sent so the service can expand those
   * macros.
   */
  private void setMacroParamsIfNeed(@NotNull TypeScriptCompileFileArgs args, @NotNull VirtualFile file) {
    if (!mySettings.useDeprecatedSettings() || !mySettings.isHasOutDirectory()) return;
    String outDir = mySettings.getOutDirectory();
    if (isEmpty(outDir) || !outDir.contains("$")) return;
    Pair<String, String> info = JSHighlightingInfoBuilder.getModuleInfo(myProject, file);
    args.contentRootForMacro = LocalFilePath.create(info.first);
    args.sourceRootForMacro = LocalFilePath.create(info.second);
  }

  /**
   * Gathers project-wide diagnostics. Trackers collect every syntaxDiag and semanticDiag event
   * that arrives until the command's own answer comes back. The answer then removes both trackers
   * and reports global errors plus the collected events for the file.
   */
  private void updateProjectErrors(@NotNull JSLanguageServiceCommand command, @NotNull VirtualFile file) {
    TypeScriptLanguageServiceQueueImpl process = getProcess();
    if (!checkState(process)) return;
    TypeScriptServerState serverState = process.getServerState();
    ConcurrentList<JSLanguageServiceAnswer> answers = ContainerUtil.createConcurrentList();
    Consumer<JSLanguageServiceAnswer> tracker = el -> answers.add(el);
    serverState.registerEventTracker("syntaxDiag", tracker);
    serverState.registerEventTracker("semanticDiag", tracker);
    Set<JSAnnotationError> results = newLinkedHashSet();
    String config = getConfigForFile(file);
    Consumer<JSLanguageServiceAnswer> processor = el -> {
      // The non-short-circuit & tries to remove both trackers even if the first removal fails. If
      // either was already gone, the answer is ignored, so the same batch is not reported twice.
      boolean isRemoved = serverState.removeEventTracker("syntaxDiag", tracker) & serverState.removeEventTracker("semanticDiag", tracker);
      if (!isRemoved) {
        return;
      }
      appendGlobalErrors(process, config, results, file);
      results.addAll(convertEventsToAnnotations(answers, JSLanguageServiceUtil.getGson(this)));
      if (checkState(process)) {
        updateErrorsForCurrentSelectedEditor(file, newArrayList(results));
      }
    };

    // In unit test mode the command goes through execute with a processor that passes the answer
    // on, and otherwise through executeNoBlocking.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      process.execute(command, (obj, answer) -> {
        processor.consume(answer);
        return null;
      });
    }
    else {
      process.executeNoBlocking(command, processor);
    }
  }

  /**
   * Reads the config id for the file inside a read action. Null means no config was found, which
   * appendGlobalErrors may report.
   */
  @Nullable
  protected String getConfigForFile(@NotNull VirtualFile file) {
    return ReadAction.compute(() -> TypeScriptCompilerConfigUtil.getConfigIdForFile(myProject, file));
  }

  /**
   * Adds errors that belong to no single diagnostics request. In main-file mode, a file that the
   * main file does not import gets a "not processed" annotation, which is skipped while indexing,
   * and nothing else is added. Otherwise a missing config adds a "Cannot find parent" error unless
   * skipConfigNotFoundError says not to, and a found config adds the diagnostics the server state
   * stored for it, each bound to the config id.
   */
  private void appendGlobalErrors(@NotNull TypeScriptLanguageServiceQueueImpl process,
                                  @Nullable String config,
                                  @NotNull Collection<JSAnnotationError> results,
                                  @NotNull VirtualFile file) {
    if (isMainFileContext()) {
      VirtualFile mainFile = getMainFile();
      if (mainFile != null) {
        ReadAction.run(() -> {
          if (DumbService.isDumb(myProject)) {
            return;
          }
          TypeScriptImportGraph graph = new TypeScriptImportGraph(new TypeScriptFileImportsImpl(myProject, mainFile));
          if (!graph.containsFile(file)) {
            results.add(new TypeScriptLanguageServiceAnnotationResult("File was not processed because there is no a reference from main file",
                                                                      normalizeNameAndPath(file)));
          }
        });
      }
      return;
    }
    if (config == null && !skipConfigNotFoundError(file)) {
      results.add(new TypeScriptLanguageServiceAnnotationResult("Cannot find parent 'tsconfig.json'", normalizeNameAndPath(file)));
    }
    if (config == null) return;
    TypeScriptServerState serverState = process.getServerState();
    JSLanguageServiceAnswer configErrors = serverState.getConfigDiagnostics(config);
    if (configErrors == null) return;
    JsonObject body = configErrors.getElement().get(BODY_FIELD).getAsJsonObject();
    JsonElement diags = body.get(DIAGNOSTICS_FIELD);
    if (diags == null) return;
    TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics[] diagnostics =
      getGson().fromJson(diags, TypeScriptDiagnosticsResponse.DiagnosticsResponseDiagnostics[].class);
    results.addAll(parseDiagnosticsForFile(config, diagnostics));
  }

  /**
   * Returns null when the main path is empty or does not resolve to a local file.
   */
  @Nullable
  private VirtualFile getMainFile() {
    String mainPath = mySettings.getMainFilePath();
    return isEmpty(mainPath) ? null : LocalFileSystem.getInstance().findFileByPath(mainPath);
  }

  /**
   * The missing-config error is not shown when default service options exist, when deprecated
   * settings or main-file mode are used, or when the file is not accepted as TypeScript.
   */
  protected boolean skipConfigNotFoundError(@NotNull VirtualFile file) {
    return !StringUtil.isEmpty(mySettings.getDefaultServiceOptions()) ||
           mySettings.useDeprecatedSettings() ||
           mySettings.useMainFile() ||
           !TypeScriptLanguageServiceUtil.ACCEPTABLE_TS_FILE.value(file);
  }

  /**
   * Parses each event body as one file's diagnostics and skips events without a body. The result
   * is sorted by absolute file path, so errors from the same file end up together.
   */
  private static List<JSAnnotationError> convertEventsToAnnotations(@NotNull List<JSLanguageServiceAnswer> answers,
                                                                    @NotNull Gson gson) {
    List<JSAnnotationError> result = newArrayList();
    for (JSLanguageServiceAnswer answer : answers) {
      JsonObject element = answer.getElement();
      JsonElement body = element.get(BODY_FIELD);
      if (body == null) continue;
      TypeScriptDiagnosticsResponse.DiagnosticsResponseInfo responseInfo =
        gson.fromJson(body, TypeScriptDiagnosticsResponse.DiagnosticsResponseInfo.class);
      result.addAll(parseDiagnosticsForFile(LocalFilePath.getPath(responseInfo.file), responseInfo.diagnostics));
    }
    return immutableList(sorted(result, Comparator.comparing(el -> (el.getAbsoluteFilePath()))));
  }

  /**
   * Sends the list to the default reporter as the current errors for this file.
   */
  private void updateErrorsForCurrentSelectedEditor(@NotNull VirtualFile file, @NotNull List<JSAnnotationError> results) {
    getDefaultReporter().logCurrentErrors(file, results);
  }

  /**
   * A null process counts as invalid, so callers can pass getProcess() directly.
   */
  protected static boolean checkState(@Nullable JSLanguageServiceQueue process) {
    if (process == null) return false;
    return process.isValid();
  }

  /**
   * Reports the missing interpreter only when the can-start state has just changed, so repeated
   * failed starts do not report it again. The report runs on the UI thread after project
   * initialization and restarts all highlighting. Nothing is scheduled when the project is not
   * open.
   */
  private void showInterpreterError(@NotNull ThreeState prevValue) {
    if (prevValue == getCanStartProcessState()) {
      return;
    }
    Runnable runnable = () -> ApplicationManager.getApplication().invokeLater(() -> {
      if (myToolWindowManager != null) {
        myToolWindowManager.logCurrentErrors(buildError(message("javascript.service.node.error")),
                                             mySettings.isRecompileOnChanges() || mySettings.useServiceForProjectsWithoutConfig());
      }
      DaemonCodeAnalyzer.getInstance(myProject).restart();
    }, myProject.getDisposed());
    if (myProject.isOpen()) {
      StartupManager.getInstance(myProject).runWhenProjectIsInitialized(runnable);
    }
  }

  @NotNull
  @Override
  protected String getProcessName() {
    return "TypeScript";
  }

  private void sendCompileCommand(@NotNull TypeScriptCompileFileArgs args) {
    JSLanguageServiceQueue process = getProcess();
    if (!checkState(process)) return;

    sendCompile(args, process);
  }

  /**
   * A queue counts as alive only when the base check passes and its server state also reports a
   * valid service. The cast assumes the queue was built by createLanguageServiceQueue.
   */
  @Override
  protected boolean checkServiceQueueAliveUnderLock(@NotNull JSLanguageServiceExecutor serviceQueue) {
    if (!super.checkServiceQueueAliveUnderLock(serviceQueue)) {
      return false;
    }
    TypeScriptServerState serverState = ((TypeScriptLanguageServiceQueueImpl)serviceQueue).getServerState();
    return serverState.isServiceValid();
  }

  /**
   * Sends a compile command without blocking. When the answer has an object body, its generated
   * files are processed so the IDE sees the output, and any other answer is ignored.
   */
  private void sendCompile(@NotNull TypeScriptCompileFileArgs args, @NotNull JSLanguageServiceQueue process) {
    TypeScriptCompileCommand command = new TypeScriptCompileCommand(args);
    Consumer<JSLanguageServiceAnswer> consumer = el -> {
      JsonObject element = el.getElement();
      JsonElement jsonElement = element.get(BODY_FIELD);
      if (jsonElement != null && jsonElement.isJsonObject()) {
        TypeScriptCompilerConfigUtil.processEmitFilesAfterCompiling(myProject, jsonElement.getAsJsonObject(), GENERATED_FILES_FIELD);
      }
    };

    process.executeNoBlocking(command, consumer);
  }
}
