/*
 * Provides the deployment servers settings page by wrapping a lazily built DeploymentServersEditor
 * and forwarding isModified, reset and apply to it. While the page's UI exists, it listens on the
 * application message bus for deployment config changes and resets the editor. After a successful
 * apply it also broadcasts that remote mappings changed. The static show opens the page in a
 * settings dialog and can then add a new server, select a server by name and switch its tab.
 * disposeUIResources drops the editor and the listener, so the next createComponent builds fresh
 * ones.
 */
package com.jetbrains.plugins.webDeployment.ui.config;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.remote.RemoteMappingsListener;
import com.jetbrains.plugins.webDeployment.DeploymentConfigChangeListener;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.PublishOptionsConfigurable;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeploymentConfigurable implements SearchableConfigurable, Configurable.Composite,
                                               Configurable.NoMargin, Configurable.NoScroll, Disposable {

  private static final Logger LOG = Logger.getInstance(DeploymentConfigurable.class);

  private final Project myProject;
  /**
   * Null before the first createComponent and again after disposeUIResources, so isModified, reset
   * and apply assume createComponent has run.
   */
  private DeploymentServersEditor myEditor;
  /**
   * Owns the message bus connection made in createComponent; disposing it ends the subscription.
   */
  private Disposable myUiDisposable;
  /**
   * Built once on first request and then returned as the same array.
   */
  private Configurable[] myChildren;

  public DeploymentConfigurable(@Nullable Project project) {
    myProject = project;
  }

  private void createEditor() {
    myEditor = new DeploymentServersEditor(DeploymentConfigurableTabProvider.EP_NAME.getExtensionList(), new UserDataHolderBase(), myProject);
  }

  @Override
  @Nls
  public String getDisplayName() {
    return WDBundle.message("deployment.configurable.name");
  }

  public static void show(final @Nullable WebServerConfig server,
                          final boolean newServer,
                          final @Nullable Project project,
                          final int tabIndex) {
    final DeploymentConfigurable configurable = new DeploymentConfigurable(project);
    // The Runnable runs after the dialog has built the page, which is why configurable.myEditor is
    // non-null inside it.
    ShowSettingsUtil.getInstance().editConfigurable(project, configurable, new Runnable() {
      @Override
      public void run() {
        if (newServer) {
          final SettingsDeployable settingsDeployable = SettingsDeployable.create(server, false);
          configurable.myEditor.onItemCreated(settingsDeployable, null);

          configurable.myEditor.getToolbar().dispatchEvent(new KeyEvent(configurable.myEditor.getToolbar(),
                                                                        KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                                                                        0, KeyEvent.VK_SPACE, ' '));
        }

        // Uses the given server's name; with no server, uses the project's default server or group
        // name. With neither a server nor a project the name is null and nothing gets selected.
        final String nameToSelect =
          (server == null)?(project == null ? null : PublishConfig.getInstance(project).getDefaultServerOrGroupName()):server.getName();
        if (nameToSelect != null) {
          configurable.myEditor.selectNamedItem(nameToSelect, true);

          Object selected = configurable.myEditor.getSelectedObject();
          // A tabIndex of -1 leaves the tab alone, and the tab is only set when the selection is a
          // single server rather than some other kind of item.
          if (tabIndex != -1 && selected instanceof SettingsDeployable) {
            final DeploymentConfigurableForm form = configurable.myEditor.getServerConfigurable((SettingsDeployable)selected);
            LOG.assertTrue(form != null);
            form.setSelectedTabIndex(tabIndex);
          }
        }
      }
    });
  }

  @NotNull
  public String getId() {
    return "web.server";
  }

  @Override
  public String getHelpTopic() {
    return "reference.settings.deployment";
  }

  @Override
  public JComponent createComponent() {
    if (myEditor == null) {
      // The connection is tied to a per-UI disposable, so disposeUIResources, which disposes it,
      // also ends the subscription.
      myUiDisposable = Disposer.newDisposable();
      // Application-wide topic, so a config change made anywhere while this page is open reloads
      // the editor through reset.
      ApplicationManager.getApplication().getMessageBus().connect(myUiDisposable).subscribe(WebDeploymentTopics.DEPLOYMENT_CONFIG,
                                                                                  new DeploymentConfigChangeListener() {

        @Override
        public void deploymentConfigChanged() {
          DeploymentConfigurable.this.reset();
        }
      });
      // Created only on the first call or after disposeUIResources, so repeated calls reuse one
      // editor and one subscription.
      createEditor();
    }
    return myEditor.createComponent();
  }

  @Override
  public boolean isModified() {
    return myEditor.isModified();
  }

  @Override
  public void reset() {
    myEditor.reset();
  }

  @Override
  public void apply() throws ConfigurationException {
    myEditor.apply();

    // Published only after the editor's apply returns; if it throws a ConfigurationException, no
    // event is sent.
    ApplicationManager.getApplication().getMessageBus().syncPublisher(RemoteMappingsListener.REMOTE_MAPPINGS_CHANGED)
      .mappingsChanged();
  }

  @Override
  public void disposeUIResources() {
    if (myEditor != null) {
      myEditor.disposeUIResources();
      myEditor = null;
    }
    if (myUiDisposable != null) {
      Disposer.dispose(myUiDisposable);
      myUiDisposable = null;
    }
    // The empty dispose means this only releases whatever Disposer has registered under this
    // object.
    Disposer.dispose(this);
  }

  @Override
  public void dispose() {
  }

  @Override
  @NotNull
  public Configurable[] getConfigurables() {
    if (myChildren == null) {
      // Without a project, the page has no child pages; with one, it has a single publish options
      // page.
      myChildren =
        (myProject != null) ? new Configurable[]{new PublishOptionsConfigurable(myProject)} : new Configurable[0];
    }
    return myChildren;
  }

  /**
   * Keeps only the entries whose key is the id of a server in some current group, e.g. elements
   * {a:1, b:2} with servers a and c in the groups gives {a:1}. Keys with a null value are dropped
   * as well.
   */
  public static <E> Map<String, E> filterExistingServers(final Map<String, E> elements, final List<? extends SettingsGroupedDeployable> currentGroups) {
    final Map<String, E> result = new HashMap<>();
    for (SettingsGroupedDeployable group : currentGroups) {
      for (SettingsDeployable server : group.getDeployables()) {
        final String id = server.getId();
        final E e = elements.get(id);
        if (e != null) {
          result.put(id, e);
        }
      }
    }
    return result;
  }
}
