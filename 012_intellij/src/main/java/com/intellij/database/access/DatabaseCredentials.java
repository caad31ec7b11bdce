/*
 * Stores, reads and clears database and SSH secrets for data sources through a credential manager,
 * following each data source's storage mode. Database-password calls pass through
 * getLocalDataSource, so only LocalDataSource instances that require authentication are handled.
 * SSH secrets need only a LocalDataSource cast and are kept under separate prefixes. With one-time
 * storage, reads return null and writes store null. Static helpers schedule credential dialogs on
 * the event dispatch thread and build their UI, and getInitialCredentialsImpl chooses between
 * reading stored credentials and asking the user.
 */
package com.intellij.database.access;

import com.intellij.credentialStore.Credentials;
import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.dataSource.AsyncUtil;
import com.intellij.database.dataSource.DataSourceSshTunnelConfiguration;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.util.DbImplUtil;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicatorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.GuiUtils;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseCredentials {
  /**
   * Key prefixes that keep the SSH password and SSH passphrase apart from the database password,
   * which the manager reads with a null prefix.
   */
  private static final String DB_SSH_PWD = "db:ssh:pwd@";
  private static final String DB_SSH_PHR = "db:ssh:phr@";
  /**
   * Shared instance backed by the global manager; newUIInstance builds separate instances over a
   * fresh Local manager.
   */
  private static final DatabaseCredentials ourInstance = new DatabaseCredentials(DbCredentialManager.Global.INSTANCE);
  private final DbCredentialManager myCredentialManager;

  private DatabaseCredentials(DbCredentialManager credentialManager) {
    myCredentialManager = credentialManager;
  }

  public static DatabaseCredentials getInstance() {
    return ourInstance;
  }

  public static DatabaseCredentials newUIInstance() {
    return new DatabaseCredentials(new DbCredentialManager.Local());
  }

  @Nullable
  private static LocalDataSource getLocalDataSource(@Nullable DasDataSource info) {
    // A non-local data source and one that needs no authentication both give null, so callers see
    // the same "no credentials" result for either.
    if (!(info instanceof LocalDataSource)) return null;
    if (!DbImplUtil.isAuthRequired((LocalDataSource)info)) return null;
    return (LocalDataSource)info;
  }

  @Nullable
  public Credentials getCredentials(@NotNull DasDataSource info) {
    LocalDataSource dataSource = getLocalDataSource(info);
    if (dataSource == null) {
      return null;
    }
    return new Credentials(dataSource.getUsername(), getPassword(info));
  }

  @Nullable
  public OneTimeString getPassword(@NotNull DasDataSource info) {
    LocalDataSource dataSource = getLocalDataSource(info);
    if (dataSource == null) {
      return null;
    }
    // One-time storage never yields a stored password, which forces the caller to ask each time.
    return dataSource.getPasswordStorage().isOneTime() ? null : myCredentialManager.getPassword(dataSource, null);
  }

  @NotNull
  public CompletionStage<Credentials> getCredentialsAsync(@NotNull DasDataSource info) {
    LocalDataSource dataSource = getLocalDataSource(info);
    if (dataSource == null) {
      return CompletableFuture.completedFuture(null);
    }
    // Non-local sources return an already completed null future above; only real lookups are moved
    // onto the pool executor.
    return AsyncUtil.supplyAsync(() -> CompletableFuture.completedFuture(getCredentials(info)), AsyncUtil.POOL_EXECUTOR);
  }

  public void setPassword(@NotNull DasDataSource info, @Nullable OneTimeString password) {
    LocalDataSource dataSource = getLocalDataSource(info);
    if (dataSource == null) return;
    LocalDataSource.Storage storage = dataSource.getPasswordStorage();
    // With one-time storage, null is written instead of the given password, so the secret is
    // cleared rather than kept, and the persisted flag is passed through from the storage mode.
    myCredentialManager.setPassword(dataSource, storage.isOneTime() ? null : password, storage.isPersisted());
  }

  /**
   * Copies the password, SSH password and SSH passphrase read from {@code from} into {@code toStorage} for {@code to}.
   */
  public void copyAllCredentials(@NotNull DasDataSource from, @NotNull DasDataSource to, @NotNull DatabaseCredentials toStorage) {
    // Reads go through this instance's manager and writes through toStorage, so secrets can move
    // between, for example, the shared instance and a UI instance.
    toStorage.setPassword(to, getPassword(from));
    toStorage.setSshPassword(to, getSshPassword(from));
    toStorage.setSshPassphrase(to, getSshPassphrase(from));
  }

  public void setSshPassword(@NotNull DasDataSource dataSource, @Nullable OneTimeString pwd) {
    setSshImpl(dataSource, pwd, DB_SSH_PWD);
  }

  public void setSshPassphrase(@NotNull DasDataSource dataSource, @Nullable OneTimeString phr) {
    setSshImpl(dataSource, phr, DB_SSH_PHR);
  }

  public void handleSessionFinished(@NotNull DasDataSource info) {
    LocalDataSource dataSource = getLocalDataSource(info);
    if (dataSource == null) {
      return;
    }
    LocalDataSource.Storage storage = dataSource.getPasswordStorage();
    // Only SESSION storage is wiped when a session ends; other storage modes keep the password.
    if (storage == LocalDataSource.Storage.SESSION) {
      setPassword(info, null);
    }
  }

  private void setSshImpl(@NotNull DasDataSource info, @Nullable OneTimeString secret, String prefix) {
    // Unlike the database-password path, this skips the authentication-required check, so any
    // LocalDataSource is written.
    LocalDataSource dataSource = ObjectUtils.tryCast(info, LocalDataSource.class);
    if (dataSource == null) {
      return;
    }
    DataSourceSshTunnelConfiguration ssh = dataSource.getSshConfiguration();
    // Uses the SSH configuration's own storage mode, falling back to whatever orMem yields when no
    // SSH configuration exists.
    LocalDataSource.Storage storage = LocalDataSource.Storage.orMem(ssh == null ? null : ssh.getPasswordStorage());
    myCredentialManager.setPassword(dataSource, storage.isOneTime() ? null : secret, storage.isPersisted(), prefix);
  }

  @Nullable
  public OneTimeString getSshPassword(@NotNull DasDataSource info) {
    LocalDataSource dataSource = ObjectUtils.tryCast(info, LocalDataSource.class);
    return dataSource != null ? myCredentialManager.getPassword(dataSource, DB_SSH_PWD) : null;
  }

  @Nullable
  public OneTimeString getSshPassphrase(@NotNull DasDataSource info) {
    LocalDataSource dataSource = ObjectUtils.tryCast(info, LocalDataSource.class);
    return dataSource != null ? myCredentialManager.getPassword(dataSource, DB_SSH_PHR) : null;
  }

  private static void invokeLater(@NotNull Runnable r) {
    Application app = ApplicationManager.getApplication();
    // On the dispatch thread the runnable runs at once and synchronously, with no scheduling.
    if (app.isDispatchThread()) {
      r.run();
      return;
    }
    // The caller's progress indicator is captured here so the runnable later runs under it on the
    // other thread.
    ProgressIndicator asyncProgress = AsyncUtil.getAsyncFriendlyIndicator();
    Runnable wrapped = () -> AsyncUtil.underProgress(r, asyncProgress);
    ProgressIndicator indicator = ProgressIndicatorProvider.getGlobalProgressIndicator();
    // The lock makes scheduling from concurrent threads happen one at a time.
    synchronized (ourEDTLock) {
      ModalityState ms = ModalityState.defaultModalityState();
      // Under a modal progress the runnable is queued directly; otherwise it waits until focus
      // settles, so the dialog does not appear in the middle of a focus change.
      if (indicator != null && indicator.isModal()) GuiUtils.invokeLaterIfNeeded(wrapped, ms);
      else IdeFocusManager.getGlobalInstance().doWhenFocusSettlesDown(wrapped, ms);
    }
  }

  private static final Object ourEDTLock = new Object();

  public static <T> CompletableFuture<T> showCredentialsDialog(Supplier<T> supplier) {
    ProgressIndicator indicator = AsyncUtil.getAsyncFriendlyIndicator();
    // The executor routes each task through invokeLater, so the supplier runs on the dispatch
    // thread under the captured indicator, and the future completes with its value.
    return CompletableFuture.supplyAsync(AsyncUtil.captureIndicator(supplier), r -> AsyncUtil.underProgress(() -> invokeLater(r), indicator));
  }

  @NotNull
  public static DialogBuilder prepareDialog(@NotNull Project project,
                                            @Nullable Icon icon,
                                            @NotNull JComponent component,
                                            @NotNull String title,
                                            @NotNull String message) {
    JPanel panel = new JPanel(new BorderLayout());
    JTextPane messageField = Messages.configureMessagePaneUi(new JTextPane(), message, UIUtil.FontSize.SMALL);
    JComponent msgPanel = Messages.wrapToScrollPaneIfNeeded(messageField, 80, 4);
    if (icon != null) {
      // The icon is pinned to the top-left beside the message instead of being centred vertically.
      msgPanel = JBUI.Panels.simplePanel().addToLeft(JBUI.Panels.simplePanel().addToTop(new JBLabel(icon))).addToCenter(msgPanel);
    }
    panel.add(msgPanel, BorderLayout.CENTER);
    // The caller's input component sits below the message text.
    panel.add(component, BorderLayout.SOUTH);

    DialogBuilder builder = new DialogBuilder(project);
    builder.setTitle(title);
    builder.setCenterPanel(panel);
    builder.addOkAction();
    builder.addCancelAction();
    return builder;
  }

  public <T> CompletionStage<T> getInitialCredentialsImpl(@NotNull LocalDataSource.Storage storage,
                                                          boolean canAskPassword,
                                                          Supplier<? extends CompletionStage<T>> get,
                                                          Supplier<? extends CompletionStage<T>> ask,
                                                          Condition<? super T> isEmpty) {
    // One-time storage with canAskPassword asks straight away. Memory storage reads first and asks
    // only when isEmpty says the result is empty. Every other case, including all cases with
    // canAskPassword false, only reads.
    if (storage.isOneTime() && canAskPassword) {
      return ask.get();
    }
    else if (storage.isMemory() && canAskPassword) {
      return get.get().thenCompose(c -> isEmpty.value(c) ? ask.get() : CompletableFuture.completedFuture(c));
    }
    return get.get();
  }
}
