package valdetia.lang.psi;

import org.jetbrains.annotations.NotNull;

/**
 * The key of a property: its name and optional indexes, as in "key[idx]".
 */
public interface IniKey extends IniPsiElement
{
	/**
	 * IniKeyImpl finds it with findNotNullChildByClass, which fails rather than give null.
	 */
	@NotNull
	IniKeyName getIniKeyName();
}
