/*
 * Decides whether a load action is offered and which server or server group it targets, then runs
 * it once per qualifying server. The update and actionPerformed methods resolve the same candidate
 * wraps from the event, taking VCS changes first, then selected local files, then selected remote
 * items. Results for changes and files are memoized in DeploymentCache, keyed by config, chooser
 * mode and input. The wrap-level execute filters each server in the chosen wrap before handing it,
 * as a Deployable, to the subclass's per-server execute; subclasses also supply the texts and may
 * switch on server choosing or off VCS handling.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ChangeList;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.DeploymentCache;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerGroupingWrap;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LoadFilesAction extends DumbAwareAction {
    private static final Logger LOG = Logger.getInstance(LoadFilesAction.class);

    @Override
    public void update(@NotNull AnActionEvent e) {
        // Data from the server tree means the action was invoked on a server node, so the text
        // becomes the "load here" message.
        final boolean loadHereOnly = WebDeploymentDataKeys.SERVER_TREE.getData(e.getDataContext()) != null;
        Collection<WebServerGroupingWrap> wraps = getExtraWraps(e, loadHereOnly, isChooseServer(), isHandleVcsChanges());
        // Only fixed-target actions are relabelled; a chooser action keeps its static text.
        if (!isChooseServer()) {
            if (loadHereOnly) {
                e.getPresentation().setText(getLoadHereMessage());
            } else if (!wraps.isEmpty()) {
                // Without a chooser, findWraps considers only the default server or group, so the
                // first wrap is the only one.
                e.getPresentation().setText(getLoadToServerMessage(wraps.iterator().next()));
            }
        }
        // In popups an empty result hides the action; elsewhere it stays visible but disabled.
        if (ActionPlaces.isPopupPlace(e.getPlace())) {
            e.getPresentation().setVisible(!wraps.isEmpty());
        } else {
            e.getPresentation().setEnabled(!wraps.isEmpty());
        }
    }

    @Nls
    @NotNull
    protected abstract String getLoadHereMessage();
    @Nls
    @NotNull
    protected abstract String getLoadToServerMessage(WebServerGroupingWrap wrap);

    @Nls
    @NotNull
    protected abstract String getServerChooserTitle();

    /**
     * Chooser variants are never offered from the server tree. In a popup they are also suppressed
     * when the single candidate is a lone server equal to the project default, since the chooser
     * would then offer nothing but the default.
     */
    @NotNull
    static Collection<WebServerGroupingWrap> getExtraWraps(AnActionEvent e, boolean loadHereOnly, boolean chooseServer, boolean handleVcsChanges) {
        Collection<WebServerGroupingWrap> wraps;
        if (chooseServer && loadHereOnly) {
            wraps = Collections.emptyList();
        } else {
            wraps = isEnabled(e, chooseServer, handleVcsChanges);
            if (chooseServer && wraps.size() == 1 && ActionPlaces.isPopupPlace(e.getPlace()) && wraps.iterator().next().isSingleServer()) {
                Project project = e.getProject();
                // Because && binds tighter than ||, this reads as: no project, or a default name
                // exists and equals the candidate's name.
                if (project == null || PublishConfig.getInstance(project).getDefaultServerOrGroupName() != null && StringUtil.equals(wraps.iterator().next().getName(), PublishConfig.getInstance(project).getDefaultServerOrGroupName())) {
                    wraps = Collections.emptyList();
                }
            }
        }
        return wraps;
    }

    protected boolean isChooseServer() {
        return false;
    }

    protected boolean isHandleVcsChanges() {
        return true;
    }

    /**
     * The first non-null source decides the result; later sources are not consulted even if it
     * yields nothing. For example, a non-null changes array that maps to no server returns an
     * empty list without checking the selected files.
     */
    @NotNull
    private static Collection<WebServerGroupingWrap> isEnabled(AnActionEvent e, boolean chooseServer, boolean handleVcsChanged) {
        // Events from this popup place never enable the action.
        if ("RemoteHostDialogPopup".equals(e.getPlace())) {
            return Collections.emptyList();
        }
        final Project project = e.getProject();
        if (project == null || project.isDisposed() || project.isDefault()) return Collections.emptyList();

        final PublishConfig publishConfig = PublishConfig.getInstance(project);

        if (handleVcsChanged) {
            final Change[] changes = VcsDataKeys.CHANGES.getData(e.getDataContext());
            if (changes != null) {
                return findSuitableWraps(project, publishConfig, changes, chooseServer);
            }
        }

        final VirtualFile[] files = PublishActionUtil.getVirtualFiles(e);
        if (files != null) {
            return findSuitableWraps(project, publishConfig, files, chooseServer);
        }

        // Remote items need a DEPLOYABLE in the context; a non-null validateFastInternal result is
        // a validation message and disables the action.
        final FileObject[] nodes = WebDeploymentDataKeys.REMOTE_ITEMS.getData(e.getDataContext());
        if (nodes != null) {
            final Deployable server = WebDeploymentDataKeys.DEPLOYABLE.getData(e.getDataContext());
            LOG.assertTrue(server != null);
            if (server.validateFastInternal() != null) return Collections.emptyList();
            for (FileObject file : nodes) {
                // A remote node qualifies if it maps to a local path itself or has child mappings
                // below it; the first qualifying node returns the deployable's own config as the
                // only wrap.
                if (publishConfig.getNearestMappingDeploy2Local(file, false, server).getFirst() != null ||
                        !publishConfig.getChildMappingsDeploy2Local(file, server).getFirst().isEmpty()) {
                    return Collections.singletonList(WebServerGroupingWrap.wrap(server.computeWebServerConfig()));
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * Candidates are every grouped server when choosing, otherwise just the default server or
     * group if one is set. A wrap is kept as soon as one of its servers needs transfer, passes
     * fast validation and satisfies include; the break stops the same wrap being added twice.
     */
    @NotNull
    private static Collection<WebServerGroupingWrap> findWraps(@NotNull Project project, @NotNull PublishConfig publishConfig, @NotNull Condition<WebServerConfig> include, boolean chooseServer) {
        Collection<WebServerGroupingWrap> wraps;
        if (chooseServer) {
            wraps = GroupedServersConfigManager.getInstance(project).getGroupedServers();
        } else {
            WebServerGroupingWrap wrap = publishConfig.findDefaultServerOrGroupAsWrap();
            wraps = wrap == null ? Collections.emptyList() : Collections.singletonList(wrap);
        }
        Collection<WebServerGroupingWrap> result = new ArrayList<WebServerGroupingWrap>();
        for (WebServerGroupingWrap wrap : wraps) {
            for (WebServerConfig server : wrap.getServers()) {
                if (server.needsTransfer() && server.getFileTransferConfig().validateFast() == null && include.value(server)) {
                    result.add(wrap);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * A null from the cache means a miss; an empty collection is a valid cached answer and is
     * returned as is.
     */
    @NotNull
    static Collection<WebServerGroupingWrap> findSuitableWraps(@NotNull final Project project, @NotNull final PublishConfig publishConfig, @NotNull final VirtualFile[] roots, boolean chooseServer) {
        DeploymentCache deploymentCache = DeploymentCache.getInstance(project);
        // The key includes chooseServer because the two modes start from different candidate sets.
        Collection<WebServerGroupingWrap> wraps = deploymentCache.getSuitableWrapsForFiles(publishConfig, chooseServer, roots);
        if (wraps != null) return wraps;
        wraps = findWraps(project, publishConfig, server -> checkServer(publishConfig, server, roots), chooseServer);
        deploymentCache.setSuitableWrapsForFiles(publishConfig, chooseServer, roots, wraps);
        return wraps;
    }

    @NotNull
    private static Collection<WebServerGroupingWrap> findSuitableWraps(@NotNull final Project project, @NotNull final PublishConfig publishConfig, @NotNull final Change[] changes, boolean chooseServer) {
        DeploymentCache deploymentCache = DeploymentCache.getInstance(project);
        Collection<WebServerGroupingWrap> servers = deploymentCache.getSuitableWrapsForChanges(publishConfig, chooseServer, changes);
        if (servers != null) return servers;
        servers = findWraps(project, publishConfig, server -> checkServer(publishConfig, server, changes), chooseServer);
        deploymentCache.setSuitableWrapsForChanges(publishConfig, chooseServer, changes, servers);
        return servers;
    }

    /**
     * Each change is checked by its before path when present (modified, moved or deleted files)
     * and by its after path only for new files; the first mapped path returns true, and an empty
     * array returns false.
     */
    private static boolean checkServer(PublishConfig publishConfig, WebServerConfig server, Change[] changes) {
        for (Change change : changes) {
            ContentRevision before = change.getBeforeRevision();
            if (before != null) {
                if (publishConfig.getNearestMappingForLocal(before.getFile().getPath(), false, true, false, server).getFirst() != null) {
                    return true;
                }
            } else {
                ContentRevision after = change.getAfterRevision();
                if (after != null) {
                    if (publishConfig.getNearestMappingForLocal(after.getFile().getPath(), false, true, false, server).getFirst() != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True as soon as any root's path passes checkMapping for this server; no roots gives false.
     */
    private static boolean checkServer(PublishConfig publishConfig, WebServerConfig server, VirtualFile[] roots) {
        for (VirtualFile file : roots) {
            if (PublishActionUtil.checkMapping(publishConfig, server, file.getPath(), true)) return true;
        }
        return false;
    }

    /**
     * Sources are checked in the order changes, files, then DEPLOYABLE, here without consulting
     * isHandleVcsChanges.
     */
    public void actionPerformed(@NotNull final AnActionEvent e) {
        final Project project = e.getProject();
        LOG.assertTrue(project != null);
        final PublishConfig publishConfig = PublishConfig.getInstance(project);
        final Change[] changes = VcsDataKeys.CHANGES.getData(e.getDataContext());
        final ChangeList[] changeLists = VcsDataKeys.CHANGE_LISTS.getData(e.getDataContext());
        final VirtualFile[] files = PublishActionUtil.getVirtualFiles(e);
        final FileObject[] remoteFiles = WebDeploymentDataKeys.REMOTE_ITEMS.getData(e.getDataContext());
        // Reduces the selection to distinct roots, dropping files nested under another selected
        // file, so execute sees each tree once.
        final Collection<VirtualFile> roots = files != null ? new VfsUtilCore.DistinctVFilesRootsCollection(files) : null;
        final RemoteConnection connection = WebDeploymentDataKeys.REMOTE_CONNECTION.getData(e.getDataContext());

        final Collection<WebServerGroupingWrap> servers;
        if (changes != null){
            servers = findSuitableWraps(project, publishConfig, changes, isChooseServer() );
        } else if (files != null){
            servers = findSuitableWraps(project, publishConfig, files, isChooseServer() );
        } else {
            // With neither changes nor files this is the remote-items case; without a DEPLOYABLE
            // nothing happens.
            Deployable server = WebDeploymentDataKeys.DEPLOYABLE.getData(e.getDataContext());
            if (server == null) return;
            servers = Collections.singletonList(WebServerGroupingWrap.wrap(server.computeWebServerConfig()));
        }
        // The action is expected to run only after update found at least one wrap.
        LOG.assertTrue(!servers.isEmpty());
        // Runs at once only for a single wrap in fixed-target mode; otherwise the user picks from
        // the wraps and execute runs on success.
        if (servers.size() == 1 && !isChooseServer()) {
            execute(project, publishConfig, servers.iterator().next(), changes, changeLists, remoteFiles, connection, roots);
        } else {
            PublishActionUtil.chooseServerFromWraps(publishConfig, servers, e, getServerChooserTitle(), true)
                    .onSuccess(server -> execute(project, publishConfig, server, changes, changeLists, remoteFiles, connection, roots));
        }
    }

    /**
     * The mapping condition mirrors the context: changes, else the distinct roots, else accept
     * every server for remote items. Per server, those not needing transfer are skipped silently,
     * while invalid or unmapped ones are reported to the transfer tool window and skipped.
     */
    protected void execute(@NotNull Project project, PublishConfig publishConfig, @NotNull WebServerGroupingWrap wrap, Change[] changes, ChangeList[] changeLists, FileObject[] remoteFiles, @Nullable RemoteConnection connection, Collection<VirtualFile> roots) {
        Condition<WebServerConfig> condition;
        if (changes != null) {
            condition = server -> checkServer(publishConfig, server, changes);
        } else if (roots != null) {
            // Uses the root-reduced set, which can differ from the raw files used when the wraps
            // were found.
            condition = server -> checkServer(publishConfig, server, roots.toArray(VirtualFile.EMPTY_ARRAY));
        } else {
            condition = server -> true;
        }
        for (WebServerConfig server : wrap.getServers()) {
            if (!server.needsTransfer()) continue;
            String validation = server.getFileTransferConfig().validateFast();
            if (validation != null) {
                FileTransferToolWindow.printWithTimestamp(project, server, "Server is not configured properly: " + validation, ConsoleViewContentType.ERROR_OUTPUT, publishConfig.getTraceLevel());
                continue;
            }
            if (!condition.value(server)) {
                FileTransferToolWindow.printWithTimestamp(project, server, "Server is ignored: no related mappings found", ConsoleViewContentType.ERROR_OUTPUT, publishConfig.getTraceLevel());
                continue;
            }
            // Each surviving server gets its own Deployable and its own call with the same context
            // arrays.
            execute(project, publishConfig, Deployable.create(server), changes, changeLists, remoteFiles, connection, roots);
        }
    }

    /**
     * Subclasses perform the actual load for one server, receiving whichever context fields were
     * present; the others arrive as null.
     */
    protected abstract void execute(@NotNull Project project, PublishConfig publishConfig, @NotNull Deployable server, Change[] changes, ChangeList[] changeLists, FileObject[] remoteFiles, @Nullable RemoteConnection connection, Collection<VirtualFile> roots);
}
