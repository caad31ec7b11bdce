package valdetia.lang.psi;

/**
 * The name of a section, brackets included.
 */
public interface IniSectionName extends IniPsiElement
{
}
