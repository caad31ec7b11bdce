// Stand-in for the host IDE's platform: reads highlighted text as HTML.
package com.intellij.openapi.editor.richcopy.view;

import java.io.StringReader;

public class HtmlSyntaxInfoReader extends StringReader {
  public HtmlSyntaxInfoReader(String html) {
    super(html);
  }
}
