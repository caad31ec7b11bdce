package org.bralarex.lang.psi;

import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.psi.FileViewProvider;
import org.bralarex.CoffeeScriptLanguage;
import org.bralarex.lang.parser.CoffeeScriptParserDefinition;

/** A CoffeeScript file: a JavaScript file of the CoffeeScript dialect, parsed by CoffeeScript's parser. */
public class CoffeeScriptFile extends JSFileImpl {
  public CoffeeScriptFile(FileViewProvider viewProvider) {
    super(viewProvider, CoffeeScriptLanguage.INSTANCE);
    // Both the element type and the content element type are the parser definition's FILE, the
    // type it names as its file node type.
    init(CoffeeScriptParserDefinition.FILE, CoffeeScriptParserDefinition.FILE);
  }
}
