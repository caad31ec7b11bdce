package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;
import com.jetbrains.plugins.webDeployment.ui.DeploymentNotifier;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A transfer to or from one server, run as a background task: it opens a connection, lets the subclass prepare the operations,
 * executes them one by one (printing each failure to the File Transfer log and, unless told to go on, stopping at the first),
 * then prints and shows the summary. The operations come from getNextOperation: by default those added with addOperations.
 */
public class TransferTask extends Task.Backgroundable {
  private static final Logger LOG = Logger.getInstance(TransferTask.class);

  private final Object myConnectionOwner;
  private final PublishConfig myConfig;
  private final Deployable myServer;
  private final boolean myShowBalloons;
  private final boolean myModal;
  private final DeploymentRevisionTracker myRevisionTracker;
  private final Queue<TransferOperation> myOperations = new ArrayDeque<>();
  private int myStepsDone;
  private int myTotalSteps;

  /**
   * @param inBackground   the progress starts in the background
   * @param modal          the task blocks the IDE (never for uploads made automatically)
   * @param cancellable    the user may cancel it
   * @param showBalloons   failures and the summary show balloons (a subclass may show fewer)
   * @param revisionTracker where the base revisions of transferred files are kept, or null for none
   */
  public TransferTask(@NotNull Project project, @NotNull Object connectionOwner, boolean inBackground, @NotNull PublishConfig config,
                      @NotNull Deployable server, @NotNull String title, boolean modal, boolean cancellable, boolean showBalloons,
                      @Nullable DeploymentRevisionTracker revisionTracker) {
    super(project, title, cancellable, inBackground ? PerformInBackgroundOption.ALWAYS_BACKGROUND : PerformInBackgroundOption.DEAF);
    myConnectionOwner = connectionOwner;
    myConfig = config;
    myServer = server;
    myShowBalloons = showBalloons;
    myModal = modal;
    myRevisionTracker = revisionTracker;
  }

  @Override
  public boolean isConditionalModal() {
    return myModal;
  }

  public PublishConfig getConfig() { return myConfig; }
  public Deployable getServer() { return myServer; }

  /** Queues operations for the default getNextOperation. */
  public void addOperations(@NotNull Collection<? extends TransferOperation> operations) {
    myOperations.addAll(operations);
    myTotalSteps += operations.size();
  }

  protected boolean isMultipleOperations() {
    return myTotalSteps > 1;
  }

  /** Called with the connection open, before the first operation; false stops the transfer without a word. */
  protected boolean prepareOperations(ExecutionContext context) throws FileSystemException {
    return true;
  }

  /** The next operation, or null when all are done. */
  protected TransferOperation getNextOperation() {
    TransferOperation operation = myOperations.poll();
    if (operation != null) myStepsDone++;
    return operation;
  }

  protected int getDoneStepsNumber() {
    return myStepsDone - 1;
  }

  protected int getTotalStepsNumber() {
    return myTotalSteps;
  }

  protected void assertAllExecuted(int executed, int totalSteps) {
    LOG.assertTrue(executed == totalSteps, "Executed " + executed + " of " + totalSteps + " operations");
  }

  protected void showBalloon(MessageType type, String content, boolean summary) {
    if (!myShowBalloons) return;
    DeploymentNotifier.notifyWithBalloon(null, content, type.toNotificationType(), null, myProject, FileTransferToolWindow.ID_PROVIDER);
  }

  protected void print(@NotNull String text, @NotNull ConsoleViewContentType contentType) {
    FileTransferToolWindow.printWithTimestamp(myProject, myServer, text, contentType, myConfig.getTraceLevel());
  }

  @Override
  public void run(@NotNull ProgressIndicator pi) {
    doRun(pi);
  }

  @Override
  public void onCancel() {
    print(WDBundle.message("transfer.cancelled", getTitle()), ConsoleViewContentType.NORMAL_OUTPUT);
  }

