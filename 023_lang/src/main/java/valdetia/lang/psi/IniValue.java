package valdetia.lang.psi;

/**
 * The value of a property, possibly over several continued lines.
 */
public interface IniValue extends IniPsiElement
{
}
