// Stand-in for the host IDE's platform: the root type of the tree of a template's data language: the text of the template's
// data tokens (of the template element type) is parsed in the data language, and the rest of the text goes back into that tree
// as leaves of the outer element type, so the tree covers the whole text.
package com.intellij.psi.templateLanguages;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.testFramework.LightVirtualFile;

import java.util.ArrayList;
import java.util.List;

public abstract class TemplateDataElementType extends IFileElementType {
  private final IElementType myTemplateElementType;
  private final IElementType myOuterElementType;

  public TemplateDataElementType(String debugName, Language language, IElementType templateElementType, IElementType outerElementType) {
    super(debugName, language);
    myTemplateElementType = templateElementType;
    myOuterElementType = outerElementType;
  }

  /** The ranges of the text that stand outside the template data, in order. */
  public static class RangeCollector {
    private final List<TextRange> myOuterRanges = new ArrayList<>();

    public void addOuterRange(TextRange range) {
      int last = myOuterRanges.size() - 1;
      if (last >= 0 && myOuterRanges.get(last).getEndOffset() == range.getStartOffset()) {
        myOuterRanges.set(last, new TextRange(myOuterRanges.get(last).getStartOffset(), range.getEndOffset()));
      }
      else {
        myOuterRanges.add(range);
      }
    }

    public List<TextRange> getOuterRanges() { return myOuterRanges; }
  }

  protected Language getTemplateFileLanguage(TemplateLanguageFileViewProvider viewProvider) { return viewProvider.getTemplateDataLanguage(); }

  /** The tree of the data language over the template text of the source. */
  protected PsiFile createTemplateFile(PsiFile psiFile, Language templateLanguage, CharSequence sourceCode,
                                       TemplateLanguageFileViewProvider viewProvider, RangeCollector rangeCollector) {
    // This throws, so each subclass must override it; the platform's version builds the template
    // text with the base lexer and parses it in the data language.
    throw new UnsupportedOperationException("The template's lexer is the subclass's");
  }

  /** The text of the template data tokens the lexer finds in the source; the other tokens' ranges go to the collector. */
  protected CharSequence createTemplateText(CharSequence sourceCode, Lexer baseLexer, RangeCollector rangeCollector) {
    StringBuilder result = new StringBuilder();
    for (baseLexer.start(sourceCode); baseLexer.getTokenType() != null; baseLexer.advance()) {
      if (baseLexer.getTokenType() == myTemplateElementType) result.append(sourceCode, baseLexer.getTokenStart(), baseLexer.getTokenEnd());
      else rangeCollector.addOuterRange(new TextRange(baseLexer.getTokenStart(), baseLexer.getTokenEnd()));
    }
    return result;
  }

  protected PsiFile createPsiFileFromSource(Language language, CharSequence sourceCode, PsiManager manager) {
    LightVirtualFile file = new LightVirtualFile("template", language, sourceCode);
    FileViewProvider viewProvider = new SingleRootFileViewProvider(manager, file, false, language);
    PsiFile psiFile = viewProvider.getPsi(language);
    if (psiFile == null) throw new IllegalStateException("No tree for the template data language " + language);
    return psiFile;
  }

  @Override
  public ASTNode parseContents(PsiFile file, CharSequence text) {
    FileViewProvider provider = file.getViewProvider();
    TemplateLanguageFileViewProvider viewProvider = provider instanceof TemplateLanguageFileViewProvider ? (TemplateLanguageFileViewProvider)provider : null;
    RangeCollector collector = new RangeCollector();
    PsiFile templateFile = createTemplateFile(file, getTemplateFileLanguage(viewProvider), text, viewProvider, collector);
    CompositeElement root = (CompositeElement)templateFile.getNode();
    for (TextRange range : collector.getOuterRanges()) insertOuter(root, range.getStartOffset(), range.substring(text.toString()));
    return root;
  }

  /** Puts a leaf with the outer text at the offset of the tree: before the outermost element starting there (splitting a leaf the offset falls in). */
  private void insertOuter(CompositeElement root, int offset, String outerText) {
    TreeElement outer = ASTFactory.leaf(myOuterElementType, outerText);
    if (offset >= root.getTextLength()) {
      root.rawAddChild(outer, null);
      root.subtreeChanged();
      return;
    }
    TreeElement at = (TreeElement)root.findLeafElementAt(offset);
    int start = at.getStartOffset();
    if (start < offset) {
      LeafElement leaf = (LeafElement)at;
      CompositeElement parent = leaf.getTreeParent();
      String leafText = leaf.getText();
      TreeElement first = ASTFactory.leaf(leaf.getElementType(), leafText.substring(0, offset - start));
      TreeElement second = ASTFactory.leaf(leaf.getElementType(), leafText.substring(offset - start));
      parent.rawAddChild(first, leaf);
      parent.rawAddChild(outer, leaf);
      parent.rawAddChild(second, leaf);
      parent.removeChild(leaf);
      parent.subtreeChanged();
      return;
    }
    while (at.getTreeParent() != root && at.getTreeParent().getFirstChildNode() == at) at = at.getTreeParent();
    CompositeElement parent = at.getTreeParent();
    parent.rawAddChild(outer, at);
    parent.subtreeChanged();
  }
}
