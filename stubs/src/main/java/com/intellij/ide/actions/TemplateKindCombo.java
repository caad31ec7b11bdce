// Stand-in for the host IDE's platform: the kind chooser of the "new file" dialog: items of a name, an icon and a template name.
package com.intellij.ide.actions;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class TemplateKindCombo extends JPanel {
  private final JComboBox<Item> myComboBox = new JComboBox<>();

  public TemplateKindCombo() {
    super(new BorderLayout());
    add(myComboBox, BorderLayout.CENTER);
  }

  public void addItem(String presentableName, Icon icon, String templateName) {
    myComboBox.addItem(new Item(presentableName, icon, templateName));
  }

  /** The template name of the selected item (null: none selected). */
  public String getSelectedName() {
    Item item = (Item)myComboBox.getSelectedItem();
    return item == null ? null : item.templateName;
  }

  /** Selects the item of the template name (nothing changes when there is none). */
  public void setSelectedName(String name) {
    for (int i = 0; i < myComboBox.getItemCount(); i++) {
      if (myComboBox.getItemAt(i).templateName.equals(name)) {
        myComboBox.setSelectedIndex(i);
        return;
      }
    }
  }

  public JComboBox<Item> getComboBox() { return myComboBox; }

  public static final class Item {
    final String presentableName;
    final Icon icon;
    final String templateName;

    Item(String presentableName, Icon icon, String templateName) {
      this.presentableName = presentableName;
      this.icon = icon;
      this.templateName = templateName;
    }

    /**
     * Only this name is shown and the icon is never drawn, unlike the platform's combo, which
     * shows it.
     */
    @Override
    public String toString() { return presentableName; }
  }
}
