/*
 * Shows a database console session as one non-closeable tab with an "sql> " prompt and a left
 * toolbar. It records console queries in the input history and shuts the session down by disposing
 * its clients. The constructor sets the prompt; buildConsoleUi lays out the tab, calls
 * setupActions and then fires initialized() to registered listeners. When the service-view
 * contributor is enabled, show does nothing and the tool window's own content manager is used.
 * readyToDie and destroySession both read the session's clients array.
 */
package com.intellij.database.console.session;

import com.intellij.database.DataBus;
import com.intellij.database.DatabaseMessages;
import com.intellij.database.console.DatabaseServiceViewContributor;
import com.intellij.database.console.client.DatabaseScriptingSessionClient;
import com.intellij.database.console.client.DatabaseSessionClient;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.run.ConsoleDataRequest;
import com.intellij.database.run.audit.DatabaseSessionLogger;
import com.intellij.database.run.audit.SessionLogger;
import com.intellij.database.run.session.BaseSessionView;
import com.intellij.database.util.DbUIUtil;
import com.intellij.execution.console.ConsoleHistoryController;
import com.intellij.execution.console.LanguageConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.components.JBLoadingPanel;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.util.EventDispatcher;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.EventListener;
import java.util.stream.Stream;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public class DatabaseSessionView extends BaseSessionView<DatabaseSessionView, VisibleDatabaseSession> implements Disposable.Parent {
  private static final Logger LOG = Logger.getInstance(DatabaseSessionView.class);
  private static final String PROMPT = "sql> ";
  /**
   * Spaces as wide as the prompt (five for "sql> "); onLineBreak prints them so continuation lines
   * line up under the first line's text.
   */
  private static final String INDENT = StringUtil.repeat(" ", PROMPT.length());
  /**
   * Listeners get initialized() once buildConsoleUi has added the tab, and each is dropped when
   * the Disposable passed with it is disposed.
   */
  private final EventDispatcher<Listener> myEventDispatcher = EventDispatcher.create(Listener.class);

  public interface Listener extends EventListener {
    void initialized();
  }

  public DatabaseSessionView(@NotNull LanguageConsoleView languageConsole,
                             @NotNull VisibleDatabaseSession session,
                             @NotNull DataBus.Consuming messageBus) {
    super(languageConsole.getProject(), messageBus, languageConsole, DatabaseSessionToolWindowHelper.INSTANCE, session);
    languageConsole.setPrompt(PROMPT);
  }

  /**
   * True only while the content is attached to a content manager, that is, after it has been added
   * to a tool window.
   */
  public boolean isToolWindowContentPresent() {
    return getContent().getManager() != null;
  }

  public void addListener(@NotNull Listener listener, @NotNull Disposable parent) {
    myEventDispatcher.addListener(listener, parent);
  }

  /**
   * Stops tool-window state tracking only when this view's content is the last one in the window;
   * with no window, no content manager or other contents left, nothing happens.
   */
  public void beforeTreeDispose() {
    Project project = getProject();
    ToolWindow window = getToolWindowHelper().getToolWindow(project);
    ContentManager contentManager = window == null ? null : window.getContentManager();
    if (contentManager == null) return;
    Content[] contents = contentManager.getContents();
    if (contents.length == 1 && contents[0] == getContent()) {
      DatabaseSessionToolWindowHelper.stopTrackToolWindowState(project);
    }
  }

  @Override
  protected @NotNull SessionLogger createAuditor() {
    return new DatabaseSessionLogger(this);
  }

  @Override
  public void addRequestToHistory(@NotNull DataRequest.Context context) {
    String query = context.getQuery();
    boolean isNotEmpty = !StringUtil.isEmpty(query);
    boolean isConsoleRequest = isNotEmpty && context.request instanceof ConsoleDataRequest;
    boolean isRequestedQuery = isConsoleRequest && StringUtil.equalsIgnoreWhitespaces(query, ((ConsoleDataRequest)context.request).query);
    if (isRequestedQuery) {
      // Transact-SQL text is stored as is; other dialects get a terminator, so "select 1" becomes
      // "select 1;".
      String text = getSession().getTarget().getDbms().isTransactSql() ? query : query + ";";
      ConsoleHistoryController.addToHistory(getConsoleView(), text);
    }
    super.addRequestToHistory(context);
  }

  @Override
  protected void buildConsoleUi(boolean focused) {
    getUi().getDefaults().initTabDefaults(0, getToolWindowHelper().getToolWindowId(), null);
    getUi().getOptions().setMoveToGridActionEnabled(false).setMinimizeActionEnabled(false);

    // The loading panel wraps the console component; its text is emptied so only the loading
    // indicator shows.
    JBLoadingPanel loadingPanel = new JBLoadingPanel(new BorderLayout(), this);
    loadingPanel.setLoadingText("");
    loadingPanel.add(getConsoleView().getComponent(), BorderLayout.CENTER);

    String title = DatabaseMessages.message("jdbc.console.tab.title.console");
    JComponent toFocus = getConsoleView().getHistoryViewer().getContentComponent();
    Content output = getUi().createContent("Input", loadingPanel, title, AllIcons.Debugger.Console, toFocus);

    DefaultActionGroup outputActions = new DefaultActionGroup();

    DbUIUtil.addLeftToolbarConsoleActions(outputActions, getConsoleView());
    output.setActions(outputActions, ActionPlaces.RUNNER_TOOLBAR, getConsoleView().getComponent());

    setupActions();
    getConsoleView().setConsoleEditorEnabled(false);
    // Only a focused build opens the console file in the editor and gives it focus.
    if (focused) {
      FileEditorManager.getInstance(getProject()).openFile(getConsoleView().getVirtualFile(), true);
    }
    output.setCloseable(false);

    getUi().addContent(output, 0, PlaceInGrid.center, false);
    // Listeners are notified only after the tab has been added to the UI.
    myEventDispatcher.getMulticaster().initialized();
  }

  @Override
  public @NotNull Promise<Void> show(boolean activate, boolean requestFocus) {
    // With the service view enabled this returns an already-resolved promise and never calls the
    // base show.
    return DatabaseServiceViewContributor.isEnabled() ? Promises.resolvedPromise() : super.show(activate, requestFocus);
  }

  @Override
  protected @NotNull ContentManager retrieveContentManager(ToolWindow window) {
    return DatabaseServiceViewContributor.isEnabled() ? window.getContentManager() : super.retrieveContentManager(window);
  }

  void setupActions() {
    DefaultActionGroup consoleActions = new DefaultActionGroup();

    // Dialect, settings, history browsing and layout actions appear only if at least one client is
    // a scripting client; Terminate is added in every case.
    if (clientsStream().anyMatch(c -> c instanceof DatabaseScriptingSessionClient)) {
      ActionManager actionManager = ActionManager.getInstance();

      AnAction specificActionGroup = actionManager.getAction("Console.Dialect.SpecificGroup");
      // The dialect group may be missing from the action manager, so it is added only when found.
      if (specificActionGroup != null) consoleActions.add(specificActionGroup);
      consoleActions.addSeparator();
      consoleActions.add(actionManager.getAction("Database.Settings"));
      consoleActions.add(ConsoleHistoryController.getController(getConsoleView()).getBrowseHistory());
      consoleActions.add(getUi().getOptions().getLayoutActions());

      consoleActions.addSeparator();
    }

    consoleActions.add(ActionManager.getInstance().getAction("Console.Jdbc.Terminate"));

    // Each action's shortcuts are registered again on the UI component so they fire while focus is
    // inside this console.
    for (AnAction action : consoleActions.getChildActionsOrStubs()) {
      action.registerCustomShortcutSet(action.getShortcutSet(), getUi().getComponent());
    }

    getUi().getOptions().setLeftToolbar(consoleActions, "toolbar");
  }

  @Override
  protected void onLineBreak(@NotNull LanguageConsoleView console) {
    console.print(INDENT, ConsoleViewContentType.USER_INPUT);
  }

  @Override
  protected boolean readyToDie() {
    // The view may close only once no client is active; with no clients at all, noneMatch is true.
    return clientsStream().noneMatch(c -> c.isActive());
  }

  @Override
  protected void destroySession() {
    DatabaseSessionClient<?>[] clients = getSession().getClients();
    // Only with no clients does the base destruction run; otherwise each client is disposed and
    // the base method is never called.
    if (clients.length == 0) {
      super.destroySession();
      return;
    }
    for (DatabaseSessionClient<?> client : clients) {
      // A failure while disposing one client is logged, and the loop goes on to the rest.
      try {
        Disposer.dispose(client);
      }
      catch (Throwable t) {
        LOG.error(t);
      }
    }
  }

  private @NotNull Stream<DatabaseSessionClient<?>> clientsStream() {
    return Arrays.stream(getSession().getClients());
  }
}
