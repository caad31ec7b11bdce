// Stand-in for the host IDE's platform: a file type whose highlighting a syntax table defines.
package com.intellij.openapi.fileTypes.impl;

import com.intellij.ide.highlighter.custom.SyntaxTable;
import com.intellij.openapi.fileTypes.FileType;

public interface CustomSyntaxTableFileType extends FileType {
  SyntaxTable getSyntaxTable();
}
