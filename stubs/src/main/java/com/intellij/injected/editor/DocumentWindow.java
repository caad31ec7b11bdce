// Stand-in for the host IDE's platform: the document of a language injected in a host file's text, over the host's document.
package com.intellij.injected.editor;

import com.intellij.openapi.editor.Document;

public interface DocumentWindow extends Document {
  /** The host's document. */
  Document getDelegate();

  /** The host document's offset of the injected text's offset. */
  int injectedToHost(int injectedOffset);
}
