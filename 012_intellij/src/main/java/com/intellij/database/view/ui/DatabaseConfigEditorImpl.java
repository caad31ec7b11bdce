package com.intellij.database.view.ui;

import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.dataSource.AbstractDataSourceConfigurable;
import com.intellij.database.dataSource.DataSourceConfigurable;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverImpl;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.LocalDataSourceManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "Data Sources" settings: a page per data source of the project (its child pages), shown in this editor, which
 * watches their fields, keeps the secrets typed until they are applied and runs the work to do once they are.
 */
public class DatabaseConfigEditorImpl extends SettingsEditor<Project> implements DatabaseConfigEditor, Configurable, Configurable.Composite {
  private final Project myProject;
  private final UserDataHolderBase myUserData = new UserDataHolderBase();
  private final SimpleModificationTracker myModificationTracker = new SimpleModificationTracker();
  private final DatabaseCredentials mySecretService = DatabaseCredentials.newUIInstance();
  /**
   * Insertion order is the order the pages are listed in, and each target has at most one page.
   * Pages made earlier stay in place when getConfigurables runs again.
   */
  private final Map<Object, AbstractDataSourceConfigurable<?, ?>> myConfigurables = new LinkedHashMap<>();
  private final Map<Object, DatabaseDriverConfigurable> myDriverConfigurables = new LinkedHashMap<>();
  /**
   * The pages whose component was shown, each once, in the order first shown. Only these are
   * checked, applied and reset.
   */
  private final List<AbstractDataSourceConfigurable<?, ?>> myShown = new ArrayList<>();
  /**
   * One notification per id: a new title for the id replaces the old text. Insertion order is the
   * order the label shows them in.
   */
  private final Map<Object, String> myNotifications = new LinkedHashMap<>();
  private final List<Consumer<ProgressIndicator>> myAfterApply = new ArrayList<>();
  private final JBLabel myNotificationLabel = new JBLabel();
  private Object mySelected;

