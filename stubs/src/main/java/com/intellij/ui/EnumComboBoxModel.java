// Stand-in for the host IDE's platform: a combo box model of an enum's constants.
package com.intellij.ui;

import javax.swing.DefaultComboBoxModel;

public class EnumComboBoxModel<E extends Enum<E>> extends DefaultComboBoxModel<E> {
  public EnumComboBoxModel(Class<E> enumClass) {
    super(enumClass.getEnumConstants());
  }
}
