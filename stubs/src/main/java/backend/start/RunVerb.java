// Stand-in for the host IDE: the start's verb "run FILE [OFFSET] [--debug | --executor ID]". A FILE holding a stored run
// configuration (<component name="ProjectRunConfigurationManager"><configuration type=... factoryName=... name=...>, as in a
// .run.xml file) is read as the IDE reads it: the registered type of that id makes the configuration with its factory, and the
// configuration reads its own settings (readExternal), $PROJECT_DIR$ standing for the project's folder. Any other FILE (or folder) is the place the user asks to run, as the IDE's
// "Run" on the editor or the project view: the element at OFFSET (the file or folder itself without one) goes to the registered
// run configuration producers: a stored configuration of the project (.run/*.run.xml) that the producer of its type says is the
// one for that place is run, as the IDE reuses it; else the first producer that makes a configuration gives it (printed as it
// would be stored). Then the steps before its run run (each by its registered provider; one failing stops the run), the registered
// runner for the executor (Run unless asked otherwise) runs it, and the process's output and exit code are printed; a deployment
// (which starts no process) is followed until it is done, its logs printing as they come, then the Services view is printed.
package backend.start;

import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.BeforeRunTaskProvider;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.RunConfigurationProducer;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.RunManagerImpl;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import javax.swing.SwingUtilities;

public final class RunVerb {
  /** Where the verb prints: the standard output at the time of printing. */
  private static PrintStream out() { return System.out; }

  private RunVerb() { }

  /**
   * The project folder of a file: the nearest folder above it holding the IDE's project folder .idea (or a stored configuration's
   * .run), else the file's folder (a folder is its own).
   */
  public static Path projectFolder(Path file) {
    for (Path folder = Files.isDirectory(file) ? file : file.getParent(); folder != null; folder = folder.getParent()) {
      if (Files.isDirectory(folder.resolve(".idea")) || Files.isDirectory(folder.resolve(".run"))) return folder;
    }
    return Files.isDirectory(file) ? file : file.getParent();
  }

  public static boolean run(Project project, Path path, int offset, String executorId) { return run(project, path, offset, executorId, null, null); }

  /** Debugs it as `run FILE --debug --step S... --evaluate E...` does: each pause prints, then goes on with the next step, else resumes. */
  public static boolean debug(Project project, Path path, java.util.List<String> steps, java.util.List<String> expressions) {
    DebugPauses.follow(project, steps, expressions);
    return run(project, path, -1, "Debug");
  }

  /** Removes the option and its value from the arguments; the value, or null when the option is not there. */
  static String option(List<String> args, String name) {
    int i = args.indexOf(name);
    if (i < 0 || i + 1 >= args.size()) return null;
    String value = args.get(i + 1);
    args.subList(i, i + 2).clear();
    return value;
  }

  /**
   * The same, clicking the run tab's toolbar button of the text press once the process printed its first output, and painting the
   * last editor (not of a file's text) the run opened into the PNG. After the process ended, the editors the run opened print.
   */
  public static boolean run(Project project, Path path, int offset, String executorId, String press, Path png) {
    OpenedEditors opened = OpenedEditors.watch(project);
    if (!start(project, path, offset, executorId, press)) return false;
    Background.awaitQuiet(true);
    boolean[] painted = {png == null};
    try {
      SwingUtilities.invokeAndWait(() -> {
        opened.printNew("");
        if (png != null && opened.lastView() != null) painted[0] = OpenedEditors.paint(opened.lastView(), png);
      });
    }
    catch (InterruptedException | java.lang.reflect.InvocationTargetException e) {
      out().println("Cannot show the editors the run opened: " + e);
      return false;
    }
    return painted[0];
  }

