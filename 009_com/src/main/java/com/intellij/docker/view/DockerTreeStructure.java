/*
 * Builds the Docker variant of the remote-servers tree, where each deployment node shows a tabbed
 * panel with a main "Log" tab, editor tabs for container or image settings, and tabs for other
 * logging handlers. A DeploymentContent is built lazily per deployment and cached in a factory
 * map, so tree nodes rebuilt for the same deployment share one panel. The panel fills its tabs
 * only after show() and a successful initContent(), and updateLogs() does nothing before that.
 * Each log tab stores its handler under a user-data key, and the tab-removal listener, selectLog
 * and the reuse lookups all read that key back.
 */
package com.intellij.docker.view;

import com.intellij.docker.DockerDeploymentStatus;
import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.runtimes.ComposeServiceRuntime;
import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.docker.runtimes.DockerDeploymentRuntime;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.impl.runtime.log.DeploymentLogManagerImpl;
import com.intellij.remoteServer.impl.runtime.log.LoggingHandlerBase;
import com.intellij.remoteServer.impl.runtime.log.LoggingHandlerImpl;
import com.intellij.remoteServer.impl.runtime.log.TerminalHandlerBase;
import com.intellij.remoteServer.impl.runtime.ui.RemoteServersViewContribution;
import com.intellij.remoteServer.impl.runtime.ui.tree.ServersTreeNodeSelector;
import com.intellij.remoteServer.impl.runtime.ui.tree.ServersTreeStructure;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.ServerConnection;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerAdapter;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.TabbedPaneContentUI;
import com.intellij.ui.content.impl.ContentManagerImpl;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ParameterizedRunnable;
import com.intellij.util.concurrency.EdtExecutorService;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.FactoryMap;
import com.intellij.util.ui.UIUtil;

