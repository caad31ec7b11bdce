// Stand-in for the host IDE's platform: an inspection's options panel of one check box bound to a boolean field of the inspection.
package com.intellij.codeInspection.ui;

import com.intellij.codeInspection.LocalInspectionTool;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import java.lang.reflect.Field;

public class SingleCheckboxOptionsPanel extends JPanel {
  public SingleCheckboxOptionsPanel(String label, LocalInspectionTool owner, String property) {
    JCheckBox box = new JCheckBox(label);
    try {
      Field field = owner.getClass().getField(property);
      box.setSelected(field.getBoolean(owner));
      box.addActionListener(e -> {
        try {
          field.setBoolean(owner, box.isSelected());
        }
        catch (IllegalAccessException ignored) { }
      });
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("No public boolean field " + property + " in " + owner.getClass().getName(), e);
    }
    add(box);
  }
}
