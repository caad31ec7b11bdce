// Stand-in for the host IDE's platform: the clipboard. Headless here: it holds what was last put on it (at first the text of the
// file that the setting host.clipboard names, else nothing; text put on it is written into that file).
package com.intellij.openapi.ide;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class CopyPasteManager {
  private static final CopyPasteManager ourInstance = new CopyPasteManager();
  private Transferable myContents;

  public static CopyPasteManager getInstance() { return ourInstance; }

  /** Puts the contents on the clipboard (text also into the file host.clipboard names, when set). */
  public void setContents(Transferable contents) {
    myContents = contents;
    String file = System.getProperty("host.clipboard");
    if (file == null || !contents.isDataFlavorSupported(DataFlavor.stringFlavor)) return;
    try {
      java.nio.file.Files.writeString(java.nio.file.Path.of(file), (String)contents.getTransferData(DataFlavor.stringFlavor));
    }
    catch (Exception ignored) {
      // the clipboard still holds it
    }
  }

  public Transferable getContents() {
    if (myContents == null && System.getProperty("host.clipboard") != null) {
      try {
        myContents = new java.awt.datatransfer.StringSelection(java.nio.file.Files.readString(java.nio.file.Path.of(System.getProperty("host.clipboard"))));
      }
      catch (java.io.IOException e) {
        return null;
      }
    }
    return myContents;
  }

  /** The contents in the flavor, or null when there are none or not in that flavor. */
  @SuppressWarnings("unchecked")
  public <T> T getContents(DataFlavor flavor) {
    try {
      Transferable contents = getContents();
      return contents != null && contents.isDataFlavorSupported(flavor) ? (T)contents.getTransferData(flavor) : null;
    }
    catch (Exception e) {
      return null;
    }
  }
}
