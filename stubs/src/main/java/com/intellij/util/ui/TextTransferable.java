// Stand-in for the host IDE's platform: text put on the clipboard as HTML and as plain text.
package com.intellij.util.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

public class TextTransferable implements Transferable {
  private final String myHtml;
  private final String myPlain;

  public TextTransferable(String html, String plain) {
    myHtml = html;
    myPlain = plain;
  }

  @Override
  public DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[]{DataFlavor.stringFlavor, DataFlavor.fragmentHtmlFlavor};
  }

  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return DataFlavor.stringFlavor.equals(flavor) || DataFlavor.fragmentHtmlFlavor.equals(flavor);
  }

  @Override
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    if (DataFlavor.stringFlavor.equals(flavor)) return myPlain;
    if (DataFlavor.fragmentHtmlFlavor.equals(flavor)) return myHtml;
    throw new UnsupportedFlavorException(flavor);
  }
}
