// Stand-in for the host IDE's platform: an inspection's options panel of check boxes, each bound to a public boolean field of the
// inspection.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.LocalInspectionTool;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import java.lang.reflect.Field;

public class MultipleCheckboxOptionsPanel extends JPanel {
  private final LocalInspectionTool myOwner;

  public MultipleCheckboxOptionsPanel(LocalInspectionTool owner) {
    myOwner = owner;
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
  }

  public void addCheckbox(String label, String property) {
    JCheckBox box = new JCheckBox(label);
    try {
      Field field = myOwner.getClass().getField(property);
      box.setSelected(field.getBoolean(myOwner));
      box.addActionListener(e -> {
        try {
          field.setBoolean(myOwner, box.isSelected());
        }
        catch (IllegalAccessException ignored) { }
      });
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("No public boolean field " + property + " in " + myOwner.getClass().getName(), e);
    }
    add(box);
  }
}
