// Stand-in for the host IDE's platform: a language's code style settings page made of tabs (indent, spaces, wrapping and
// braces, blank lines): each tab shows the options the language's code style settings provider (langCodeStyleSettingsProvider)
// names for its kind, reset from the settings, applied to them and compared with them.
package com.intellij.application.options;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeEditorHighlighterProviders;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider.SettingsType;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTabbedPane;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ReflectionUtil;

import java.awt.GridLayout;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jetbrains.annotations.Nullable;

public abstract class TabbedLanguageCodeStylePanel extends CodeStyleAbstractPanel {
  private final Language myLanguage;
  private final CodeStyleSettings myCurrentSettings;
  private final List<CodeStyleAbstractPanel> myTabs = new ArrayList<>();
  private final JBTabbedPane myTabbedPane = new JBTabbedPane(JTabbedPane.TOP);

  protected TabbedLanguageCodeStylePanel(@Nullable Language language, CodeStyleSettings currentSettings, CodeStyleSettings settings) {
    super(language, currentSettings, settings);
    myLanguage = language;
    // No tab is added here, whereas the platform's panel adds the indent, spaces, wrapping and
    // blank-line tabs by itself.
    myCurrentSettings = currentSettings;
  }

  public Language getDefaultLanguage() { return myLanguage; }

  protected CodeStyleSettings getCurrentSettings() { return myCurrentSettings; }

  protected void addTab(CodeStyleAbstractPanel tab) {
    myTabs.add(tab);
    myTabbedPane.addTab(tab.getTabTitle(), tab.getPanel());
  }

  protected void addIndentOptionsTab(CodeStyleSettings settings) {
    // The platform builds this tab from the language's indent options editor; here it lists the
    // public fields of IndentOptions.
    addTab(new OptionsPanel(this, settings, SettingsType.INDENT_SETTINGS, "Tabs and Indents"));
  }

  protected void addWrappingAndBracesTab(CodeStyleSettings settings) {
    addTab(new OptionsPanel(this, settings, SettingsType.WRAPPING_AND_BRACES_SETTINGS, "Wrapping and Braces"));
  }

  protected void addBlankLinesTab(CodeStyleSettings settings) {
    addTab(new OptionsPanel(this, settings, SettingsType.BLANK_LINES_SETTINGS, "Blank Lines"));
  }

  /** Takes the common options of the language in the root settings into the page language's options of the target settings. */
  protected void applyLanguageSettings(Language lang, CodeStyleSettings rootSettings, CodeStyleSettings targetSettings) {
    CommonCodeStyleSettings source = rootSettings.getCommonSettings(lang);
    CommonCodeStyleSettings target = targetSettings.getCommonSettings(getDefaultLanguage());
    ReflectionUtil.copyFields(CommonCodeStyleSettings.class.getFields(), source, target, null);
    ReflectionUtil.copyFields(CommonCodeStyleSettings.IndentOptions.class.getFields(), source.getIndentOptions(), target.getIndentOptions(), null);
  }

  @Override
  public void apply(CodeStyleSettings settings) throws ConfigurationException {
    for (CodeStyleAbstractPanel tab : myTabs) tab.apply(settings);
  }

  @Override
  public boolean isModified(CodeStyleSettings settings) {
    for (CodeStyleAbstractPanel tab : myTabs) if (tab.isModified(settings)) return true;
    return false;
  }

  @Override
  protected void resetImpl(CodeStyleSettings settings) {
    for (CodeStyleAbstractPanel tab : myTabs) tab.resetImpl(settings);
  }

  @Override
  public JComponent getPanel() { return myTabbedPane; }

  @Override
  protected int getRightMargin() { return myCurrentSettings.getRightMargin(myLanguage); }

  @Override
  protected FileType getFileType() { return myLanguage.getAssociatedFileType(); }

  @Override
  protected @Nullable String getPreviewText() { return null; }

  @Override
  protected @Nullable EditorHighlighter createHighlighter(EditorColorsScheme scheme) {
    FileType fileType = getFileType();
    return fileType == null ? null : FileTypeEditorHighlighterProviders.INSTANCE.forFileType(fileType).getEditorHighlighter(null, fileType, null, scheme);
  }

  /** The spaces tab. */
  protected static class MySpacesPanel extends OptionsPanel {
    public MySpacesPanel(TabbedLanguageCodeStylePanel owner, CodeStyleSettings settings) {
      super(owner, settings, SettingsType.SPACING_SETTINGS, "Spaces");
    }
  }

  /**
   * A tab of one kind of options: a check box for each yes/no option, a text field for each other one, labelled by its title (the
   * field's name where it has none). The indent tab has the indent sizes too.
   */
  protected static class OptionsPanel extends CodeStyleAbstractPanel {
    private final TabbedLanguageCodeStylePanel myOwner;
    private final SettingsType myType;
    private final String myTitle;
    private final Map<Field, Function<CodeStyleSettings, Object>> myOwners = new LinkedHashMap<>();
    private final Map<Field, JComponent> myFields = new LinkedHashMap<>();
    private final JPanel myPanel = new JPanel(new GridLayout(0, 2));

