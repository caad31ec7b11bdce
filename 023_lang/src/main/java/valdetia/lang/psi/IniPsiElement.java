package valdetia.lang.psi;

import com.intellij.psi.NavigatablePsiElement;

/**
 * Any element of an INI file's tree.
 */
public interface IniPsiElement extends NavigatablePsiElement
{
}
