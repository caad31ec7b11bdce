package com.intellij.database.run.session;

import com.intellij.database.DataBus;
import com.intellij.database.console.session.DatabaseSessionToolWindowHelper;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.run.audit.SessionLogger;
import com.intellij.execution.console.LanguageConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/**
 * The view of a session: its console in a run layout, shown as one tab of the sessions' tool window. The session's statements go
 * into the console's history through the view's auditor; closing the view ends the session once it is ready to die.
 */
public abstract class BaseSessionView<V extends BaseSessionView<V, S>, S extends Session> implements Disposable {
  private final Project myProject;
  private final LanguageConsoleView myConsoleView;
  private final DatabaseSessionToolWindowHelper myToolWindowHelper;
  private final S mySession;
  private final RunnerLayoutUi myUi;
  private Content myContent;

  protected BaseSessionView(@NotNull Project project,
                            @NotNull DataBus.Consuming messageBus,
                            @NotNull LanguageConsoleView consoleView,
                            @NotNull DatabaseSessionToolWindowHelper toolWindowHelper,
                            @NotNull S session) {
    myProject = project;
    myConsoleView = consoleView;
    myToolWindowHelper = toolWindowHelper;
    mySession = session;
    String title = consoleView.getTitle();
    // The view is the layout's parent disposable, so the layout goes away with the view.
    myUi = RunnerLayoutUi.Factory.getInstance(project).create(toolWindowHelper.getToolWindowId(), title, title, this);
    // createAuditor runs inside this constructor, before a subclass's own fields are set. An
    // override must not rely on them.
    messageBus.addAuditor(createAuditor());
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull S getSession() {
    return mySession;
  }

  public @NotNull LanguageConsoleView getConsoleView() {
    return myConsoleView;
  }

  public @NotNull RunnerLayoutUi getUi() {
    return myUi;
  }

  public @NotNull DatabaseSessionToolWindowHelper getToolWindowHelper() {
    return myToolWindowHelper;
  }

  /**
   * The view's tab: the run layout with the console built into it (on the first call).
   */
  public synchronized @NotNull Content getContent() {
    // Built once and guarded by the lock, so two callers never build the console twice.
    if (myContent == null) {
      // The console is built into the layout before the layout's component is wrapped as the tab.
      buildConsoleUi(false);
      myContent = ContentFactory.SERVICE.getInstance().createContent(myUi.getComponent(), myConsoleView.getTitle(), false);
    }
    return myContent;
  }

  /**
   * Shows the view's tab in the sessions' tool window (adding it there the first time), and the window when asked to.
   */
  public @NotNull Promise<Void> show(boolean activate, boolean requestFocus) {
    ToolWindow window = myToolWindowHelper.getToolWindow(myProject);
    // With no tool window, nothing is shown, but the promise still resolves.
    if (window == null) return Promises.resolvedPromise();
    Content content = getContent();
    ContentManager manager = retrieveContentManager(window);
    // A tab already in a manager is only selected, never added a second time.
    if (content.getManager() == null) manager.addContent(content);
    manager.setSelectedContent(content, requestFocus);
    if (activate) window.show(null);
    return Promises.resolvedPromise();
  }

  /**
   * Subclasses may place the tab in another manager of the window.
   */
  protected @NotNull ContentManager retrieveContentManager(ToolWindow window) {
    return window.getContentManager();
  }

  /**
   * Shows a statement the session ran in the console's output.
   */
  public void addRequestToHistory(@NotNull DataRequest.Context context) {
    String query = context.getQuery();
    // Null or empty queries leave no line in the console.
    if (StringUtil.isEmpty(query)) return;
    myConsoleView.print(query + "\n", ConsoleViewContentType.USER_INPUT);
  }

  protected abstract @NotNull SessionLogger createAuditor();

  protected abstract void buildConsoleUi(boolean focused);

  /**
   * Called when the console's input breaks a line.
   */
  protected void onLineBreak(@NotNull LanguageConsoleView console) {
  }

  /**
   * Whether closing the view may end its session.
   */
  protected boolean readyToDie() {
    return true;
  }

  protected void destroySession() {
    Disposer.dispose(mySession);
  }

  @Override
  public void dispose() {
    // When readyToDie is false, the session outlives the view and must be disposed by whoever
    // holds it.
    if (readyToDie()) destroySession();
  }
}
