/*
 * Lets the user create a data source by typing or pasting a JDBC-style URL in a dialog. As the URL
 * changes, the dialog picks the driver whose URL pattern matches it. On OK, a data source is built
 * from the chosen driver and the URL, then handed to a factory. The action works only when the
 * event yields a database facade. The dialog base class keeps the driver list, the facade and the
 * manager. Subclasses decide which clipboard text to prefill, how to match a driver to a URL and
 * which drivers to offer.
 */
package com.intellij.database.actions;

import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.LocalDataSourceManager;
import com.intellij.database.psi.DataSourceManager;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.DbImplUtil;
import com.intellij.ide.actions.CreateFileFromTemplateDialog;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.DocumentAdapter;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.UIUtil;

import icons.DatabaseIcons;

import java.awt.datatransfer.DataFlavor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AddDataSourceFromUrl extends DumbAwareAction {
  private final DatabaseViewActions.DataSourceFactory myFactory;

  public AddDataSourceFromUrl(@NotNull DatabaseViewActions.DataSourceFactory factory) {
    super("Data Source from URL", null, DatabaseIcons.Connector);
    myFactory = factory;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    boolean enabled = DatabaseViewActions.getDbFacade(e) != null;
    e.getPresentation().setEnabledAndVisible(enabled);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DbPsiFacade facade = DatabaseViewActions.getDbFacade(e);
    if (facade == null) return;
    // The group name comes from the event's context, so the new data source lands in the group
    // that context points at.
    newDataSourceFromInput(facade.getProject(), myFactory, DatabaseViewActions.getDbGroupName(e));
  }

  public static void newDataSourceFromInput(@NotNull Project project, @NotNull DatabaseViewActions.DataSourceFactory factory, @Nullable final String groupName) {
    // Wraps the caller's factory so the group name is set on the data source before the original
    // factory runs.
    final DatabaseViewActions.DataSourceFactory groupNameFactory = (facade, manager, dataSource) -> { dataSource.setGroupName(groupName); factory.create(facade, manager, dataSource); };
    new MyDialog(project, groupNameFactory) {
      {
        setTitle("New Data Source from URL");
        getNameLabel().setText(UIUtil.replaceMnemonicAmpersand("&URL:"));
      }

      @Override
      protected boolean useClipboardText(@NotNull String str) {
        // The clipboard prefills the URL field only when it already looks like a JDBC URL.
        return str.startsWith("jdbc:");
      }

      @Override
      @Nullable
      protected DatabaseDriver selectDriver(@NotNull String url) {
        final List<DatabaseDriver> filtered = ContainerUtil.newArrayList();
        for (DatabaseDriver driver : myDrivers) {
          if (driver.matchesUrl(url)) filtered.add(driver);
        }
        // With no match, the result comes from the empty list. Any other count, even one, goes
        // through DbImplUtil.disambiguate, which chooses among the matching drivers using the URL.
        if (filtered.size() < 1) return ContainerUtil.getFirstItem(filtered);
        return disambiguate(url, JBIterable.from(filtered));
      }

      @Nullable
      private DatabaseDriver disambiguate(@NotNull String url, JBIterable<DatabaseDriver> filtered) {
        return DbImplUtil.disambiguate(url, filtered);
      }

      @NotNull
      @Override
      protected Collection<? extends DatabaseDriver> getDatabaseDrivers() {
        return DatabaseDriverManager.getInstance().getDrivers();
      }
    }.show();
  }

  /**
   * Dialog that reuses the name field as the URL input and the kind combo as the driver picker.
   * The drivers to offer come from getDatabaseDrivers, and the abstract hooks are called from
   * setup during construction, before a subclass's own fields or initializer block run. Subclass
   * hook overrides should therefore depend only on state from this class.
   */
  abstract static class MyDialog extends CreateFileFromTemplateDialog {
    private final DatabaseViewActions.DataSourceFactory myFactory;
    protected final List<DatabaseDriver> myDrivers = ContainerUtil.newArrayList();
    protected final DbPsiFacade myFacade;
    protected final DataSourceManager myDataSourceManager;
    /**
     * Becomes true once the user changes the driver combo by hand and never resets. After that,
     * typing a URL that matches no driver no longer clears the choice, though a matching driver
     * still replaces it.
     */
    private boolean myKindUserEdited;
    /**
     * Set while the document listener changes the combo itself, so those programmatic changes are
     * not counted as user edits.
     */
    private boolean myUpdating;

    MyDialog(@NotNull Project project, @NotNull DatabaseViewActions.DataSourceFactory factory) {
      super(project);
      myFactory = factory;
      myFacade = DbPsiFacade.getInstance(project);
      myDataSourceManager = LocalDataSourceManager.getInstance(project);
      setup();
    }

    private void setup() {
      getKindLabel().setText(UIUtil.replaceMnemonicAmpersand("&Driver:"));

      // Drivers are sorted by natural name order, so a name like "Driver 2" comes before "Driver
      // 10". The combo shows them in that order.
      myDrivers.addAll(getDatabaseDrivers());
      Collections.sort(myDrivers, (o1, o2) -> StringUtil.naturalCompare(o1.getName(), o2.getName()));

      for (DatabaseDriver driver : myDrivers) {
        getKindCombo().addItem(driver.getName(), driver.getIcon(0), driver.getName());
      }
      setTemplateKindComponentsVisible(true);

      // pick a matching driver while the URL is typed, unless the user chose one explicitly
      getNameField().getDocument().addDocumentListener(new DocumentAdapter() {
        @Override
        protected void textChanged(@NotNull DocumentEvent e) {
          myUpdating = true;
          try {
            DatabaseDriver driver = selectDriver(getNameField().getText());
            if (driver != null) {
              getKindCombo().setSelectedName(driver.getName());
            }
            else if (!myKindUserEdited) {
              getKindCombo().getComboBox().setSelectedItem(null);
            }
          } finally {
            myUpdating = false;
          }
        }
      });

      // Clipboard text is trimmed before the check, so surrounding whitespace does not stop a URL
      // from being prefilled.
      String clipboardText = StringUtil.trim(CopyPasteManager.getInstance().getContents(DataFlavor.stringFlavor));
      if (clipboardText != null && useClipboardText(clipboardText)) {
        getNameField().setText(clipboardText);
      }

      // Added only after the prefill, so the selection caused by the clipboard URL never marks the
      // driver as user-edited.
      getKindCombo().getComboBox().addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          if (!myUpdating) myKindUserEdited = true;
        }
      });
    }

    @Override
    @Nullable
    protected ValidationInfo doValidate() {
      // Blocks OK while no driver is selected. doOKAction relies on this to find a driver by the
      // selected name.
      if (getKindCombo().getComboBox().getSelectedItem() == null) {
        return new ValidationInfo("Please select driver");
      }
      return super.doValidate();
    }

    @Override
    protected void doOKAction() {
      String selectedName = getKindCombo().getSelectedName();
      // The selected name is mapped back to the driver object by name. notNull throws if no driver
      // has that name.
      final DatabaseDriver driver = ObjectUtils.notNull(ContainerUtil.find(myDrivers, it -> Comparing.equal(selectedName, it.getName())));
      // Driver and URL are read from the fields now, while the dialog is still open. Creating the
      // data source is deferred to a later event-queue turn.
      final String url = buildUrlForDriver(driver);

      ApplicationManager.getApplication().invokeLater(() -> {
        LocalDataSource dataSource = driver.createDataSource(null);
        dataSource.setUrlSmart(url);
        myFactory.create(myFacade, myDataSourceManager, dataSource);
      });

      super.doOKAction();
    }

    @NotNull
    protected String buildUrlForDriver(@NotNull DatabaseDriver driver) {
      // Default uses the typed text as is. Subclasses may rewrite the URL for the chosen driver.
      return getNameField().getText();
    }

    protected abstract boolean useClipboardText(@NotNull String str);

    @Nullable
    protected abstract DatabaseDriver selectDriver(@NotNull String url);

    @NotNull
    protected abstract Collection<? extends DatabaseDriver> getDatabaseDrivers();
  }
}