  protected final void doRun(@NotNull ProgressIndicator pi) {
    RemoteConnection connection = null;
    int executed = 0;
    int failed = 0;
    try {
      connection = RemoteConnectionManager.getInstance().openConnection(myConnectionOwner, getTitle(), myServer,
                                                                        FileTransferConfig.Origin.Default, null, pi);
      ExecutionContext context = new ExecutionContext(myProject, myServer, myConfig, connection, pi, myRevisionTracker);
      if (!prepareOperations(context)) return;
      for (TransferOperation operation = getNextOperation(); operation != null; operation = getNextOperation()) {
        pi.checkCanceled();
        pi.setText(operation.getProgressText(context));
        pi.setText2(operation.getDetailedText(context));
        int total = getTotalStepsNumber();
        if (total > 0) pi.setFraction(Math.max(0, getDoneStepsNumber()) / (double)total);
        try {
          operation.execute(context);
          executed++;
          if (myConfig.getTraceLevel() == PublishConfig.TraceLevel.DETAILS) print(operation.getDetailedText(context), ConsoleViewContentType.NORMAL_OUTPUT);
        }
        catch (FileSystemException e) {
          failed++;
          String message = operation.getErrorMessage(context, PublishUtils.getMessage(e, true));
          print(message, ConsoleViewContentType.ERROR_OUTPUT);
          showBalloon(MessageType.ERROR, message, false);
          if (myConfig.isStopOnFirstError()) break;
        }
      }
      if (!myConfig.isStopOnFirstError() || failed == 0) assertAllExecuted(executed + failed, getTotalStepsNumber());
      String summary = summary(context.getCounters(), failed);
      print(summary, failed == 0 ? ConsoleViewContentType.SYSTEM_OUTPUT : ConsoleViewContentType.ERROR_OUTPUT);
      showBalloon(failed == 0 ? MessageType.INFO : MessageType.ERROR, summary, true);
    }
    catch (FileSystemException e) {
      String message = WDBundle.message("connection.failed", myServer.getName(), PublishUtils.getMessage(e, true));
      print(message, ConsoleViewContentType.ERROR_OUTPUT);
      showBalloon(MessageType.ERROR, message, true);
      PublishUtils.showLoginDialogAfterAuthFail(e, myServer);
    }
    finally {
      if (connection != null) connection.release();
    }
  }

  private String summary(Map<String, Integer> counters, int failed) {
    StringBuilder details = new StringBuilder();
    for (Map.Entry<String, Integer> counter : counters.entrySet()) {
      details.append(details.length() == 0 ? "" : ", ").append(WDBundle.message(counter.getKey(), counter.getValue()));
    }
    String head = failed == 0 ? WDBundle.message("transfer.completed", getTitle()) : WDBundle.message("transfer.failed", getTitle(), failed);
    return details.length() == 0 ? head : head + ": " + details;
  }

  /**
   * A transfer whose operations are listed once the connection is open (buildOperationsList); the errors found while listing are
   * printed to the File Transfer log.
   */
  public abstract static class ListBased extends TransferTask {
    public ListBased(@NotNull Project project, @NotNull Object connectionOwner, boolean inBackground, @NotNull PublishConfig config,
                     @NotNull Deployable server, @NotNull String title, boolean modal, boolean cancellable, boolean showBalloons,
                     @Nullable DeploymentRevisionTracker revisionTracker) {
      super(project, connectionOwner, inBackground, config, server, title, modal, cancellable, showBalloons, revisionTracker);
    }

    @NotNull
    protected abstract ResultWithErrors<List<Operation>> buildOperationsList(@NotNull ExecutionContext context) throws FileSystemException;

    @Override
    protected boolean prepareOperations(ExecutionContext context) throws FileSystemException {
      ResultWithErrors<List<Operation>> operations = buildOperationsList(context);
      for (String error : operations.getErrors()) print(error, ConsoleViewContentType.ERROR_OUTPUT);
      List<TransferOperation> transfers = new ArrayList<>();
      if (operations.getResult() != null) {
        for (Operation operation : operations.getResult()) if (operation != null) transfers.add(operation.getTransferOperation());
      }
      addOperations(transfers);
      return true;
    }
  }

  /** A result and the errors met while making it. */
  public static final class ResultWithErrors<T> {
    private final T myResult;
    private final List<String> myErrors;

    public ResultWithErrors(@Nullable T result, @NotNull List<String> errors) {
      myResult = result;
      myErrors = errors;
    }

    @Nullable
    public T getResult() { return myResult; }

    @NotNull
    public List<String> getErrors() { return myErrors; }
  }

  /** One listed step of a list-based transfer. */
  public static final class Operation {
    private final TransferOperation myTransferOperation;

    public Operation(@NotNull TransferOperation transferOperation) {
      myTransferOperation = transferOperation;
    }

    @NotNull
    public TransferOperation getTransferOperation() { return myTransferOperation; }
  }
}