import icons.DockerIcons;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerTreeStructure extends ServersTreeStructure {

    private static final Logger LOG = Logger.getInstance(DockerTreeStructure.class);
    /**
     * User-data key that ties a tab to the logging handler shown in it. The removal listener uses
     * it to close and dispose handlers, and the lookups use it to find tabs by handler or by name.
     */
    private static final Key<LoggingHandlerBase> ADDITIONAL_LOG_KEY = Key.create("ADDITIONAL_LOG");
    /**
     * The FactoryMap builds a DeploymentContent the first time get is called for a deployment and
     * returns that same instance afterwards, while containsKey reports only the entries already
     * built.
     */
    private final Map<Deployment, DeploymentContent> myDeployment2Content;

    public DockerTreeStructure(@NotNull Project project,
                               @NotNull RemoteServersViewContribution contribution,
                               @NotNull ServersTreeNodeSelector nodeSelector) {
        super(project, contribution, nodeSelector);
        // The project and node selector are read when an entry is first built, not when the
        // constructor runs.
        myDeployment2Content = FactoryMap.create(deployment -> new DeploymentContent(doGetProject(), deployment, getNodeSelector()));
    }

    @Override
    protected AbstractTreeNode createDeploymentNode(ServerConnection<?> connection,
                                                    RemoteServerNode serverNode,
                                                    Deployment deployment) {
        // Only content that already exists is refreshed here; calling get without this check would
        // build a content for every deployment node as the tree is created.
        if (myDeployment2Content.containsKey(deployment)) {
            DeploymentContent content = myDeployment2Content.get(deployment);
            content.initContent();
            content.updateLogs();
        }
        // The node gets the map's get as its content producer, so a node rebuilt for the same
        // deployment returns the cached content instead of a new panel.
        return new DockerDeploymentNode(doGetProject(), connection, serverNode, deployment,
                this::createDeploymentNode,
                myDeployment2Content::get);
    }

    @FunctionalInterface
    interface DeploymentContentProducer {
        DeploymentContent createDeploymentContent(@NotNull Deployment deployment);
    }


    /**
     * Per-deployment tab manager. The constructor adds an optional deploy-log tab; show() allows
     * initialisation; initContent() builds container or image tabs once; updateLogs() keeps
     * handler tabs in step with the log manager.
     */
    static class DeploymentContent {

        private static final String TOOLBAR_PLACE = "DockerDeploymentContentLogConsole#Toolbar";

        private final Project myProject;
        private final ContentManager myManager;
        private final Deployment myDeployment;
        private final ServersTreeNodeSelector myNodeSelector;
        /**
         * Set once by show(); until then initContent() returns without building anything.
         */
        private boolean myShown = false;
        /**
         * True once the tabs are built. The editor save callback resets it to false, so the next
         * initContent() rebuilds the tabs from the saved settings.
         */
        private boolean myContentInitialized = false;

        /**
         * The tab fields stay null until they are created, and removeOldContent skips null, so the
         * first initialisation has nothing to remove.
         */
        private JPanel myLogPanel;
        private JComponent myLogToolbar;
        private Content myLogContent;
        private Content myContainerPropsContent;
        private Content myImagePropsContent;
        private Content myEnvVarsContent;
        private Content myPortBindingContent;
        private Content myVolumeBindingContent;

        DeploymentContent(@NotNull Project project,
                          @NotNull Deployment deployment,
                          @NotNull ServersTreeNodeSelector nodeSelector) {
            myProject = project;
            myDeployment = deployment;
            myNodeSelector = nodeSelector;
            if (LOG.isTraceEnabled()) {
                LOG.trace(this + ":<init>, project: " + project);
            }

            final ContentFactory contentFactory = ContentFactory.SERVICE.getInstance();

            TabbedPaneContentUI contentUI = new TabbedPaneContentUI(SwingConstants.TOP);
            // canCloseAllContents returns false, so this manager reports that its tabs may not all
            // be closed at once.
            myManager = new ContentManagerImpl(contentUI, true, myProject) {
                @Override
                public boolean canCloseAllContents() {
                    return false;
                }
            };
            // The cast assumes the deployment's log manager is a DeploymentLogManagerImpl. The
            // listener is added before any tab, so every later tab removal goes through it.
            DeploymentLogManagerImpl logManager = (DeploymentLogManagerImpl)deployment.getOrCreateLogManager(myProject);
            myManager.addContentManagerListener(new DockerTabContentListener(logManager));
            // The deploy-log tab is added only when the main handler is visible. It is not
            // closeable and carries no handler key, so the removal listener leaves it alone.
            if (logManager.isMainHandlerVisible()) {
                final Content content = contentFactory.createContent(logManager.getMainLoggingHandler().getConsole().getComponent(),
                        "Deploy log",
                        true);
                content.setCloseable(false);
                myManager.addContent(content);
            }
        }

        @Override
        public String toString() {
            // The identity hash tells apart trace lines from different instances built for the
            // same deployment.
            return getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this)) + ": " + myDeployment;
        }

        private ContentManager getManager() {
            return myManager;
        }

        private DockerApplicationRuntime getRuntime() {
            // May return null; initContent and updateLogs check for that before using it.
            return (DockerApplicationRuntime)myDeployment.getRuntime();
        }

        /**
         * Idempotent: only the first call sets the flag and triggers initContent.
         */
        private void show() {
            if (myShown) {
                return;
            }
            myShown = true;
            initContent();
        }

        /**
         * Returns early while unshown or already done. When the runtime is null or has neither a
         * container id nor an image id, the flag stays false, so a later call from
         * createDeploymentNode or getContent tries again. A container id takes priority over an
         * image id.
         */
        void initContent() {
            if (myContentInitialized || !myShown)
                return;
            final DockerApplicationRuntime applicationRuntime = getRuntime();
            if (applicationRuntime == null)
                return;
            if (applicationRuntime.getContainerId() != null) {
                doInitContainerContent();
                myContentInitialized = true;
            }
            else if (applicationRuntime.getImageId() != null) {
                doInitImageContent();
                myContentInitialized = true;
            }
        }

        /**
         * Uses a BorderLayout panel so the handler component sits in CENTER and the toolbar in
         * EAST. It creates a new Log tab and selects it, so useForLogContent later finds the panel
         * empty.
         */
        private void initLogPanel() {
            this.myLogPanel = new JPanel();

            myLogPanel.setLayout(new BorderLayout());
            myLogContent = myManager.getFactory().createContent(myLogPanel, "Log", true);
            myLogContent.setCloseable(false);
            myManager.addContent(myLogContent);
            myManager.setSelectedContent(myLogContent, true);
        }

        private void doInitContainerContent() {
            // Removes the previous tabs first so that a rebuild after a save does not duplicate
            // them.
            removeOldContent(myLogContent);
            removeOldContent(myEnvVarsContent);
            removeOldContent(myPortBindingContent);
            removeOldContent(myVolumeBindingContent);
            removeOldContent(myContainerPropsContent);

            initLogPanel();

            final DockerApplicationRuntime applicationRuntime = getRuntime();

            // Asks the runtime to show the container log, with a no-op completion callback.
            applicationRuntime.showLog(myProject, EmptyRunnable.getInstance());

            // The inspect result arrives asynchronously. Tab creation runs on the EDT through
            // EdtExecutorService because it touches Swing. The tabs are added after Log in this
            // order: properties, environment variables, ports, volumes. Failures go to the
            // runtime's reportError.
            applicationRuntime.promiseInspect().thenAcceptAsync(config -> {
                myContainerPropsContent = new EditorContentCreator() {
                    @Override
                    protected DockerRuntimeEditorBase createEditor(ParameterizedRunnable<DockerAgentContainerConfig> callback) {
                        return new DockerPropertiesRuntimeEditor(config, applicationRuntime, callback);
                    }
                }.createContent();
                myEnvVarsContent = new EditorContentCreator() {
                    @Override
                    protected DockerTableRuntimeEditor createEditor(ParameterizedRunnable<DockerAgentContainerConfig> callback) {
                        return new DockerEnvVarsRuntimeEditor(config, callback);
                    }
                }.createContent();
                myPortBindingContent = new EditorContentCreator() {
                    @Override
                    protected DockerTableRuntimeEditor createEditor(ParameterizedRunnable<DockerAgentContainerConfig> callback) {
                        return new DockerPortBindingRuntimeEditor<>(config, callback);
                    }
                }.createContent();
                myVolumeBindingContent = new EditorContentCreator() {
                    @Override
                    protected DockerTableRuntimeEditor createEditor(ParameterizedRunnable<DockerAgentContainerConfig> callback) {
                        return new DockerVolumeBindingsRuntimeEditor<>(
                                config,
                                callback,
                                myDeployment.getConnection().getServer());
                    }
                }.createContent();
            }, EdtExecutorService.getInstance()).exceptionally(applicationRuntime::reportError);
        }

        /**
         * Template for editor tabs. A subclass supplies the editor, and createContent adds it as a
         * non-closeable tab and returns it, so the caller can keep the reference and remove the
         * tab on the next rebuild.
         */
        private abstract class EditorContentCreator {

            public Content createContent() {
                // The callback passed to the editor sends the edited config to updateContainer,
                // and the completion runnable runs after the update.
                DockerRuntimeEditorBase editor = createEditor(
                        config -> getRuntime().updateContainer(
                                config,
                                () -> {
                                    myContentInitialized = false; // Allow for new content to be loaded with the newly saved settings.

                                    // Bring the 'Log' console back to front once the container is updated.
                                    selectContainerLog();
                                }));
                final Content result = myManager.getFactory().createContent(editor.getMainPanel(), editor.getName(), true);
                result.setCloseable(false);
                myManager.addContent(result);
                return result;
            }

            protected abstract DockerRuntimeEditorBase createEditor(ParameterizedRunnable<DockerAgentContainerConfig> callback);
        }

        /**
         * Does nothing for null. Otherwise it removes the tab with the dispose flag set. The
         * removal fires DockerTabContentListener; these tabs are not closeable, so their handlers
         * stay registered, although a terminal handler would still be closed.
         */
        private void removeOldContent(Content content) {
            if (content != null) {
                myManager.removeFromSelection(content);
                myManager.removeContent(content, true);
            }
        }

        /**
         * After an update the container id may belong to a different deployment entry.
         * computeDeployments refreshes the list, and then on the EDT the first deployment whose
         * runtime has the same container id gets its "Log" node selected. Nothing is selected if
         * none matches.
         */
        private void selectContainerLog() {
            ServerConnection<?> connection = myDeployment.getConnection();
            connection.computeDeployments(() -> UIUtil.invokeLaterIfNeeded(() -> {
                String newContainerId = getRuntime().getContainerId();
                ServerConnection<?> currentConnection = myDeployment.getConnection();
                for (Deployment newDeployment : currentConnection.getDeployments()) {
                    DockerApplicationRuntime newDeploymentRuntime = (DockerApplicationRuntime)newDeployment.getRuntime();
                    if (newDeploymentRuntime != null && StringUtil.equals(newDeploymentRuntime.getContainerId(), newContainerId)) {
                        myNodeSelector.select(currentConnection, newDeployment.getName(), "Log");
                        break;
                    }
                }
            }));
        }

        /**
         * Image-only deployments get a single properties tab. The editor receives a null config
         * and a null callback, so the save callback built by createContent is not passed on.
         */
        private void doInitImageContent() {
            removeOldContent(myImagePropsContent);

            this.myImagePropsContent = new EditorContentCreator() {
                @Override
                protected DockerRuntimeEditorBase createEditor(ParameterizedRunnable<DockerAgentContainerConfig> callback) {
                    return new DockerPropertiesRuntimeEditor(null, getRuntime(), null);
                }
            }.createContent();
        }

        /**
         * Splits the live additional handlers into those named "Log" and all others. For the Log
         * tab it takes the last open "Log" handler, or the last closed one if none is open. For
         * example, [A closed, B open, C open] picks C, and [A closed, D closed] picks D. Every
         * other handler then gets a tab.
         */
        void updateLogs() {
            if (!myContentInitialized)
                return;

            // The connection returns null here once the log manager has been disposed, and the
            // method stops in that case.
            final DeploymentLogManagerImpl logManager = (DeploymentLogManagerImpl)myDeployment.getConnection()
                    .getLogManager(myProject, myDeployment);

            if (logManager == null) {
                if (LOG.isTraceEnabled()) {
                    LOG.trace(this + ": log manager is already disposed");
                }
                return;
            }

            Map<Boolean, List<LoggingHandlerBase>> logsAndTheRest = logManager.getAdditionalLoggingHandlers()
                    .stream()
                    .filter(it -> !Disposer.isDisposed(it))
                    .collect(Collectors.partitioningBy(it -> "Log".equals(it.getPresentableName())));

            final List<LoggingHandlerBase> logs = Optional.ofNullable(logsAndTheRest.get(true)).orElse(Collections.emptyList());
            final List<LoggingHandlerBase> theRest = Optional.ofNullable(logsAndTheRest.get(false)).orElse(Collections.emptyList());

            LoggingHandlerBase theOneLogToShow = null;
            List<LoggingHandlerBase> openLogs = ContainerUtil.filter(logs, it -> !it.isClosed());
            if (!openLogs.isEmpty()) {
                if (openLogs.size() > 1 && LOG.isTraceEnabled()) {
                    LOG.trace(this + ": multiple OPEN log handlers found: " + openLogs);
                }
                theOneLogToShow = ContainerUtil.getLastItem(openLogs);
            }
            else {
                final List<LoggingHandlerBase> closedLogs = ContainerUtil.filter(logs, it -> it.isClosed());
                theOneLogToShow = ContainerUtil.getLastItem(closedLogs);
            }
            if (theOneLogToShow != null) {
                useForLogContent(theOneLogToShow);
            }

            // A new log is requested only when no open "Log" handler exists while the deployment
            // is DEPLOYED, so a closed stream for a live container gets replaced.
            if (openLogs.isEmpty() && getRuntime() != null  && myDeployment.getStatus() == DeploymentStatus.DEPLOYED) {
                if (LOG.isTraceEnabled()) {
                    LOG.trace(this +
                            ": Requiesting new pipe, container is deployed but no open logs: " +
                            "Deployment status: " + myDeployment.getStatus() +
                            ", runtime status: " + getRuntime().getStatus());
                }
                getRuntime().showLog(myProject, EmptyRunnable.getInstance());
            }

            // Now handle all other logs
            for (LoggingHandlerBase nextHandler : theRest) {
                // A handler that already has a tab is skipped, so repeated calls do not add
                // duplicate tabs.
                final Content existing = findExistingContent(nextHandler);
                if (existing != null) {
                    continue;
                }

                final JComponent handlerUI = nextHandler.getComponent();
                // Reusing a tab swaps in the new component and overwrites the key, so the old
                // closed handler is no longer tied to that tab.
                final Content reusable = findReusableContent(nextHandler);
                if (reusable != null) {
                    reusable.setComponent(handlerUI);
                    attachToContent(reusable, nextHandler);
                }
                else {
                    final Content content = myManager.getFactory().createContent(handlerUI, nextHandler.getPresentableName(), true);
                    attachToContent(content, nextHandler);
                    myManager.addContent(content);
                }
            }
        }


        /**
         * When a tab is removed, it closes a terminal handler if the tab holds one. For closeable
         * tabs it also unregisters the handler from the log manager by name and disposes it.
         * Non-closeable tabs such as Log and the editors keep their handler registered.
         */
        private static class DockerTabContentListener extends ContentManagerAdapter {

            private final DeploymentLogManager myLogManager;

            DockerTabContentListener(@NotNull DeploymentLogManager logManager) {
                myLogManager = logManager;
            }

            @Override
            public void contentRemoved(@NotNull ContentManagerEvent event) {
                final Content content = event.getContent();
                final LoggingHandlerBase additionalLog = content.getUserData(DockerTreeStructure.ADDITIONAL_LOG_KEY);

                final TerminalHandlerBase terminalHandler = ObjectUtils.tryCast(additionalLog, TerminalHandlerBase.class);
                if (terminalHandler != null) {
                    terminalHandler.close();
                }
                if (additionalLog != null && content.isCloseable()) {
                    myLogManager.removeAdditionalLog(additionalLog.getPresentableName());
                    com.intellij.openapi.util.Disposer.dispose(additionalLog);
                }
            }
        }

        /**
         * Points the tab's focus at the handler's preferred component and records the handler
         * under the shared key, which the lookups and the listener depend on.
         */
        private static void attachToContent(@NotNull Content content,
                                            @NotNull LoggingHandlerBase loggingHandler) {
            content.setPreferredFocusedComponent(loggingHandler::getPreferredFocusableComponent);
            content.putUserData(DockerTreeStructure.ADDITIONAL_LOG_KEY, loggingHandler);
        }

        /**
         * Only handlers named "Log" or "Attached console" may take over a closed tab; a null name
         * never does. Because updateLogs separates out "Log" handlers first, the name that can
         * match on that path is "Attached console".
         */
        private static boolean shouldReuseClosedContent(@NotNull LoggingHandlerBase handler) {
            final String key = handler.getPresentableName();
            if (key == null) return false;
            switch (key) {
                case "Log":
                case "Attached console":
                    return true;
            }
            return false;
        }

        /**
         * The first call after initLogPanel finds the panel empty and only adds the handler. Later
         * calls swap the old handler's component for the new one, and passing the same handler
         * returns before the toolbar is rebuilt. Replacing an open handler with a closed one is
         * logged as a warning.
         */
        private void useForLogContent(@NotNull LoggingHandlerBase loggingHandler) {
            assert !Disposer.isDisposed(loggingHandler);

            if (myLogPanel.getComponentCount() == 0) {
                if (LOG.isTraceEnabled()) {
                    LOG.trace(this + ": useForLogContent [INITIAL]: " + loggingHandler);
                }
                myLogPanel.add(loggingHandler.getComponent(), BorderLayout.CENTER);
                attachToContent(myLogContent, loggingHandler);
            }
            else {
                final LoggingHandlerBase oldHandler = myLogContent.getUserData(DockerTreeStructure.ADDITIONAL_LOG_KEY);
                // A non-empty panel means an earlier call attached a handler to the Log tab, so
                // the key is expected to be set.
                assert oldHandler != null;
                if (oldHandler == loggingHandler)
                    return;
                if (!oldHandler.isClosed() && loggingHandler.isClosed()) {
                    LOG.warn(this + ": useForLogContent: replace OPEN " + oldHandler + ", with CLOSED: " + loggingHandler);
                }
                else if (LOG.isTraceEnabled()) {
                    LOG.trace(this + ": useForLogContent: replace " + oldHandler + ", with " + loggingHandler);
                }
                myLogPanel.remove(oldHandler.getComponent());
                attachToContent(myLogContent, loggingHandler);
                myLogPanel.add(loggingHandler.getComponent(), BorderLayout.CENTER);
            }

            replaceLogToolbar(loggingHandler);
            myLogPanel.revalidate();
        }

        /**
         * Only a LoggingHandlerImpl console supplies actions; any other handler gets an empty
         * toolbar.
         */
        @NotNull
        private static AnAction[] getToolbarActions(LoggingHandlerBase loggingHandler) {
            AnAction[] actions = loggingHandler instanceof LoggingHandlerImpl
                    ? ((LoggingHandlerImpl)loggingHandler).getConsole().createConsoleActions()
                    : AnAction.EMPTY_ARRAY;
            return actions;
        }

        /**
         * The old toolbar is removed before the new one is added to EAST, otherwise toolbars would
         * pile up in the panel. The third createActionToolbar argument is false, which makes the
         * toolbar vertical. The same actions are also set on the tab itself.
         */
        private void replaceLogToolbar(@NotNull LoggingHandlerBase loggingHandler) {
            if (myLogToolbar != null) {
                myLogPanel.remove(myLogToolbar);
                myLogToolbar = null;
            }

            AnAction[] toolbarActions = getToolbarActions(loggingHandler);

            DefaultActionGroup actions = new DefaultActionGroup();
            for (AnAction next : toolbarActions) {
                actions.add(next);
            }
            myLogContent.setActions(actions, TOOLBAR_PLACE, loggingHandler.getComponent());

            ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar(TOOLBAR_PLACE, actions, false);
            toolbar.setTargetComponent(loggingHandler.getComponent());

            myLogToolbar = toolbar.getComponent();
            myLogPanel.add(myLogToolbar, BorderLayout.EAST);
        }

        @Nullable
        private Content findExistingContent(@NotNull LoggingHandlerBase handler) {
            for (Content next : myManager.getContents()) {
                final LoggingHandlerBase nextHandler = next.getUserData(DockerTreeStructure.ADDITIONAL_LOG_KEY);
                if (nextHandler == handler) {
                    return next;
                }
            }
            return null;
        }

        @Nullable
        private Content findReusableContent(@NotNull LoggingHandlerBase handler) {
            if (!shouldReuseClosedContent(handler)) {
                return null;
            }

            final String keyToFind = handler.getPresentableName();
            if (keyToFind == null) return null;
            for (Content next : myManager.getContents()) {
                final LoggingHandlerBase nextHandler = next.getUserData(DockerTreeStructure.ADDITIONAL_LOG_KEY);
                if (nextHandler != null && nextHandler.isClosed() && keyToFind.equals(nextHandler.getPresentableName())) {
                    return next;
                }
            }
            return null;
        }
    }


  /**
   * Tree node whose component is the deployment's shared tabbed panel, fetched lazily through the
   * content producer.
   */
  public static class DockerDeploymentNode extends DeploymentNodeImpl {
    private final DeploymentContentProducer myContentProducer;
    private DeploymentContent myContent;

    public DockerDeploymentNode(Project project,
                                @NotNull ServerConnection<?> connection,
                                @NotNull RemoteServerNode serverNode,
                                @NotNull Deployment value,
                                @NotNull DeploymentNodeProducer nodeProducer,
                                @NotNull DeploymentContentProducer contentProducer) {
      super(project, connection, serverNode, value, nodeProducer);
      myContentProducer = contentProducer;
    }

    @Override
    @Nullable
    public JComponent getComponent() {
      DeploymentContent content = getContent();
      content.show();
      return content.getManager().getComponent();
    }

    /**
     * Caches the content in the node. The producer is the structure map's get, so a new node for
     * the same deployment receives the existing, possibly already shown, content.
     */
    private DeploymentContent getContent() {
      if (myContent == null) {
        myContent = myContentProducer.createDeploymentContent(getDeployment());
          myContent.initContent();
          myContent.updateLogs();
      }
      return myContent;
    }

    @Override
    @NotNull
    public Collection<? extends AbstractTreeNode> getChildren() {
      List<AbstractTreeNode> result = new ArrayList<>();
      collectDeploymentChildren(result);
      return result.stream()
              .filter(DockerTreeFilter.getInstance()::acceptNode)
              .filter(node -> !isUndeployedDockerNode(node))
              .collect(Collectors.toList());
    }

    /**
     * True only for a DockerDeploymentNode whose deployment matches DELETED and whose runtime is a
     * DockerDeploymentRuntime. Null input or any other node gives false.
     */
    private static boolean isUndeployedDockerNode(@Nullable AbstractTreeNode node) {
        Deployment deployment = Optional.ofNullable(node)
                .map(o -> ObjectUtils.tryCast(o, DockerDeploymentNode.class))
                .map(DeploymentNodeImpl::getDeployment)
                .orElse(null);
        return deployment != null && DockerDeploymentStatus.DELETED.matches(deployment)
                && deployment.getRuntime() instanceof DockerDeploymentRuntime;
    }

    /**
     * Scans tabs from last to first, so the most recently added tab with that name is selected; if
     * none matches, nothing changes. Calling it builds the content if it does not exist yet. The
     * Log tab can match "Log" once a handler is attached to it.
     */
    public void selectLog(String logName) {
      ContentManager contentManager = getContent().getManager();
      Content[] allContents = contentManager.getContents();
      for (int i = allContents.length - 1; i >= 0; i--) {
        Content content = allContents[i];
        LoggingHandlerBase additionalLog = content.getUserData(ADDITIONAL_LOG_KEY);
        if (additionalLog != null && StringUtil.equals(additionalLog.getPresentableName(), logName)) {
          contentManager.setSelectedContent(content, true);
          return;
        }
      }
    }

    /**
     * A deployed node shows the image icon when the runtime status equals the IMAGE status, and
     * the running-container icon otherwise. Other statuses keep the icon set by super. A Compose
     * service runtime replaces the text with its service name.
     */
    @Override
    protected void update(@NotNull PresentationData presentation) {
      super.update(presentation);
      Deployment deployment = getDeployment();
      DockerApplicationRuntime runtime = (DockerApplicationRuntime)deployment.getRuntime();
      if (deployment.getStatus() == DeploymentStatus.DEPLOYED) {
          final Icon icon = runtime != null && runtime.getStatus() == DockerDeploymentStatus.IMAGE.getStatus()
                  ? DockerIcons.SingleImage
                  : DockerIcons.SingleRunningContainer;
        presentation.setIcon(icon);
      }
      ComposeServiceRuntime serviceRuntime = ObjectUtils.tryCast(runtime, ComposeServiceRuntime.class);
      if (serviceRuntime != null) {
        presentation.setPresentableText(serviceRuntime.getServiceName());
      }
    }
  }
}
