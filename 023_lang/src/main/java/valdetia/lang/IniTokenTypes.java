package valdetia.lang;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import valdetia.IniLanguage;

/**
 * Tokens of the INI lexer.
 */
public interface IniTokenTypes
{
	/**
	 * Includes its brackets, as "[main]"; without a closing bracket it runs to the end of the
	 * line.
	 */
	IElementType SECTION_NAME = new IElementType("SECTION_NAME", IniLanguage.INSTANCE);
	IElementType KEY_NAME = new IElementType("KEY_NAME", IniLanguage.INSTANCE);
	IElementType ARRAY_INDEX_OPERATOR_BEGIN = new IElementType("ARRAY_INDEX_OPERATOR_BEGIN", IniLanguage.INSTANCE);
	IElementType ARRAY_INDEX_OPERAND_PART = new IElementType("ARRAY_INDEX_OPERAND_PART", IniLanguage.INSTANCE);
	IElementType ARRAY_INDEX_OPERATOR_END = new IElementType("ARRAY_INDEX_OPERATOR_END", IniLanguage.INSTANCE);
	IElementType ASSIGNMENT_OPERATOR = new IElementType("ASSIGNMENT_OPERATOR", IniLanguage.INSTANCE);
	// One line of a value; a value continues on the next line after a line ending in a backslash.
	IElementType MULTILINE_VALUE_PART = new IElementType("MULTILINE_VALUE_PART", IniLanguage.INSTANCE);
	IElementType COMMENT = new IElementType("COMMENT", IniLanguage.INSTANCE);
	IElementType NEW_LINE = new IElementType("NEW_LINE", IniLanguage.INSTANCE);

	/**
	 * Line breaks are grouped with white space; IniParserUtil.isAfterNewLine finds them again
	 * through raw lookups.
	 */
	TokenSet WHITESPACES = TokenSet.create(TokenType.WHITE_SPACE, NEW_LINE);
	TokenSet COMMENTS = TokenSet.create(COMMENT);
	/**
	 * Value lines are the only string literal tokens.
	 */
	TokenSet STRING_LITERALS = TokenSet.create(MULTILINE_VALUE_PART);
}
