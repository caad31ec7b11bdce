package com.intellij.database.view.ui;

import com.intellij.database.access.DatabaseCredentials;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.UserDataHolder;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The editor of data sources that the data source pages run in: it tells a page of the user's changes (unless a component
 * is marked {@link #DO_NOT_WATCH}), keeps the secrets entered until they are applied, the notifications of the pages and
 * the work to do once the changes are applied.
 */
public interface DatabaseConfigEditor extends UserDataHolder {
  /** A component (and its children) whose changes are no user's changes of the page. */
  Key<Boolean> DO_NOT_WATCH = Key.create("DatabaseConfigEditor.DO_NOT_WATCH");
  /** The title and index of the tab last selected on the pages. */
  Key<Pair<String, Integer>> SELECTED_TAB_KEY = Key.create("DatabaseConfigEditor.SELECTED_TAB_KEY");

  /** Forgets what the pages' modified state was: it is asked again. */
  void clearModifiedCache();

  /** Counts the user's changes of the pages. */
  @NotNull
  ModificationTracker getModificationTracker();

  /** The credentials entered on the pages (not yet applied). */
  @NotNull
  DatabaseCredentials getSecretService();

  /** Selects the page of the target (a data source or a driver). */
  void navigateTo(@NotNull Object target, boolean requestFocus);

  /** Work to do (in the background) after the pages' changes are applied. */
  void onChangesApplied(@NotNull Consumer<ProgressIndicator> task);

  /** Shows the page's notification of the id; a null title takes it away. */
  void showErrorNotification(@NotNull Configurable configurable, @NotNull Object id, @Nullable String title, @Nullable String message);

  /**
   * The notification of the id with no message; a null title takes it away, as in the
   * four-argument form.
   */
  default void showErrorNotification(@NotNull Configurable configurable, @NotNull Object id, @Nullable String title) {
    showErrorNotification(configurable, id, title, null);
  }

  /** The page of the target (made when create and there is none), if it is of the class. */
  @Nullable
  <T extends Configurable> T getConfigurable(@NotNull Object target, boolean create, @NotNull Class<T> configurableClass);
}
