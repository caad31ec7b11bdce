package valdetia.lang.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import static valdetia.lang.IniTokenTypes.*;

/**
 * Lexer of INI files. A line holds a section name ("[name]"), a comment (starting with ';' or '#'), or a key
 * with optional indexes ("key[idx]") and an optional "= value". A value runs to the end of its line; a value
 * line ending in a backslash is continued by the next line. New lines are tokens of their own.
 */
public class IniLexer extends LexerBase
{
	private static final int LINE_START = 0;
	private static final int AFTER_KEY = 1;
	private static final int IN_INDEX = 2;
	private static final int VALUE = 3;
	private static final int AFTER_SECTION = 4;
	private static final int CONTINUATION = 5;
	private static final int AFTER_VALUE = 6;

	private CharSequence myBuffer;
	private int myBufferEnd;
	private int myState;
	private int myNextState;
	private int myTokenStart;
	private int myTokenEnd;
	private IElementType myTokenType;

	@Override
	public void start(CharSequence buffer, int startOffset, int endOffset, int initialState)
	{
		myBuffer = buffer;
		myBufferEnd = endOffset;
		myTokenEnd = startOffset;
		myNextState = initialState;
		advance();
	}

	@Override
	public IElementType getTokenType()
	{
		return myTokenType;
	}

	@Override
	public int getState()
	{
		return myState;
	}

	@Override
	public int getTokenStart()
	{
		return myTokenStart;
	}

	@Override
	public int getTokenEnd()
	{
		return myTokenEnd;
	}

	@Override
	public CharSequence getBufferSequence()
	{
		return myBuffer;
	}

	@Override
	public int getBufferEnd()
	{
		return myBufferEnd;
	}

	@Override
	public void advance()
	{
		myTokenStart = myTokenEnd;
		myState = myNextState;
		if(myTokenStart >= myBufferEnd)
		{
			myTokenType = null;
			return;
		}
		int p = myTokenStart;
		char c = myBuffer.charAt(p);
		if(c == '\n' || c == '\r')
		{
			int end = p + 1;
			if(c == '\r' && end < myBufferEnd && myBuffer.charAt(end) == '\n')
			{
				end++;
			}
			// After a continued value line the next line goes on with the value.
			token(NEW_LINE, end, myState == CONTINUATION ? VALUE : LINE_START);
			return;
		}
		if(isSpace(c))
		{
			int end = p;
			while(end < myBufferEnd && isSpace(myBuffer.charAt(end)))
			{
				end++;
			}
			token(TokenType.WHITE_SPACE, end, myState);
			return;
		}
		int lineEnd = lineEnd(p);
		switch(myState)
		{
			case LINE_START:
				if(c == ';' || c == '#')
				{
					token(COMMENT, lineEnd, LINE_START);
				}
				else if(c == '[')
				{
					int end = p + 1;
					while(end < lineEnd && myBuffer.charAt(end) != ']')
					{
						end++;
					}
					token(SECTION_NAME, end < lineEnd ? end + 1 : trimEnd(p, lineEnd), AFTER_SECTION);
				}
				else if(c == '=')
				{
					token(ASSIGNMENT_OPERATOR, p + 1, VALUE);
				}
				else
				{
					int end = p;
					while(end < lineEnd && myBuffer.charAt(end) != '=' && myBuffer.charAt(end) != '[')
					{
						end++;
					}
					token(KEY_NAME, trimEnd(p, end), AFTER_KEY);
				}
				return;
			case AFTER_KEY:
				if(c == '[')
				{
					token(ARRAY_INDEX_OPERATOR_BEGIN, p + 1, IN_INDEX);
				}
				else if(c == '=')
				{
					token(ASSIGNMENT_OPERATOR, p + 1, VALUE);
				}
				else
				{
					token(TokenType.BAD_CHARACTER, wordEnd(p, lineEnd, "=["), AFTER_KEY);
				}
				return;
			case IN_INDEX:
				if(c == ']')
				{
					token(ARRAY_INDEX_OPERATOR_END, p + 1, AFTER_KEY);
				}
				else
				{
					token(ARRAY_INDEX_OPERAND_PART, wordEnd(p, lineEnd, "]"), IN_INDEX);
				}
				return;
			case VALUE:
			{
				int end = trimEnd(p, lineEnd);
				token(MULTILINE_VALUE_PART, end, myBuffer.charAt(end - 1) == '\\' ? CONTINUATION : AFTER_VALUE);
				return;
			}
			case AFTER_SECTION:
				if(c == ';' || c == '#')
				{
					token(COMMENT, lineEnd, AFTER_SECTION);
				}
				else
				{
					token(TokenType.BAD_CHARACTER, wordEnd(p, lineEnd, ";#"), AFTER_SECTION);
				}
				return;
			default:
				token(TokenType.BAD_CHARACTER, wordEnd(p, lineEnd, ""), myState);
		}
	}

	private void token(IElementType type, int end, int nextState)
	{
		myTokenType = type;
		myTokenEnd = end;
		myNextState = nextState;
	}

	private static boolean isSpace(char c)
	{
		return c == ' ' || c == '\t' || c == '\f';
	}

	private int lineEnd(int p)
	{
		while(p < myBufferEnd && myBuffer.charAt(p) != '\n' && myBuffer.charAt(p) != '\r')
		{
			p++;
		}
		return p;
	}

	/** The end of the text from start to end without trailing white space (start is not white space). */
	private int trimEnd(int start, int end)
	{
		while(end > start + 1 && isSpace(myBuffer.charAt(end - 1)))
		{
			end--;
		}
		return end;
	}

	/** The end of the run of characters from p that are neither white space nor one of the stops. */
	private int wordEnd(int p, int lineEnd, String stops)
	{
		int end = p + 1;
		while(end < lineEnd && !isSpace(myBuffer.charAt(end)) && stops.indexOf(myBuffer.charAt(end)) < 0)
		{
			end++;
		}
		return end;
	}
}
