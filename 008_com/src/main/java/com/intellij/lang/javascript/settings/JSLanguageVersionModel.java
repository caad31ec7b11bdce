package com.intellij.lang.javascript.settings;

import com.intellij.lang.javascript.dialects.JSLanguageLevel;

import javax.swing.DefaultComboBoxModel;

/**
 * The JavaScript language versions a user may choose for the project, in the order the settings page lists them.
 */
class JSLanguageVersionModel extends DefaultComboBoxModel<JSLanguageLevel> {
  JSLanguageVersionModel() {
    // Only visible levels are offered, in the order getVisibleLevels returns them.
    super(JSLanguageLevel.getVisibleLevels().toArray(new JSLanguageLevel[0]));
  }

  @Override
  public JSLanguageLevel getSelectedItem() {
    // Narrows the type for callers.
    return (JSLanguageLevel)super.getSelectedItem();
  }
}