  private static boolean start(Project project, Path path, int offset, String executorId, String press) {
    Executor executor = Executor.findExecutorById(executorId == null ? DefaultRunExecutor.EXECUTOR_ID : executorId);
    if (executor == null) {
      out().println("No executor registered as " + executorId);
      return false;
    }
    RunConfiguration configuration;
    try {
      configuration = isStoredConfiguration(path) ? read(project, path) : fromContext(project, path, offset);
    }
    catch (Exception e) {
      out().println("Cannot read the run configuration " + path + ": " + e.getMessage());
      return false;
    }
    if (configuration == null) return false;
    ProgramRunner<?> runner = ProgramRunner.getRunner(executor.getId(), configuration);
    if (runner == null) {
      out().println("No registered runner runs " + configuration.getName() + " with the executor " + executor.getId());
      return false;
    }
    out().println(executor.getActionName() + " '" + configuration.getName() + "' (" + configuration.getType().getDisplayName() + ") with " +
                runner.getClass().getName());
    ProcessHandler[] handler = new ProcessHandler[1];
    RunnerAndConfigurationSettings settings = null;
    // A configuration is matched to the run manager's settings only by identity, so one a producer
    // made and nobody added runs without settings, and without a stored name or a temporary entry
    // of its own.
    for (RunnerAndConfigurationSettings s : RunManager.getInstance(project).getAllSettings()) if (s.getConfiguration() == configuration) settings = s;
    ExecutionEnvironment environment = settings == null ? new ExecutionEnvironment(executor, runner, configuration, project)
                                                        : new ExecutionEnvironment(executor, runner, settings, project);
    environment.setCallback(result -> handler[0] = result.getProcessHandler());
    if (!runBeforeRunTasks(project, configuration, environment)) return false;
    try {
      runner.execute(environment);
    }
    catch (ExecutionException e) {
      out().println("Cannot run " + configuration.getName() + ": " + e.getMessage());
      return false;
    }
    if (handler[0] == null && configuration instanceof DeployToServerRunConfiguration) {
      // a deployment starts no process: once it is done (its logs print as they come) it shows in the Services view
      Background.awaitQuiet();
      out().println("The run started no process; the Services view:");
      ServicesVerb.printTree(project);
      return true;
    }
    if (handler[0] == null) {
      out().println("The run started no process");
      return false;
    }
    boolean[] pressed = {press == null};
    handler[0].addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        synchronized (System.out) { out().print(event.getText()); }
        if (!pressed[0] && outputType == com.intellij.execution.process.ProcessOutputTypes.STDOUT) {
          pressed[0] = true;
          SwingUtilities.invokeLater(() -> press(environment.getContentToReuse(), press));
        }
      }

