/*
 * Builds PSI elements by parsing text in a throwaway INI file. createNamedElement writes "name=1",
 * parses it, then walks the whole tree with a visitor to pick out the property.
 */
package valdetia.lang.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

import valdetia.file.IniFileType;

import org.jetbrains.annotations.NotNull;

public class SimpleElementFactory
{
	public static IniProperty createNamedElement(Project project, String name)
	{
		PsiFile file = createDummyFile(project, name + "=1");
		// A one-slot array lets the anonymous visitor hand its result back.
		final IniProperty[] ret = new IniProperty[1];
		file.accept(new Visitor()
		{
			@Override
			public void visitIniProperty(@NotNull IniProperty iniProperty)
			{
				// If the text parses into several properties, the last one visited wins.
				ret[0] = iniProperty;
				super.visitIniProperty(iniProperty);
			}


			@Override
			public void visitElement(PsiElement element)
			{
				// A plain visitor's visitElement does nothing, so this override is what makes the
				// walk reach nested properties.
				element.acceptChildren(this);
			}
		});
		// Null when the name does not parse into any property.
		return ret[0];
	}


	@NotNull
	private static PsiFile createDummyFile(Project project, String fileText)
	{
		return PsiFileFactory
				.getInstance(project)
				.createFileFromText("DUMMY__." + IniFileType.INSTANCE.getDefaultExtension(), IniFileType.INSTANCE,
						fileText, System.currentTimeMillis(), false);
	}
}
