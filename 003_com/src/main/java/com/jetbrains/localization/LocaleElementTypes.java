package com.jetbrains.localization;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

/**
 * The node types the parser builds. A SECTION is parsed as one leaf within the file and its lines
 * are parsed when its children are first asked for (see LocaleParser).
 */
public interface LocaleElementTypes {
    IFileElementType FILE = new IFileElementType("LOCALE_FILE", LocaleLanguage.INSTANCE);
    IElementType SECTION = new ILazyParseableElementType("SECTION", LocaleLanguage.INSTANCE);

    /**
     * One node type per kind of line, after the keyword that starts it.
     */
    LocaleElementType CTXT_LINE = new LocaleElementType("CTXT_LINE");
    LocaleElementType ID_LINE = new LocaleElementType("ID_LINE");
    LocaleElementType PLURAL_ID_LINE = new LocaleElementType("PLURAL_ID_LINE");
    LocaleElementType STR_LINE = new LocaleElementType("STR_LINE");
    /**
     * The node around a STRING_LITERAL token; LocaleAnnotator visits only these.
     */
    LocaleElementType STRING_LITERAL_EXPRESSION = new LocaleElementType("STRING_LITERAL_EXPRESSION");
}