    protected OptionsPanel(TabbedLanguageCodeStylePanel owner, CodeStyleSettings settings, SettingsType type, String title) {
      super(owner.getDefaultLanguage(), owner.getCurrentSettings(), settings);
      myOwner = owner;
      myType = type;
      myTitle = title;
      Language language = owner.getDefaultLanguage();
      Map<Field, String> titles = new LinkedHashMap<>();
      if (type == SettingsType.INDENT_SETTINGS) {
        for (Field field : CommonCodeStyleSettings.IndentOptions.class.getFields()) {
          myOwners.put(field, s -> s.getCommonSettings(language).getIndentOptions());
          titles.put(field, field.getName());
        }
      }
      LanguageCodeStyleSettingsProvider provider = LanguageCodeStyleSettingsProvider.forLanguage(language);
      if (provider != null) provider.customizeSettings(new CodeStyleSettingsCustomizable() {
        @Override
        public void showStandardOptions(String... optionNames) {
          for (String name : optionNames) {
            Field field = field(CommonCodeStyleSettings.class, name);
            if (field == null) continue;
            myOwners.put(field, s -> s.getCommonSettings(language));
            titles.putIfAbsent(field, name);
          }
        }

        @Override
        public void showCustomOption(Class<? extends CustomCodeStyleSettings> settingsClass, String fieldName, String title,
                                     String groupName, Object... options) {
          // groupName and options are ignored here; the platform groups the option under groupName
          // and offers the options as its choices.
          Field field = field(settingsClass, fieldName);
          if (field == null) return;
          myOwners.put(field, s -> s.getCustomSettings(settingsClass));
          titles.put(field, title);
        }

        @Override
        public void renameStandardOption(String fieldName, String newTitle) {
          Field field = field(CommonCodeStyleSettings.class, fieldName);
          if (field != null && titles.containsKey(field)) titles.put(field, newTitle);
        }
      }, type);
      for (Map.Entry<Field, String> entry : titles.entrySet()) {
        JComponent component = entry.getKey().getType() == boolean.class ? new JBCheckBox(entry.getValue()) : new JBTextField();
        myFields.put(entry.getKey(), component);
        myPanel.add(component instanceof JBCheckBox ? new JBLabel("") : new JBLabel(entry.getValue() + ":"));
        myPanel.add(component);
      }
      resetImpl(settings);
    }

    private static @Nullable Field field(Class<?> aClass, String name) {
      try {
        Field field = aClass.getField(name);
        return Modifier.isStatic(field.getModifiers()) ? null : field;
      }
      catch (NoSuchFieldException e) {
        return null;
      }
    }

    private Object shown(Field field) {
      JComponent component = myFields.get(field);
      if (component instanceof JBCheckBox) return ((JBCheckBox)component).isSelected();
      String text = ((JBTextField)component).getText().trim();
      if (field.getType() == int.class) return Integer.parseInt(text);
      if (field.getType().isEnum()) return enumValue(field.getType(), text);
      return text;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String text) {
      return Enum.valueOf((Class)type, text);
    }

    private Object stored(Field field, CodeStyleSettings settings) {
      try {
        return field.get(myOwners.get(field).apply(settings));
      }
      catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public void apply(CodeStyleSettings settings) throws ConfigurationException {
      for (Field field : myFields.keySet()) {
        Object value;
        try {
          value = shown(field);
        }
        catch (IllegalArgumentException e) {
          throw new ConfigurationException("Not a valid value of " + field.getName() + ": " + e.getMessage());
        }
        try {
          field.set(myOwners.get(field).apply(settings), value);
        }
        catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }

    @Override
    public boolean isModified(CodeStyleSettings settings) {
      for (Field field : myFields.keySet()) {
        try {
          if (!shown(field).equals(stored(field, settings))) return true;
        }
        catch (IllegalArgumentException e) {
          return true;
        }
      }
      return false;
    }

    @Override
    protected void resetImpl(CodeStyleSettings settings) {
      for (Map.Entry<Field, JComponent> entry : myFields.entrySet()) {
        Object value = stored(entry.getKey(), settings);
        if (entry.getValue() instanceof JBCheckBox) ((JBCheckBox)entry.getValue()).setSelected((Boolean)value);
        else ((JBTextField)entry.getValue()).setText(String.valueOf(value));
      }
    }

    @Override
    public JComponent getPanel() { return myPanel; }

    @Override
    protected String getTabTitle() { return myTitle; }

    @Override
    protected int getRightMargin() { return myOwner.getRightMargin(); }

    @Override
    protected FileType getFileType() { return myOwner.getFileType(); }

    @Override
    protected @Nullable String getPreviewText() {
      LanguageCodeStyleSettingsProvider provider = LanguageCodeStyleSettingsProvider.forLanguage(myOwner.getDefaultLanguage());
      return provider == null ? null : provider.getCodeSample(myType);
    }

    @Override
    protected @Nullable EditorHighlighter createHighlighter(EditorColorsScheme scheme) { return myOwner.createHighlighter(scheme); }
  }
}
