package valdetia;

import com.intellij.lang.Language;

/**
 * The INI language.
 */
public class IniLanguage extends Language
{
	/**
	 * The only instance; the constructor is private.
	 */
	public static final IniLanguage INSTANCE = new IniLanguage();

	private IniLanguage()
	{
		// The ID must be unique among registered languages.
		super("Ini");
	}
}