      @Override
      public void processTerminated(ProcessEvent event) { out().println("Process finished with exit code " + event.getExitCode()); }
    });
    handler[0].startNotify();
    // Blocks until the process ends, while the IDE's run returns as soon as the process has
    // started.
    handler[0].waitFor(Long.MAX_VALUE);
    return true;
  }

  /** Clicks the button of the text in the run tab's toolbar (printed); nothing when the run has no tab or no such button. */
  private static void press(com.intellij.execution.ui.RunContentDescriptor descriptor, String text) {
    if (descriptor != null && descriptor.getComponent() != null) updateToolbars(descriptor.getComponent());
    javax.swing.AbstractButton button = descriptor == null || descriptor.getComponent() == null ? null : button(descriptor.getComponent(), text);
    synchronized (System.out) { out().println(button == null ? "The run's tab has no button '" + text + "'" : "Pressed '" + text + "'"); }
    if (button != null) button.doClick();
  }

  private static void updateToolbars(java.awt.Component c) {
    Object toolbar = c instanceof javax.swing.JComponent ? ((javax.swing.JComponent)c).getClientProperty(com.intellij.openapi.actionSystem.ActionToolbar.class) : null;
    if (toolbar != null) ((com.intellij.openapi.actionSystem.ActionToolbar)toolbar).updateActionsImmediately();
    else if (c instanceof java.awt.Container) for (java.awt.Component child : ((java.awt.Container)c).getComponents()) updateToolbars(child);
  }

  private static javax.swing.AbstractButton button(java.awt.Component c, String text) {
    if (c instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton)c).getText())) return (javax.swing.AbstractButton)c;
    if (c instanceof java.awt.Container) {
      for (java.awt.Component child : ((java.awt.Container)c).getComponents()) {
        javax.swing.AbstractButton found = button(child, text);
        if (found != null) return found;
      }
    }
    return null;
  }

  static boolean isStoredConfiguration(Path path) {
    if (!Files.isRegularFile(path)) return false;
    try {
      String text = Files.readString(path).stripLeading();
      return text.startsWith("<component") || text.startsWith("<configuration") || text.startsWith("<?xml") && text.contains("<configuration");
    }
    catch (java.io.IOException e) {
      return false;
    }
  }

  /**
   * The configuration the file stores, as the project's run manager reads it (its type by id, the factory by factoryName, then its own
   * reading of the settings, with the steps before its run); it is added to the project's configurations.
   */
  static RunConfiguration read(Project project, Path path) throws Exception {
    return RunManagerImpl.getInstanceImpl(project).readStored(path.toFile()).getConfiguration();
  }

  /** Runs the enabled steps before the run, each by its provider; false (printed) when one fails. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static boolean runBeforeRunTasks(Project project, RunConfiguration configuration, ExecutionEnvironment environment) {
    for (BeforeRunTask task : RunManagerImpl.getInstanceImpl(project).getBeforeRunTasks(configuration)) {
      if (!task.isEnabled()) continue;
      BeforeRunTaskProvider provider = BeforeRunTaskProvider.getProvider(project, task.getProviderId());
      if (provider == null) {
        out().println("No provider of the step before the run " + task.getProviderId());
        return false;
      }
      out().println("Before the run: " + provider.getDescription(task));
      if (!provider.executeTask(DataContext.EMPTY_CONTEXT, configuration, environment, task)) {
        out().println("The step before the run failed: " + provider.getDescription(task));
        return false;
      }
    }
    return true;
  }

  /** The configuration the first registered producer makes for the element at the offset (or the file or folder), printed. */
  static RunConfiguration fromContext(Project project, Path path, int offset) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(path.toString());
    PsiElement location = file == null ? null : file.isDirectory() ? PsiManager.getInstance(project).findDirectory(file) : PsiManager.getInstance(project).findFile(file);
    if (location instanceof PsiFile && offset >= 0) location = location.findElementAt(offset);
    if (location == null) {
      out().println("Nothing to run at " + path + (offset >= 0 ? " " + offset : ""));
      return null;
    }
    ConfigurationContext context = new ConfigurationContext(location);
    RunConfiguration existing = findExisting(project, context);
    if (existing != null) return existing;
    // Takes the first producer in extension order that makes anything, unlike the IDE, which
    // gathers the configurations of every matching producer and picks among them by their
    // preference.
    for (RunConfigurationProducer<?> producer : RunConfigurationProducer.EP_NAME.getExtensionList()) {
      RunConfiguration configuration = producer.createConfigurationFromContext(context);
      if (configuration == null) continue;
      Element element = new Element("configuration").setAttribute("name", configuration.getName())
        .setAttribute("type", configuration.getType().getId()).setAttribute("factoryName", configuration.getFactory().getId());
      configuration.writeExternal(element);
      out().println("Run configuration made by " + producer.getClass().getName() + ":");
      out().println(new XMLOutputter(Format.getPrettyFormat()).outputString(new Element("component").setAttribute("name", "ProjectRunConfigurationManager").addContent(element)));
      return configuration;
    }
    out().println("No registered producer makes a run configuration for " + location);
    return null;
  }

  /** The stored configuration of the project (.run/*.run.xml) that a registered producer of its type says is the one for the context. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static RunConfiguration findExisting(Project project, ConfigurationContext context) {
    // Only the files of .run are tried for reuse, unlike the IDE, which looks through every
    // configuration its run manager holds, the workspace ones too.
    Path folder = project.getBasePath() == null ? null : Path.of(project.getBasePath(), ".run");
    if (folder == null || !Files.isDirectory(folder)) return null;
    List<Path> stored;
    try (Stream<Path> files = Files.list(folder)) {
      stored = files.filter(f -> f.getFileName().toString().endsWith(".run.xml")).sorted().toList();
    }
    catch (java.io.IOException e) {
      return null;
    }
    for (Path file : stored) {
      RunConfiguration configuration;
      try {
        configuration = read(project, file);
      }
      catch (Exception e) {
        continue;
      }
      for (RunConfigurationProducer producer : RunConfigurationProducer.EP_NAME.getExtensionList()) {
        if (producer.getConfigurationFactory().getType().getId().equals(configuration.getType().getId())
            && producer.isConfigurationFromContext(configuration, context)) {
          out().println("Stored run configuration " + folder.getParent().relativize(file) + " picked by " + producer.getClass().getName());
          return configuration;
        }
      }
    }
    return null;
  }
}
