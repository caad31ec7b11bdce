package valdetia.lang.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.psi.tree.IElementType;

import valdetia.lang.IniTokenTypes;

/**
 * Helpers the INI grammar calls as external rules.
 */
public class IniParserUtil extends GeneratedParserUtilBase
{
	/**
	 * True when the current token starts a line: only white space and comments stand between it and a new line
	 * or the start of the text.
	 */
	public static boolean isAfterNewLine(PsiBuilder builder, int level)
	{
		for(int i = -1; ; i--)
		{
			// Raw lookups include the white space and comments the builder skips; null before the
			// first token counts as a line start.
			IElementType type = builder.rawLookup(i);
			if(type == null || type == IniTokenTypes.NEW_LINE)
			{
				return true;
			}
			if(!IniTokenTypes.WHITESPACES.contains(type) && !IniTokenTypes.COMMENTS.contains(type))
			{
				return false;
			}
		}
	}
}
