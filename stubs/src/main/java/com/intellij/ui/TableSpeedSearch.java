// Stand-in for the host IDE's platform: typing in a table selects the first cell whose text (given by the convertor) starts with
// what was typed.
package com.intellij.ui;

import com.intellij.util.containers.Convertor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import javax.swing.JTable;

public class TableSpeedSearch {
  private final StringBuilder myTyped = new StringBuilder();

  public TableSpeedSearch(JTable table, Convertor<Object, String> convertor) {
    table.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
          myTyped.setLength(0);
          return;
        }
        myTyped.append(e.getKeyChar());
        for (int row = 0; row < table.getRowCount(); row++) {
          for (int column = 0; column < table.getColumnCount(); column++) {
            String text = convertor.convert(table.getValueAt(row, column));
            // Plain prefix match here; the platform's speed search matches more loosely, such as
            // at word starts.
            if (text != null && text.startsWith(myTyped.toString())) {
              table.changeSelection(row, column, false, false);
              return;
            }
          }
        }
      }
    });
  }
}
