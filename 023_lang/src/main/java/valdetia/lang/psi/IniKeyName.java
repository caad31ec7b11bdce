package valdetia.lang.psi;

/**
 * The name part of a key.
 */
public interface IniKeyName extends IniPsiElement
{
}
