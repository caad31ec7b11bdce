/*
 * Creates a new project by running a Node.js package's generator command with a chosen
 * interpreter, showing its output in a Run console, and then finishing project setup. Subclasses
 * supply the package name, generator arguments, console filters and module customization. The
 * wizard peer collects the interpreter and package into Settings. generateProject waits for
 * project initialization, then generateApp starts the process through the static generate. When
 * the process terminates, a listener refreshes files and runs the postInstall task, which may copy
 * output from a temp directory and later registers package.json build files and guesses linters. A
 * GENERATING user-data flag on the project marks the run for isGenerating.
 */
package com.intellij.lang.javascript.boilerplate;

import com.google.common.io.Files;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.ide.file.BatchFileChangeListener;
import com.intellij.ide.projectView.actions.MarkRootActionBase;
import com.intellij.ide.util.projectWizard.ModuleNameLocationSettings;
import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.ide.util.projectWizard.WebProjectTemplate;
import com.intellij.javascript.nodejs.NodeCommandLineUtil;
import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.packageJson.PackageJsonDependenciesExternalUpdateManager;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageField;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.lang.javascript.buildTools.npm.NpmScriptsService;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil;
import com.intellij.lang.javascript.linter.JSLinterGuesser;
import com.intellij.lang.javascript.modules.ConsoleProgress;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.util.BackgroundTaskUtil;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.ProjectTemplate;
import com.intellij.platform.WebProjectGenerator;
import com.intellij.ui.HideableDecorator;
import com.intellij.ui.TextAccessor;
import com.intellij.ui.content.Content;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Convertor;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class NpmPackageProjectGenerator extends WebProjectTemplate<NpmPackageProjectGenerator.Settings> implements ProjectTemplate {

  /**
   * Serves as both the runner layout id and the content id for the generator console in generate.
   */
  private static final String ID = "none";
  private static final Logger LOG = Logger.getInstance(NpmPackageProjectGenerator.class);
  /**
   * Project user-data flag: generateProject and generate set it to true, and the
   * process-termination listener resets it to null.
   */
  private static final Key<Boolean> GENERATING = Key.create(NpmPackageProjectGenerator.class.getSimpleName() + ".generating");

  /**
   * Each returned filter is added to the generator console before the console attaches to the
   * process.
   */
  @NotNull
  protected abstract Filter[] filters(@NotNull Project project, @NotNull VirtualFile baseDir);

  /** @deprecated use {@link #executable(NodePackage)} */
  @NotNull
  @Deprecated
  protected String executable(String pkg) {
    return executable(new NodePackage(pkg));
  }

  /**
   * When the package has no bin file, this returns an empty string, and generateApp places that
   * string first on the command line.
   */
  @NotNull
  protected String executable(@NotNull NodePackage pkg) {
    File file = pkg.findBinFile();
    return file != null ? file.getAbsolutePath() : "";
  }

  /**
   * These arguments are appended after the executable path or the npx arguments when the command
   * line is built.
   */
  @NotNull
  protected abstract String[] generatorArgs(@NotNull Project project, @NotNull VirtualFile baseDir);

  /**
   * Called from generateProject once the generator process has started, which can be before it
   * finishes. Changes go into an uncommitted root model that is committed right after this call.
   */
  protected abstract void customizeModule(@NotNull VirtualFile baseDir, ContentEntry contentEntry);

  @NotNull
  protected abstract String packageName();

  @NotNull
  protected abstract String presentablePackageName();

  /**
   * With no commands, the peer only offers a locally found package. Otherwise the first command is
   * tried through npx when no local package path is found.
   */
  @NotNull
  protected List<NpxPackageDescriptor.NpxCommand> getNpxCommands() {
    return Collections.emptyList();
  }

  /**
   * Passes this::executable as the bin path provider, so a subclass override of executable decides
   * the launched file.
   */
  private void generateApp(
    @NotNull NodeJsInterpreter interpreter,
    @NotNull Settings settings,
    @NotNull VirtualFile baseDir,
    @NotNull Project project
  ) throws ExecutionException {
    // workingDir may create a new temp directory on each call, so it is computed once and shared
    // by the process and the postInstall copy.
    final File workingDir = workingDir(settings, baseDir);
    final Runnable runnable = postInstall(project, baseDir, workingDir);
    final ProcessHandler handler = generate(interpreter, settings.myPackage,
                                            pkg -> executable(pkg),
                                            baseDir, workingDir, project, runnable,
                                            "Generating " + baseDir.getName(),
                                            filters(project, baseDir), generatorArgs(project, baseDir, settings));
    onProcessHandlerCreated(handler);
  }

  /**
   * Called after the generator process has been started and its output console shown.
   *
   * @param processHandler handler of the running generator process
   */
  protected void onProcessHandlerCreated(@NotNull ProcessHandler processHandler) {}

  /**
   * Settings-aware hook. By default it ignores the settings and delegates to the two-argument
   * abstract variant.
   */
  protected String[] generatorArgs(Project project, VirtualFile dir, Settings settings) {
    return generatorArgs(project, dir);
  }

  /** @deprecated use {@link #postInstall(Project, VirtualFile, File)} */
  @Deprecated
  @NotNull
  protected Runnable postInstall(@NotNull NodeJsLocalInterpreter interpreter, @NotNull Project project, @NotNull VirtualFile baseDir, File workingDir) {
    return postInstall(project, baseDir, workingDir);
  }

  /**
   * The returned runnable is called from the process-termination listener and moves its work onto
   * a pooled thread.
   */
  @NotNull
  protected Runnable postInstall(@NotNull Project project, @NotNull VirtualFile baseDir, File workingDir) {

    return () -> ApplicationManager.getApplication().executeOnPooledThread(() -> {
      // In temp mode, the subdirectory of workingDir named after baseDir is copied into baseDir.
      // For example, temp dir /tmp/t and baseDir "app" copy /tmp/t/app into baseDir's disk
      // location.
      if (generateInTemp()) {
        try {
          // Batch-change notifications bracket the copy. Completion is published in finally, so it
          // is sent even when the copy fails.
          BackgroundTaskUtil.syncPublisher(BatchFileChangeListener.TOPIC).batchChangeStarted(project, "copying files");
          FileUtil.copyDir(new File(workingDir, baseDir.getName()), VfsUtilCore.virtualToIoFile(baseDir));
          // Recursive VFS refresh so the copied files become visible to the IDE.
          VfsUtil.markDirtyAndRefresh(false, true, true, baseDir);
        }
        catch (IOException e) {
          throw new Error(e);
        }
        finally {
          BackgroundTaskUtil.syncPublisher(BatchFileChangeListener.TOPIC).batchChangeCompleted(project);
        }
      }

      // The project may have been closed while the generator ran. In that case the remaining setup
      // is skipped.
      if (project.isDisposed()) return;
      // Waits until indexing ends, then runs on the UI thread. invokeLater with
      // project.getDisposed() drops the task if the project is disposed first.
      DumbService.getInstance(project).runWhenSmart(() -> {
        ApplicationManager.getApplication().invokeLater(() -> {
          initBuildfiles(project);
          JSLinterGuesser.guessLinters(project, true);
        }, project.getDisposed());
      });
    });
  }

  /**
   * Registers every build file that the npm scripts service detects in the project, then makes its
   * tool window available.
   */
  private static void initBuildfiles(@NotNull Project project) {
    NpmScriptsService npmScriptsService = NpmScriptsService.getInstance();

    for (VirtualFile buildFile : npmScriptsService.detectAllBuildfiles(project)) {
      npmScriptsService.getFileManager(project).addBuildfile(buildFile);
    }

    npmScriptsService.getToolWindowManager(project).setAvailable();
  }

  /** @deprecated use  {@link #generate(NodeJsInterpreter, NodePackage, Function, VirtualFile, File, Project, Runnable, String, Filter[], String...)} */
  @Deprecated
  public static void generate(@NotNull NodeJsLocalInterpreter interpreter, @NotNull String pkg, @NotNull VirtualFile baseDir, @NotNull File workingDir,
                              @NotNull Project project, @Nullable Runnable runnable, @NotNull Filter[] filters, String... args)
    throws ExecutionException {
    // Turns a path string into a NodePackage. If the path exists, it walks up to the nearest
    // package.json and uses that directory as the package root; otherwise the string is used as
    // given. The bin path provider still returns the original string, so that path is what gets
    // executed.
    VirtualFile vFile = LocalFileSystem.getInstance().findFileByPath(pkg);
    VirtualFile nodePackage = vFile != null ? PackageJsonUtil.findUpPackageJson(vFile) : null;
    VirtualFile packageJsonDir = nodePackage != null ? nodePackage.getParent() : null;
    generate(interpreter, packageJsonDir != null ? new NodePackage(packageJsonDir.getPath()) : new NodePackage(pkg), nsPkg -> pkg,
             baseDir, workingDir, project, runnable, filters, args);
  }

  /** @deprecated use {@link #generate(NodeJsInterpreter, NodePackage, Function, VirtualFile, File, Project, Runnable, String, Filter[], String...)} */
  @Deprecated
  @NotNull
  public static ProcessHandler generate(@NotNull NodeJsInterpreter interpreter,
                                        @NotNull NodePackage pkg,
                                        @NotNull Function<? super NodePackage, String> binFilePathProvider,
                                        @NotNull VirtualFile baseDir,
                                        @NotNull File workingDir,
                                        @NotNull Project project,
                                        @Nullable Runnable runnable,
                                        @NotNull Filter[] filters,
                                        String... args)
    throws ExecutionException {
    // Uses the same default console tab name as generateApp.
    return generate(interpreter, pkg, binFilePathProvider, baseDir, workingDir, project, runnable, "Generating " + baseDir.getName(), filters, args);
  }

  @NotNull
  public static ProcessHandler generate(@NotNull NodeJsInterpreter interpreter,
                                        @NotNull NodePackage pkg,
                                        @NotNull Function<? super NodePackage, String> binFilePathProvider,
                                        @NotNull VirtualFile baseDir,
                                        @NotNull File workingDir,
                                        @NotNull Project project,
                                        @Nullable Runnable runnable,
                                        @NotNull String consoleTabName,
                                        @NotNull Filter[] filters,
                                        String... args)
    throws ExecutionException {

    // The returned runnable ends the external dependency update. It is run in the termination
    // listener.
    Runnable finishExternalUpdate = PackageJsonDependenciesExternalUpdateManager.getInstance(project).externalUpdateStarted(null, null);
    GENERATING.set(project, true);
    NodeCommandLineConfigurator configurator = NodeCommandLineConfigurator.find(interpreter);
    // A JediTerm-capable command line is used unless the system property
    // npm.project.generators.ConsoleViewImpl is true.
    boolean useJediTerm = !Boolean.getBoolean("npm.project.generators.ConsoleViewImpl");
    GeneralCommandLine commandLine = NodeCommandLineUtil.createCommandLine(useJediTerm);
    List<String> fullArgs = new ArrayList<>();
    // An npx package supplies its own leading arguments; any other package contributes its bin
    // path. Example: provider result "/p/bin/gen.js" with args {"new","app"} gives
    // ["/p/bin/gen.js","new","app"].
    if (pkg instanceof NpxPackageDescriptor.NpxNodePackage) {
      fullArgs.addAll(((NpxPackageDescriptor.NpxNodePackage)pkg).getArguments(interpreter));
    }
    else {
      fullArgs.add(binFilePathProvider.fun(pkg));
    }
    ContainerUtil.addAll(fullArgs, args);
    commandLine.addParameters(fullArgs);
    commandLine.setWorkDirectory(workingDir.getPath());
    commandLine.setCharset(CharsetToolkit.UTF8_CHARSET);
    NodeCommandLineUtil.configureUsefulEnvironment(commandLine);
    // The interpreter-specific configurator finishes the command line after the environment is set
    // up.
    configurator.configure(commandLine);

    // The handler is created unstarted; startNotify is called only after the console and listener
    // are attached.
    final ProcessHandler handler = NodeCommandLineUtil.createProcessHandler(commandLine, false);

    final ConsoleView console = NodeCommandLineUtil.createConsole(handler, project, false);
    for (Filter f : filters) {
      console.addMessageFilter(f);
    }

    // Filters are added before attaching, so they apply to all output.
    console.attachToProcess(handler);
    ConsoleProgress.install(console, handler);
    // Started here and completed at the end of the termination listener.
    BackgroundTaskUtil.syncPublisher(BatchFileChangeListener.TOPIC).batchChangeStarted(project, "project generation");

    handler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        // Synchronous recursive refresh, so the generated files are in the VFS before the
        // post-install runnable runs.
        baseDir.refresh(false, true);
        baseDir.getChildren();
        handler.notifyTextAvailable("Done\n", ProcessOutputTypes.SYSTEM);
        // The external update is ended and the flag is cleared before the runnable, so
        // isGenerating already reports false while post-install runs.
        finishExternalUpdate.run();
        GENERATING.set(project, null);
        if (runnable != null) {
          runnable.run();
        }
        BackgroundTaskUtil.syncPublisher(BatchFileChangeListener.TOPIC).batchChangeCompleted(project);
      }
    });

    final Executor executor = DefaultRunExecutor.getRunExecutorInstance();
    // Builds a runner layout with a single content that holds the console. The descriptor then
    // shows it in the Run tool window under the default run executor.
    RunnerLayoutUi ui = RunnerLayoutUi.Factory.getInstance(project).create(ID, consoleTabName, consoleTabName, project);
    Content c = ui.createContent(ID, console.getComponent(), consoleTabName, null,
                                 console.getPreferredFocusableComponent());
    ui.addContent(c);
    final RunContentDescriptor descriptor = new RunContentDescriptor(console, handler, console.getComponent(), consoleTabName);

    ExecutionManager.getInstance(project).getContentManager().showRunContent(executor, descriptor);

    // Started last, so no output or termination event is missed.
    handler.startNotify();

    // The handler is returned while the process is still running, so callers continue before
    // generation completes.
    return handler;
  }

  @Override
  public void generateProject(@NotNull final Project project,
                              @NotNull final VirtualFile baseDir,
                              @NotNull final Settings s,
                              @NotNull final Module module) {
    // The interpreter ref must resolve; the flag is set right away, so isGenerating is true even
    // before project initialization runs the deferred work.
    final NodeJsInterpreter interpreter = s.myInterpreterRef.resolve(project);
    assert interpreter != null;
    GENERATING.set(project, true);
    StartupManager.getInstance(project).runWhenProjectIsInitialized(() -> {
      try {
        // Stores the wizard's interpreter as the project's interpreter before the generator
        // starts.
        NodeJsInterpreterManager.getInstance(project).setInterpreterRef(s.myInterpreterRef);
        generateApp(interpreter, s, baseDir, project);
        // generateApp returns once the process is launched, so the module is customized while the
        // generator may still be writing files.
        ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
        ContentEntry contentEntry = MarkRootActionBase.findContentEntry(model, baseDir);
        customizeModule(baseDir, contentEntry);
        // Committing the root model requires a write action; the project is saved in the same
        // action.
        ApplicationManager.getApplication().runWriteAction(() -> {
          model.commit();
          project.save();
        });
      }
      catch (ExecutionException e) {
        // If the launch fails, module customization and the commit are skipped and only the error
        // is logged.
        LOG.error(e);
      }
    });
  }

  @NotNull
  @Override
  public GeneratorPeer<Settings> createPeer() {
    return new NpmPackageGeneratorPeer();
  }

  /**
   * Wizard UI with interpreter and package fields. It validates the input and turns it into
   * Settings.
   */
  public class NpmPackageGeneratorPeer implements GeneratorPeer<Settings> {
    private final JPanel myPanel;
    @NotNull private final List<String> myPackageNames;
    @NotNull private final String myPresentablePackageName;
    @NotNull private final Convertor<String, String> myValidator;
    private NodeJsInterpreterField myInterpreterField;
    private NodePackageField myPackageField;
    private TextAccessor myLocation;

    /**
     * Names and the validator are set first because createPanel reads them when building the
     * fields.
     */
    public NpmPackageGeneratorPeer() {
      myPackageNames = Collections.singletonList(packageName());
      myPresentablePackageName = presentablePackageName();
      myValidator = NpmPackageProjectGenerator.this::validateProjectPath;
      myPanel = createPanel();
    }

    protected NodePackageField getPackageField() {
      return myPackageField;
    }

    /**
     * The interpreter field is created first because the package field depends on it. The package
     * label is anchored to the first panel component so both labels align.
     */
    protected JPanel createPanel() {
      final JPanel panel = new JPanel(new VerticalFlowLayout());
      myInterpreterField = createAndInitInterpreterField(ProjectManager.getInstance().getDefaultProject());
      LabeledComponent<NodeJsInterpreterField> labeledInterpreterField = LabeledComponent.create(myInterpreterField, "Node &interpreter:");
      labeledInterpreterField.setLabelLocation(BorderLayout.WEST);
      panel.add(labeledInterpreterField);

      myPackageField = createAndInitPackageField(myInterpreterField);
      LabeledComponent<NodePackageField> labeledPackageField = LabeledComponent.create(myPackageField, myPresentablePackageName);
      labeledPackageField.setAnchor(((JComponent) panel.getComponent(0)));
      labeledPackageField.setLabelLocation(BorderLayout.WEST);
      panel.add(labeledPackageField);

      return panel;
    }

    @NotNull
    private NodeJsInterpreterField createAndInitInterpreterField(Project default_) {
      NodeJsInterpreterField field = new NodeJsInterpreterField(default_, false) {
        @Override
        public boolean isDefaultProjectInterpreterField() {
          return true;
        }
      };
      field.setInterpreterRef(NodeJsInterpreterManager.getInstance(default_).getInterpreterRef());
      return field;
    }

    @NotNull
    protected NodePackageField createAndInitPackageField(@NotNull NodeJsInterpreterField interpreterField) {
      // Selects the preferred locally found package. If its path is empty and a first npx command
      // exists, an npx package replaces it when one is available for the interpreter.
      List<NpxPackageDescriptor.NpxCommand> commands = getNpxCommands();
      NodePackageField field = new NodePackageField(myInterpreterField, new NpxPackageDescriptor(myPackageNames, commands), null);
      NodeJsInterpreter interpreter = myInterpreterField.getInterpreter();
      NodePackage pkg = NodePackage.findPreferredPackage(myInterpreterField.getProject(), myPackageNames, interpreter);
      NpxPackageDescriptor.NpxCommand firstNpxCommand = ContainerUtil.getFirstItem(commands);

      if (pkg.isEmptyPath() && firstNpxCommand != null) {
        NpxPackageDescriptor.NpxNodePackage npxNodePackage = NpxPackageDescriptor.createIfAvailable(interpreter, firstNpxCommand); //try npx command
        if (npxNodePackage != null) {
          pkg = npxNodePackage;
        }
      }
      field.setSelected(pkg);
      return field;
    }

    @NotNull
    @Override
    public JComponent getComponent() {
      return myPanel;
    }

    @Override
    public void buildUI(@NotNull final SettingsStep settingsStep) {
      // When the step exposes module name settings, myLocation reads and writes the module name.
      // Otherwise it stays null and validate looks it up later.
      final ModuleNameLocationSettings field = settingsStep.getModuleNameLocationSettings();
      if (field != null) {
        myLocation = new TextAccessor() {
          @Override
          public void setText(final String text) {
            field.setModuleName(text);
          }

          @Override
          public String getText() {
            return field.getModuleName();
          }
        };
      }

      // Mnemonic ampersands in the labels are processed for the settings-step form.
      settingsStep.addSettingsField(UIUtil.replaceMnemonicAmpersand("Node &interpreter:"), myInterpreterField);
      settingsStep.addSettingsField(UIUtil.replaceMnemonicAmpersand(myPresentablePackageName), myPackageField);
    }

    @NotNull
    @Override
    public Settings getSettings() {
      // Carries both the selected package ref and the resolved package; generateApp uses the
      // package.
      return new Settings(myInterpreterField.getInterpreterRef(), myPackageField.getSelectedRef(), myPackageField.getSelected());
    }

    @Nullable
    @Override
    public ValidationInfo validate() {
      // Checks run in order: interpreter present, interpreter valid, package, then project path.
      // The first failure is returned, and null means valid.
      NodeJsInterpreter interpreter = myInterpreterField.getInterpreter();
      if (interpreter == null) {
        return new ValidationInfo("Please specify Node.js interpreter", myInterpreterField);
      }
      String errorMessage = interpreter.validate(null);
      if (errorMessage != null) {
        return new ValidationInfo(errorMessage, myInterpreterField);
      }
      NodePackage pkg = myPackageField.getSelected();
      // An npx package is validated against the interpreter; any other package is validated by its
      // own error message, using the label text.
      if (pkg instanceof NpxPackageDescriptor.NpxNodePackage) {
        errorMessage = ((NpxPackageDescriptor.NpxNodePackage)pkg).getErrorMessage(interpreter);
      }
      else {
        errorMessage = pkg.getErrorMessage(UIUtil.replaceMnemonicAmpersand(myPresentablePackageName));
      }
      if (errorMessage != null) {
        return new ValidationInfo(errorMessage, myPackageField);
      }
      if (myLocation == null) {
        myLocation = findLocationField();
      }
      // validateProjectPath returns an error message or null. The message becomes a ValidationInfo
      // that is not tied to any component.
      final String path = myLocation != null ? myValidator.convert(myLocation.getText()) : null;
      if (path != null) {
        return new ValidationInfo(path);
      }
      return null;
    }

    @Override
    public boolean isBackgroundJobRunning() {
      return false;
    }

    @Override
    public void addSettingsStateListener(@NotNull final WebProjectGenerator.SettingsStateListener listener) {
      // Each field change revalidates and reports validity. The final call reports the initial
      // state right away.
      myInterpreterField.addChangeListener(interpreter -> listener.stateChanged(validate() == null));
      myPackageField.addSelectionListener(nodePackage -> listener.stateChanged(validate() == null));
      listener.stateChanged(validate() == null);
    }

    // Looks up the project location text field in the enclosing wizard UI
    @Nullable
    private TextAccessor findLocationField() {
      // Walks up from the interpreter field. If the great-grandparent's first nested component has
      // a class name starting with HideableDecorator's, it goes one level higher and takes that
      // parent's first container's first LabeledComponent. Otherwise it takes the grandparent's
      // first component as the LabeledComponent. In both cases it returns the labeled component's
      // content if it is a TextAccessor; any failing step yields null.
      if (myInterpreterField.getParent() != null && myInterpreterField.getParent().getParent() != null) {
        Container grandGrandParent = myInterpreterField.getParent().getParent().getParent();
        if (Optional.ofNullable(grandGrandParent)
          .map(c -> ObjectUtils.tryCast(c.getComponent(0), Container.class))
          .map(c -> c.getComponent(0))
          .map(c -> c.getClass().getName())
          .orElse("")
          .startsWith(HideableDecorator.class.getName())) {

          return Optional.ofNullable(grandGrandParent)
            .map(Component::getParent)
            .map(c -> ObjectUtils.tryCast(c.getComponent(0), Container.class))
            .map(c -> ObjectUtils.tryCast(c.getComponent(0), LabeledComponent.class))
            .map(c -> ObjectUtils.tryCast(c.getComponent(), TextAccessor.class))
            .orElse(null);
        }
        else {
          return ObjectUtils.<LabeledComponent, TextAccessor>doIfCast(
            myInterpreterField.getParent().getParent().getComponent(0),
            LabeledComponent.class, c -> ObjectUtils.tryCast(c.getComponent(), TextAccessor.class));
        }
      }
      return null;
    }
  }

  @SuppressWarnings("PublicField")
  public static class Settings extends UserDataHolderBase {
    public final NodeJsInterpreterRef myInterpreterRef;
    public final NodePackageRef myPackageRef;
    public final NodePackage myPackage;

    public Settings(@NotNull NodeJsInterpreterRef interpreterRef, @NotNull NodePackage pkg) {
      myInterpreterRef = interpreterRef;
      myPackageRef = NodePackageRef.create(pkg);
      myPackage = pkg;
    }

    public Settings(@NotNull NodeJsInterpreterRef interpreterRef, @NotNull NodePackageRef pkgRef, @NotNull NodePackage pkg) {
      myInterpreterRef = interpreterRef;
      myPackageRef = pkgRef;
      myPackage = pkg;
    }
  }

  @NotNull
  protected File workingDir(Settings settings, @NotNull VirtualFile baseDir) {
    if (generateInTemp()) {
      return Files.createTempDir();
    }
    else {
      return VfsUtilCore.virtualToIoFile(baseDir);
    }
  }

  /**
   * By default the generator runs directly in baseDir and postInstall skips the copy.
   */
  protected boolean generateInTemp() {
    return false;
  }

  protected String validateProjectPath(@NotNull String path) {
    return null;
  }

  /**
   * True only while the flag holds Boolean.TRUE; the termination listener resets it to null.
   */
  public static boolean isGenerating(@NotNull Project project) {
    return GENERATING.get(project) == Boolean.TRUE;
  }
}
