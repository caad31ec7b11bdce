/*
 * Feeds open database sessions into the IDE Services view: each VisibleDatabaseSession becomes a
 * node grouped under its target LocalDataSource. The node and group descriptors supply the label,
 * icon, embedded console component, toolbar actions and data context that the view shows. A
 * registry flag read once at class load gates whether any sessions are listed, and each node's
 * state is simply whether its session is busy.
 */
package com.intellij.database.console;

import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.console.session.VisibleDatabaseSession;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.execution.services.ServiceViewContributor;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.layout.impl.RunnerLayoutUiImpl;
import com.intellij.ide.DataManager;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.ui.content.Content;
import com.intellij.util.containers.ContainerUtil;

import icons.DatabaseIcons;

import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class DatabaseServiceViewContributor implements ServiceViewContributor<VisibleDatabaseSession, LocalDataSource, Object> {
  /**
   * Read once during class initialization, so later changes to the registry value are not seen by
   * this class.
   */
  private static final boolean ENABLED = Registry.is("ide.service.view");

  @NotNull
  @Override
  public List<VisibleDatabaseSession> getNodes(@NotNull Project project) {
    // When disabled the list is empty, so no nodes and therefore no groups appear.
    return isEnabled() ? DatabaseSessionManager.getSessions(project) : ContainerUtil.emptyList();
  }

  @NotNull
  @Override
  public Object getState(@NotNull VisibleDatabaseSession session) {
    // The state is a boxed Boolean, true while the session is not idle.
    return !session.isIdle();
  }

  @Override
  public List<LocalDataSource> getGroups(@NotNull VisibleDatabaseSession session) {
    // Each session belongs to exactly one group, its target data source.
    return Collections.singletonList(session.getTarget());
  }

  @NotNull
  @Override
  public ViewDescriptor getGroupDescriptor(@NotNull LocalDataSource o) {
    return new MyGroupViewDescriptor(o);
  }

  @NotNull
  @Override
  public ViewDescriptor getNodeDescriptor(@NotNull VisibleDatabaseSession node) {
    return new MyViewDescriptor(node);
  }

  @NotNull
  @Override
  public ViewDescriptor getStateDescriptor(@NotNull Object o) {
    // State descriptors are not provided; any call here throws.
    throw new UnsupportedOperationException();
  }

  public static boolean isEnabled() {
    return ENABLED;
  }

  private static class MyViewDescriptor implements ViewDescriptor {
    private final VisibleDatabaseSession mySession;


    MyViewDescriptor(@NotNull VisibleDatabaseSession session) {
      mySession = session;
    }

    @Override
    public JComponent getContentComponent() {
      // On a RunnerLayoutUiImpl the layout's left toolbar is hidden and the content toolbar is not
      // placed before the content, while getToolbarActions adds the layout's actions to the view
      // toolbar instead.
      RunnerLayoutUi ui = mySession.getView().getUi();
      if (ui instanceof RunnerLayoutUiImpl) {
        ((RunnerLayoutUiImpl)ui).setLeftToolbarVisible(false);
        ((RunnerLayoutUiImpl)ui).setContentToolbarBefore(false);
      }
      return mySession.getView().getContent().getComponent();
    }

    @Override
    public ActionGroup getToolbarActions() {
      DefaultActionGroup group = new DefaultActionGroup();
      // Toolbar order: transaction settings popup, the common console group, then the layout's own
      // actions.
      group.add(new MyTxSettingsAction());
      group.add(ActionManager.getInstance().getAction("Console.Jdbc.Common"));
      RunnerLayoutUi ui = mySession.getView().getUi();
      // For other RunnerLayoutUi implementations only the first two entries are added.
      if (ui instanceof RunnerLayoutUiImpl) {
        List<AnAction> actions = ((RunnerLayoutUiImpl)ui).getActions();
        for (AnAction action : actions) {
          group.add(action);
        }
      }
      return group;
    }

    /**
     * Popup group that mirrors the transaction settings action: update and actionPerformed go to
     * that action, and the group shows the SubmitDB icon.
     */
    private static class MyTxSettingsAction extends DefaultActionGroup {
      private final AnAction myDelegate;

      MyTxSettingsAction() {
        setPopup(true);
        myDelegate = ActionManager.getInstance().getAction("Console.Transaction.TxSettings");
        getTemplatePresentation().setIcon(DatabaseIcons.SubmitDB);
      }

      @Override
      public void update(@NotNull AnActionEvent e) {
        myDelegate.update(e);
      }

      @Override
      public boolean canBePerformed(@NotNull DataContext context) {
        // Returning true lets the popup group itself be performed when clicked, reaching
        // actionPerformed, instead of only opening its popup.
        return true;
      }

      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        myDelegate.actionPerformed(e);
      }
    }

    @Override
    public ItemPresentation getPresentation() {
      PresentationData pData = new PresentationData();
      pData.setPresentableText(mySession.getDisplayName());
      pData.setIcon(mySession.getTarget().getIcon());
      return pData;
    }

    @Override
    public DataProvider getDataProvider() {
      Content content = mySession.getView().getContent();
      // A session whose view has no content yields no data provider.
      if (content == null) return null;
      DataContext context = DataManager.getInstance().getDataContext(content.getComponent());
      // The data context is taken from the content component once here, and every later lookup
      // goes through that context.
      return context::getData;
    }
  }

  private static class MyGroupViewDescriptor implements ViewDescriptor {
    private final LocalDataSource myDataSource;

    MyGroupViewDescriptor(@NotNull LocalDataSource dataSource) {
      myDataSource = dataSource;
    }

    @Override
    public JComponent getContentComponent() {
      // Data source groups show no content component of their own.
      return null;
    }

    @Override
    public ActionGroup getToolbarActions() {
      // Group toolbar offers the data source properties, closing its connection and opening a
      // console, looked up by action id from ActionManager.
      DefaultActionGroup group = new DefaultActionGroup();
      ActionManager manager = ActionManager.getInstance();
      group.add(manager.getAction("DatabaseView.PropertiesAction"));
      group.add(manager.getAction("DatabaseView.CloseConnectionAction"));
      group.add(manager.getAction("Jdbc.OpenConsole.Any"));
      return group;
    }

    @Override
    public ItemPresentation getPresentation() {
      PresentationData data = new PresentationData();
      data.setIcon(myDataSource.getIcon());
      data.setPresentableText(myDataSource.getName());
      return data;
    }

    @Override
    public DataProvider getDataProvider() {
      // Groups provide no data context.
      return null;
    }
  }
}
