// Stand-in for the host IDE's platform: a button group whose buttons stand for an enum's constants, in order.
package com.intellij.util.ui;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import java.util.Collections;
import java.util.List;

public final class RadioButtonEnumModel<E extends Enum<E>> {
  private final Class<E> myEnumClass;
  private final List<AbstractButton> myButtons;

  private RadioButtonEnumModel(Class<E> enumClass, ButtonGroup group) {
    myEnumClass = enumClass;
    myButtons = Collections.list(group.getElements());
  }

  public static <E extends Enum<E>> RadioButtonEnumModel<E> bindEnum(Class<E> enumClass, ButtonGroup group) {
    return new RadioButtonEnumModel<>(enumClass, group);
  }

  public E getSelected() {
    for (int i = 0; i < myButtons.size(); i++) if (myButtons.get(i).isSelected()) return myEnumClass.getEnumConstants()[i];
    throw new IllegalStateException("no button selected");
  }

  public void setSelected(E value) { myButtons.get(value.ordinal()).setSelected(true); }
}
