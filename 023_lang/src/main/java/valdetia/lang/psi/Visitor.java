package valdetia.lang.psi;

import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * Visitor of INI elements; each visit falls back to visitIniPsiElement, then visitElement.
 */
public class Visitor extends PsiElementVisitor
{
	public void visitIniKey(@NotNull IniKey o)
	{
		visitIniPsiElement(o);
	}

	public void visitIniKeyName(@NotNull IniKeyName o)
	{
		visitIniPsiElement(o);
	}

	public void visitIniProperty(@NotNull IniProperty o)
	{
		visitIniPsiElement(o);
	}

	public void visitIniSection(@NotNull IniSection o)
	{
		visitIniPsiElement(o);
	}

	public void visitIniSectionName(@NotNull IniSectionName o)
	{
		visitIniPsiElement(o);
	}

	public void visitIniValue(@NotNull IniValue o)
	{
		visitIniPsiElement(o);
	}

	/**
	 * Reached by every typed visit that is not overridden or that calls super; override it to
	 * handle all INI elements alike.
	 */
	public void visitIniPsiElement(@NotNull IniPsiElement o)
	{
		visitElement(o);
	}
}
