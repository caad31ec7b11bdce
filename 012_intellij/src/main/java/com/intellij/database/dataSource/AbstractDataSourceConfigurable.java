package com.intellij.database.dataSource;

import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.psi.BasicDataSourceManager;
import com.intellij.database.view.ui.DatabaseConfigEditor;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings page of one data source of a manager, shown in the data sources' editor (its controller): the page edits
 * a temporary copy and applies it to the data source.
 */
public abstract class AbstractDataSourceConfigurable<M extends BasicDataSourceManager<D>, D extends DasDataSource>
  implements SearchableConfigurable {
  protected final M myManager;
  protected final D myDataSource;
  protected final Project myProject;
  /**
   * Null until setController; getController and getSecretService rely on it being set.
   */
  protected DatabaseConfigEditor myController;

  protected AbstractDataSourceConfigurable(@NotNull M manager, @NotNull D dataSource, @NotNull Project project) {
    myManager = manager;
    myDataSource = dataSource;
    myProject = project;
  }

  /** Joins the page to the editor it is shown in; done before its component is made. */
  public void setController(@NotNull DatabaseConfigEditor controller) {
    myController = controller;
  }

  @NotNull
  public DatabaseConfigEditor getController() {
    return myController;
  }

  @NotNull
  public M getManager() {
    return myManager;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public D getDataSource() {
    return myDataSource;
  }

  /** What the page edits: its data source. */
  @NotNull
  public Object getTarget() {
    return myDataSource;
  }

  /** The page's data source is not yet one of its manager's. */
  public boolean isNewDataSource() {
    // Checked against the manager's current list on each call, so it turns false once the data
    // source is added.
    return !myManager.getDataSources().contains(myDataSource);
  }

  /** The credentials entered in the editor (not yet applied). */
  @NotNull
  public DatabaseCredentials getSecretService() {
    return myController.getSecretService();
  }

  @NotNull
  @Override
  public String getId() {
    // The page's id follows the data source's name, so renaming the data source changes the id.
    return myDataSource.getName();
  }

  /** The data source as the page's fields have it now. */
  @NotNull
  public abstract D getTempDataSource();

  /** Fills the fields from the page's target when the editor shows the page the first time. */
  public abstract void init();

  /** Fills the fields from the data source. */
  protected abstract void reset(@NotNull D dataSource);

  @Override
  public void reset() {
    // Resets to the original data source, not to the temporary copy.
    reset(myDataSource);
  }

  /** The user changed a field of the page. */
  public abstract void onUserActivity();

  /** The page is about to be shown. */
  public void beforeShowNotify() {
  }

  @Nullable
  public JComponent getPreferredFocusedComponent() {
    return null;
  }
}