  public DatabaseConfigEditorImpl(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public String getDisplayName() {
    return "Data Sources";
  }

  /** A page for each data source of the project, then one for each driver. */
  @Override
  public Configurable[] getConfigurables() {
    LocalDataSourceManager manager = LocalDataSourceManager.getInstance(myProject);
    // Makes pages only for targets that have none. Pages of data sources no longer in the manager
    // stay in the map and are still listed.
    for (LocalDataSource dataSource : manager.getDataSources()) getConfigurable(dataSource, true, DataSourceConfigurable.class);
    for (DatabaseDriver driver : DatabaseDriverManager.getInstance().getDrivers()) getConfigurable(driver, true, DatabaseDriverConfigurable.class);
    List<Configurable> result = new ArrayList<>(myConfigurables.values());
    result.addAll(myDriverConfigurables.values());
    return result.toArray(new Configurable[0]);
  }

  @Nullable
  @Override
  public <T extends Configurable> T getConfigurable(@NotNull Object target, boolean create, @NotNull Class<T> configurableClass) {
    // Only a DatabaseDriverImpl gets a driver page. Any other target is looked up among the data
    // source pages.
    if (target instanceof DatabaseDriverImpl) {
      DatabaseDriverConfigurable driverPage = myDriverConfigurables.get(target);
      if (driverPage == null && create) {
        driverPage = new DatabaseDriverConfigurable((DatabaseDriverImpl)target, myProject);
        myDriverConfigurables.put(target, driverPage);
      }
      // An existing page of another class gives null, the same as no page.
      return configurableClass.isInstance(driverPage) ? configurableClass.cast(driverPage) : null;
    }
    AbstractDataSourceConfigurable<?, ?> configurable = myConfigurables.get(target);
    // Only a LocalDataSource gets a page made. Other targets only find a page already made.
    if (configurable == null && create && target instanceof LocalDataSource) {
      LocalDataSource dataSource = (LocalDataSource)target;
      DataSourceConfigurable page = new DataSourceConfigurable(LocalDataSourceManager.getInstance(myProject), dataSource, myProject);
      page.setController(this);
      // the page starts with the stored secrets of its data source
      DatabaseCredentials.getInstance().copyAllCredentials(dataSource, dataSource, mySecretService);
      myConfigurables.put(target, page);
      configurable = page;
    }
    return configurableClass.isInstance(configurable) ? configurableClass.cast(configurable) : null;
  }

  @Override
  public JComponent createComponent() {
    return getComponent();
  }

  @Override
  protected JComponent createEditor() {
    JPanel panel = new JPanel(new BorderLayout());
    List<String> names = new ArrayList<>();
    // This makes the pages of all data sources and drivers. Data source pages are listed by the
    // data source's name, others by display name.
    for (Configurable configurable : getConfigurables()) {
      names.add(configurable instanceof AbstractDataSourceConfigurable ? ((AbstractDataSourceConfigurable<?, ?>)configurable).getDataSource().getName()
                                                                       : configurable.getDisplayName());
    }
    panel.add(new JList<>(names.toArray(new String[0])), BorderLayout.CENTER);
    panel.add(myNotificationLabel, BorderLayout.SOUTH);
    return panel;
  }

  /** Shows the page of the data source: makes its component, fills it and watches its fields. */
  @NotNull
  public JComponent showPage(@NotNull AbstractDataSourceConfigurable<?, ?> configurable) {
    JComponent component = configurable.createComponent();
    // Fields are filled before they are watched, so filling them counts as no user change.
    configurable.init();
    watch(component, configurable);
    // This runs after the listeners are added, so any field change it makes counts as user
    // activity.
    configurable.beforeShowNotify();
    mySelected = configurable.getTarget();
    if (!myShown.contains(configurable)) myShown.add(configurable);
    return component;
  }

  /** The user's changes of the fields (outside those marked DO_NOT_WATCH) are the page's user activity. */
  private void watch(@NotNull Component component, @NotNull AbstractDataSourceConfigurable<?, ?> configurable) {
    // The return comes before the walk over the children, so the whole subtree is skipped.
    if (component instanceof JComponent && Boolean.TRUE.equals(((JComponent)component).getClientProperty(DO_NOT_WATCH))) return;
    Runnable changed = () -> {
      myModificationTracker.incModificationCount();
      configurable.onUserActivity();
    };
    // Every insert, removal or attribute change counts. Replacing the text can fire a removal and
    // an insert, which is two counts.
    if (component instanceof JTextComponent) {
      ((JTextComponent)component).getDocument().addDocumentListener(new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e) { changed.run(); }

        @Override
        public void removeUpdate(DocumentEvent e) { changed.run(); }

        @Override
        public void changedUpdate(DocumentEvent e) { changed.run(); }
      });
    }
    else if (component instanceof AbstractButton) {
      ((AbstractButton)component).addItemListener(e -> changed.run());
    }
    else if (component instanceof JComboBox) {
      ((JComboBox<?>)component).addActionListener(e -> changed.run());
    }
    // Every Container's children are walked, text fields and buttons included. Components added
    // after this call are not watched.
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) watch(child, configurable);
    }
  }

  /** A change the fields did not tell of (e.g. a colour chosen): the pages' temporary copies are saved again when asked for. */
  @Override
  public void clearModifiedCache() {
    // Bumps the counter without telling any page of user activity.
    myModificationTracker.incModificationCount();
  }

  @NotNull
  @Override
  public ModificationTracker getModificationTracker() {
    return myModificationTracker;
  }

  @NotNull
  @Override
  public DatabaseCredentials getSecretService() {
    return mySecretService;
  }

  @Override
  public void navigateTo(@NotNull Object target, boolean requestFocus) {
    // Only records the target; getSelected returns it until another page is shown.
    mySelected = target;
  }

  /** The target of the page shown last. */
  @Nullable
  public Object getSelected() {
    return mySelected;
  }

  @Override
  public void onChangesApplied(@NotNull Consumer<ProgressIndicator> task) {
    myAfterApply.add(task);
  }

  @Override
  public void showErrorNotification(@NotNull Configurable configurable, @NotNull Object id, @Nullable String title, @Nullable String message) {
    // With a message the text is "title: message", e.g. "Error: timeout"; without one it is the
    // title alone.
    if (title == null) myNotifications.remove(id);
    else myNotifications.put(id, title + (message == null ? "" : ": " + message));
    // The map changes on the caller's thread, while the label is set on the UI thread.
    UIUtil.invokeLaterIfNeeded(() -> myNotificationLabel.setText(String.join("\n", myNotifications.values())));
  }

  /** The notifications shown now. */
  @NotNull
  public List<String> getNotifications() {
    // A copy, so callers cannot change the notifications.
    return new ArrayList<>(myNotifications.values());
  }

  /** A page not shown has no changes. */
  @Override
  public boolean isModified() {
    for (Configurable configurable : myShown) {
      if (configurable.isModified()) return true;
    }
    return false;
  }

  /** Applies the modified pages, then runs the work they left for after. */
  @Override
  public void apply() throws ConfigurationException {
    // Pages are applied in the order shown. An exception stops the rest and leaves the queued work
    // in place for the next apply.
    for (Configurable configurable : myShown) {
      if (configurable.isModified()) configurable.apply();
    }
    // Copied and cleared before running, so work added by a task waits for the next apply.
    List<Consumer<ProgressIndicator>> tasks = new ArrayList<>(myAfterApply);
    myAfterApply.clear();
    // Each task runs here on the calling thread, one after another, each with its own indicator.
    for (Consumer<ProgressIndicator> task : tasks) task.accept(new EmptyProgressIndicator());
  }

  @Override
  public void reset() {
    for (Configurable configurable : myShown) configurable.reset();
  }

  @Override
  protected void resetEditorFrom(Project settings) {
    reset();
  }

  @Override
  protected void applyEditorTo(Project settings) throws ConfigurationException {
    apply();
  }

  @Override
  public <T> T getUserData(@NotNull Key<T> key) {
    return myUserData.getUserData(key);
  }

  @Override
  public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {
    myUserData.putUserData(key, value);
  }
}
