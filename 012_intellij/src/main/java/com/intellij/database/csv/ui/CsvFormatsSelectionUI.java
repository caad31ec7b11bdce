/*
 * Lets the user pick CSV formats from the stored list and save edits back to database settings.
 * The list toolbar gets a save button, enabled while the list differs from the stored formats,
 * that pops up Save, Save As... and Save All. Save and Save As go through SaveActionSupport; Save
 * All writes the whole list straight to settings. The factory methods build a form backed by
 * DatabaseSettings and load the stored formats into it. The default support replaces or appends a
 * format by name, fires a settings change and marks the format unmodified.
 */
package com.intellij.database.csv.ui;

import com.intellij.database.csv.CsvFormat;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.awt.Component;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Allows to choose a pre-defined csv format available in the given database settings.
 */
public class CsvFormatsSelectionUI extends CsvFormatsSettingsUI {
  /**
   * May be null; the update checks then keep every save action disabled.
   */
  private final SaveActionSupport mySaveActionSupport;

  public CsvFormatsSelectionUI(@NotNull Disposable parent, @Nullable SaveActionSupport support, @NotNull CsvFormatUISettings settings) {
    super(false, parent, settings);
    mySaveActionSupport = support;
  }

  public void notifySaved(@NotNull CsvFormat format) {
    getFormatsListComponent().markUnmodified(format);
  }

  @Override
  protected @NotNull ToolbarDecorator createFormatListDecorator() {
    AnActionButton saveButton = new AnActionButton("", AllIcons.Actions.Menu_saveall) {
      // The popup group is built once, when the button is created, and reused on each click.
      final ActionGroup group = getSaveActionsGroup();

      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        Component component = e.getInputEvent().getComponent();
        // Without a source component there is nowhere to anchor the popup, so the click does
        // nothing.
        if (component == null) return;
        ActionPopupMenu actionPopupMenu = ActionManager.getInstance().createActionPopupMenu("ProjectViewToolbar", group);
        // Places the popup right below the button: x is 0 and y is the button's height.
        actionPopupMenu.getComponent().show(component, 0, component.getHeight());
      }
    };
    // The button is enabled only while the edited list differs from the stored formats.
    saveButton.addCustomUpdater(e -> hasChanges());
    return super.createFormatListDecorator().disableUpDownActions().addExtraAction(saveButton);
  }


  private @NotNull ActionGroup getSaveActionsGroup() {
    // Shared enablement: support must exist, a format must be selected and the list must mark it
    // modified.
    abstract class SaveAction extends AnAction {
      SaveAction(@Nullable String text) {
        super(text);
      }

      @Override
      public void update(@NotNull AnActionEvent e) {
        CsvFormat selectedFormat = getSelectedFormat();
        e.getPresentation().setEnabled(mySaveActionSupport != null && selectedFormat != null && getFormatsListComponent().isModified(selectedFormat));
      }
    }

    DefaultActionGroup group = new DefaultActionGroup(new SaveAction("Save") {
                                                        @Override
                                                        public void actionPerformed(@NotNull AnActionEvent e) {
                                                          // assertNotNull relies on update having required a
                                                          // selected format before the action could run.
                                                          mySaveActionSupport.save(CsvFormatsSelectionUI.this, ObjectUtils.assertNotNull(getSelectedFormat()));
                                                        }
                                                      },
                                                      new SaveAction("Save As...") {
                                                        @Override
                                                        public void actionPerformed(@NotNull AnActionEvent e) {
                                                          CsvFormat toSaveAs = ObjectUtils.assertNotNull(getSelectedFormat());
                                                          CsvFormatsListComponent formatsList = getFormatsListComponent();
                                                          // The selected format is reset by name and a new
                                                          // format is made from the captured toSaveAs; saving
                                                          // runs from the name-edit callback with the format
                                                          // that callback passes.
                                                          formatsList.resetFormat(toSaveAs.name);
                                                          CsvFormat newFormat = formatsList.newFormat(toSaveAs);
                                                          formatsList.editFormatName(newFormat, format -> mySaveActionSupport.save(CsvFormatsSelectionUI.this, format));
                                                        }
                                                      },
                                                      new SaveAction("Save All") {
                                                        @Override
                                                        public void update(@NotNull AnActionEvent e) {
                                                          // Save All ignores the selection and depends only on
                                                          // support being present and the list having changes.
                                                          e.getPresentation().setEnabled(mySaveActionSupport != null && hasChanges());
                                                        }

                                                        @Override
                                                        public void actionPerformed(@NotNull AnActionEvent e) {
                                                          // This writes the whole list directly, bypassing
                                                          // mySaveActionSupport and notifySaved.
                                                          DatabaseSettings.getSettings().setCsvFormats(getFormats());
                                                        }
                                                      });
    group.setPopup(true);
    return group;
  }

  private boolean hasChanges() {
    // Uses List.equals, so order and the equality of each format both count as changes.
    return !getFormats().equals(DatabaseSettings.getSettings().getCsvFormats());
  }

  public interface SaveActionSupport {
    void save(@NotNull CsvFormatsSelectionUI form, @NotNull CsvFormat format);
  }

  public static @NotNull CsvFormatsSelectionUI createDatabaseSettingsBackedForm(@NotNull Disposable parent) {
    return createDatabaseSettingsBackedForm(parent, CsvFormatUISettings.DEFAULT);
  }

  public static @NotNull CsvFormatsSelectionUI createDatabaseSettingsBackedForm(@NotNull Disposable parent,
                                                                                @NotNull CsvFormatUISettings settings) {
    CsvFormatsSelectionUI form = new CsvFormatsSelectionUI(parent, new DatabaseSettingsSaveActionSupport(), settings);
    // Loads the stored formats into the new form so hasChanges starts out false.
    form.reset(DatabaseSettings.getSettings().getCsvFormats(), null);
    return form;
  }

  private static class DatabaseSettingsSaveActionSupport implements CsvFormatsSelectionUI.SaveActionSupport {

    @Override
    public void save(@NotNull CsvFormatsSelectionUI form, @NotNull CsvFormat format) {
      DatabaseSettings settings = DatabaseSettings.getSettings();
      // Works on a new list so the stored formats change only through setCsvFormats.
      List<CsvFormat> formats = ContainerUtil.newArrayList(settings.getCsvFormats());
      // Matching is by name: saving "TSV" when the stored list is "CSV", "TSV" replaces index 1,
      // while a new name such as "Pipe" is appended.
      int idx = CsvFormat.indexOfFormatNamed(formats, format.name);
      if (idx != -1) {
        formats.set(idx, format);
      }
      else {
        formats.add(format);
      }
      settings.setCsvFormats(formats);
      DatabaseSettings.fireSettingsChanged();
      // Marks the saved format unmodified, which disables Save and Save As for it until it is
      // edited again.
      form.notifySaved(format);
    }
  }
}
