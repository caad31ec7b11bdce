package com.jetbrains.localization.ref;

import com.google.common.collect.Lists;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.localization.psi.impl.LocaleLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves a LocaleLocation's file path to matching project files, and to the element at its line
 * when possible.
 */
public class LocationReference implements PsiPolyVariantReference {

    protected final PsiElement myElement;

    public LocationReference(PsiElement element)
    {
        this.myElement = element;
    }

    @Override
    @NotNull
    public PsiElement getElement() {
        return myElement;
    }

    @Override
    @NotNull
    public TextRange getRangeInElement() {
        // The reference covers the element's whole text.
        return new TextRange(0, myElement.getTextLength());
    }

    @NotNull
    @Override
    public String getCanonicalText() {
        return myElement.getText();
    }

    @Override
    public PsiElement resolve() {
        ResolveResult[] resolveResults = multiResolve(false);
        // Resolves only when exactly one file matched; several or none give null.
        return resolveResults.length == 1 ? resolveResults[0].getElement() : null;
    }

    @Override
    public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
        // Renaming through this reference is not supported.
        throw new IncorrectOperationException()               ;
    }

    @Override
    public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
        return null;
    }

    @Override
    public boolean isReferenceTo(@NotNull PsiElement element) {
        // Compares by identity with the single resolve target, so an ambiguous path never matches.
        return resolve() == element;
    }

    @Override
    public boolean isSoft()
    {
        return false;
    }

    @NotNull
    @Override
    public ResolveResult[] multiResolve(boolean incompleteCode) {
        List<ResolveResult> result = new ArrayList<>();

        if(myElement instanceof LocaleLocation) {

            String file = ((LocaleLocation) myElement).getFile();
            // The path is split on '/', the separator PO files use, and reversed, so the file name
            // comes first. For example, "a/b/c.txt" becomes [c.txt, b, a].
            List<String> fileParts = Lists.newArrayList( StringUtil.split(file, "/" ));
            Collections.reverse( fileParts);

            String fileName = fileParts.get(0);
            // Candidates are found by file name alone within project scope; the directory parts
            // are checked afterwards.
            PsiFile[] files = FilenameIndex.getFilesByName(myElement.getProject(), fileName,
                    GlobalSearchScope.projectScope(myElement.getProject()));

            for(PsiFile f: files) {
                addResolveFromFile( f, fileParts, result );
           }
        }

        return result.toArray(ResolveResult.EMPTY_ARRAY);
    }

    private void addResolveFromFile(PsiFile f, List<String> fileParts, List<ResolveResult> result)
    {
        // go from the bottom up, matching the remaining path parts against the file's parent directories

        PsiDirectory psiDirectory = f.getContainingDirectory();
        // Each remaining part must equal the next enclosing directory, walking upward. Directories
        // above the last given part are not checked, so a relative path matches at any depth.
        for(String part: fileParts.subList(1, fileParts.size()))
        {
            if( psiDirectory != null && psiDirectory.getName().equals(part))
            {
                psiDirectory = psiDirectory.getParent();
            }
            else
                // no match, don't add this file, since it's not in the target path
                return;
        }
        addResolveResult( f, result);
    }

    private void addResolveResult(PsiFile file, List<ResolveResult> result)
    {
        // PO line numbers start at 1; the document's line index starts at 0.
        int lineNum = ((LocaleLocation) myElement).getLineNumber() - 1;

        Document d = file.getViewProvider().getDocument();
        // Falls back to the whole file when there is no document or the line is outside it.
        if(d == null || lineNum < 0 || lineNum >= d.getLineCount())
        {
            // just add the file ref
            result.add( new PsiElementResolveResult(file));
        }
        else{

            // add a direct line number reference
            int offset = d.getLineStartOffset(lineNum );

            // An empty line or position can yield no element, so the file is used instead.
            PsiElement resultFile = file.findElementAt( offset);
            if(resultFile != null)
                result.add(new PsiElementResolveResult(resultFile));
            else
                result.add( new PsiElementResolveResult(file));
        }
    }
}
