// Stand-in for the host IDE's platform: the clipboard. Headless here: it holds what was last put on it (nothing at first).
package com.intellij.openapi.ide;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public class CopyPasteManager {
  private static final CopyPasteManager ourInstance = new CopyPasteManager();
  private Transferable myContents;

  public static CopyPasteManager getInstance() { return ourInstance; }

  public void setContents(Transferable contents) { myContents = contents; }

  public Transferable getContents() { return myContents; }

  /** The contents in the flavor, or null when there are none or not in that flavor. */
  @SuppressWarnings("unchecked")
  public <T> T getContents(DataFlavor flavor) {
    try {
      return myContents != null && myContents.isDataFlavorSupported(flavor) ? (T)myContents.getTransferData(flavor) : null;
    }
    catch (Exception e) {
      return null;
    }
  }
}
