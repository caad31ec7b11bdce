/*
 * Builds the text, icon and style shown for a JavaScript or ActionScript element in navigation
 * lists. getLocationString first picks a prefix from the element's namespace, its enclosing class,
 * its package, or a hierarchy name for function expressions. appendFileName then adds a
 * parenthesized suffix: a parameter or local-variable label, or a file description from
 * getFileName. getFileName resolves library files to a library or SDK entry name, a node package
 * name or a predefined lib name, and otherwise can add the path relative to the source or content
 * root.
 */
package com.intellij.lang.javascript.index;

import com.intellij.injected.editor.VirtualFileWindow;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.presentable.JSNamedElementPresenter;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSNamespaceDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.impl.CompositeRootCollection;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSImplicitPrototypeElement;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.navigation.ColoredItemPresentation;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.JdkOrderEntry;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.io.File;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSItemPresentation implements ColoredItemPresentation {
  @NotNull
  private final JSPsiElementBase myElement;

  private static final String NODE_MODULES = "node_modules/";
  private static final String NODE_TYPES = "node_modules/@types/";

  public JSItemPresentation(@NotNull JSPsiElementBase element) {
    myElement = element;
  }

  @Override
  public String getPresentableText() {
    return new JSNamedElementPresenter(myElement).getShortName();
  }

  @Override
  @Nullable
  public String getLocationString() {
    PsiFile psiFile = myElement.getContainingFile();
    boolean showPathInformation = true;
    // Only JSElementBase elements can carry a namespace; other elements skip straight to the
    // class, package and function checks.
    JSQualifiedName elementNamespace = myElement instanceof JSElementBase ? ((JSElementBase)myElement).getNamespace() : null;
    if (elementNamespace != null) {
      StringBuilder presentation = new StringBuilder();
      String location = elementNamespace.getQualifiedName();

      // An empty namespace name does not return here; control falls past the else-if branches to
      // the function-expression check and then to the plain file suffix.
      if (!location.isEmpty()) {
        presentation.append(location);
        appendFileName(psiFile, true, presentation);
        return presentation.toString();
      }
    }
    else if (myElement instanceof JSVariable ||
             myElement instanceof JSFunction ||
             myElement instanceof JSNamespaceDeclaration ||
             myElement instanceof JSImplicitPrototypeElement) {

      // Implicit prototype elements take their owner class directly, while other elements use the
      // nearest parent that findParent reports, which may be a class, a file or a package
      // statement.
      PsiElement possibleClazz = myElement instanceof JSImplicitPrototypeElement ? ((JSImplicitPrototypeElement)myElement).getOwnerClass() :
                                 JSResolveUtil.findParent(myElement);

      if (possibleClazz instanceof JSClass) {
        StringBuilder result = new StringBuilder();
        JSAttributeList attributeList = myElement instanceof JSAttributeListOwner ? ((JSAttributeListOwner) myElement).getAttributeList():null;
        String qualifiedName = ((JSClass)possibleClazz).getQualifiedName();
        if (qualifiedName != null) result.append(qualifiedName);

        if (attributeList != null) {
          String namespace = attributeList.getNamespace();
          if (namespace != null) {
            // With class "a.B" and namespace attribute "ns" the prefix becomes "a.B.ns", followed
            // by ", " and the file suffix.
            result.append(".").append(namespace);
          }
        }
        // For ActionScript files, false is passed as showLibraryLocation, so library and SDK entry
        // names are not looked up for class members.
        appendFileName(psiFile, !DialectDetector.isActionScript(psiFile), result);
        return result.toString();
      }
      else if ((possibleClazz instanceof JSFile && DialectDetector.isActionScript(possibleClazz)) ||
               possibleClazz instanceof JSPackageStatement) {
        String qualifiedName = myElement.getQualifiedName();
        // For "pkg.sub.foo" this gives "(pkg.sub)" with no file suffix, and a top-level name gives
        // an empty string.
        String packageName = qualifiedName == null ? "":StringUtil.getPackageName(qualifiedName);
        return packageName.length() > 0?"("+packageName+")" :"";
      }
    } else if (myElement instanceof JSClass) {
      String qName = myElement.getQualifiedName();
      String packageName = representationFromQName(qName);
      // An empty package is returned as is only for ActionScript classes; other classes without a
      // package fall through to the file suffix.
      if (!StringUtil.isEmpty(packageName) || DialectDetector.isActionScript(myElement)) {
        return packageName;
      }
    }
    if (myElement instanceof JSFunctionExpression) {
      // Reached by function expressions that no earlier branch returned for, using the name from
      // which hierarchy searches start as the prefix.
      String qName = JSResolveUtil.getQNameToStartHierarchySearch(myElement);
      if (qName != null) {
        StringBuilder result = new StringBuilder(qName);
        appendFileName(psiFile, true, result);
        return result.toString();
      }
    }

    StringBuilder res = new StringBuilder();
    appendFileName(psiFile, true, res);
    return res.toString();
  }

  private void appendFileName(PsiFile psiFile, boolean showPathInformation, StringBuilder presentation) {
    // TypeScript field parameters are excluded here and, being JSParameter, also skip the next
    // branch, so they get the file suffix.
    if (myElement instanceof JSParameter && !TypeScriptPsiUtil.isFieldParameter((JSParameter)myElement)) {
      appendParenthesizedIfNeeded(presentation, JSBundle.message("javascript.language.term.parameter"));
    }
    else if (!(myElement instanceof JSParameter) && myElement instanceof JSVariable &&
             isLocalScope(((JSVariable)myElement).getDeclarationScope())) {
      // Only variables whose declaration scope isLocalScope accepts get the local label in place
      // of a file name.
      appendParenthesizedIfNeeded(presentation, ((JSVariable)myElement).isConst()
                                                ? JSBundle.message("javascript.language.term.local.const")
                                                : JSBundle.message("javascript.language.term.local.variable"));
    }
    else {
      appendParenthesizedIfNeeded(presentation, getFileName(psiFile, showPathInformation, true));
    }
  }

  /**
   * One leading "(" and one trailing ")" are stripped before appending. An empty builder gets
   * "(text)", a non-empty one ", text", so "a.b" plus "(lodash)" becomes "a.b, lodash".
   */
  private static void appendParenthesizedIfNeeded(StringBuilder presentation, String text) {
    if (StringUtil.isEmpty(text)) return;
    if (text.charAt(0) == '(') {
      text = StringUtil.trimEnd(StringUtil.trimStart(text, "("), ")");
    }
    boolean addParens = presentation.length() == 0;
    presentation.append(addParens ? "(" : ", ").append(text);
    if (addParens) presentation.append(")");
  }

  private static boolean isLocalScope(PsiElement scope) {
    // Class scopes and execution scopes other than functions count as non-local; every other scope
    // counts as local.
    return !(scope instanceof JSClass) && (!(scope instanceof JSExecutionScope) || scope instanceof JSFunction);
  }

  @NotNull
  private static String representationFromQName(String qName) {
    // "a.b.C" gives "(a.b)", while "C" or a null name gives "".
    String packageName = qName != null ? StringUtil.getPackageName(qName) : "";
    return !StringUtil.isEmpty(packageName) ? "("+packageName+")":"";
  }

  public static String getFileName(final PsiFile psiFile) {
    // The public overloads pass showFilePath as false, so their result never includes a
    // root-relative path.
    return getFileName(psiFile, true);
  }

  public static String getFileName(PsiFile psiFile, boolean showLocation) {
    return getFileName(psiFile, showLocation, false);
  }

  private static String getFileName(PsiFile psiFile, boolean showLibraryLocation, boolean showFilePath) {
    // getOriginalFile makes copied or in-memory PSI files resolve to the virtual file of the file
    // they came from.
    VirtualFile file = psiFile.getOriginalFile().getViewProvider().getVirtualFile();
    VirtualFile root = null;
    boolean isFromLibrary = false;

    if (showLibraryLocation) {
      ProjectFileIndex projectFileIndex = ProjectRootManager.getInstance(psiFile.getProject()).getFileIndex();
      if (projectFileIndex.isInLibrary(file)) {
        List<OrderEntry> entriesForFile = projectFileIndex.getOrderEntriesForFile(file);
        // The first order entry that yields a name wins; other entry types yield null and the loop
        // moves on.
        for(int i = 0; i < entriesForFile.size(); ++i) {
          OrderEntry entry = entriesForFile.get(i);
          String entryName = null;

          if (entry instanceof LibraryOrderEntry) {
            entryName = entry.getPresentableName();
            // A library name that looks like a path is cut to the part after the last platform
            // separator.
            int lastSlash = entryName.lastIndexOf(File.separatorChar);
            if (lastSlash != -1) {
              entryName = entryName.substring(lastSlash+1);
            }
          } else if (entry instanceof JdkOrderEntry) {
            Sdk sdk = ((JdkOrderEntry)entry).getJdk();
            if (sdk instanceof CompositeRootCollection) {
              // A composite SDK can name the part of itself that holds this file, not only the SDK
              // as a whole.
              entryName = ((CompositeRootCollection)sdk).getName(file);
            } else {
              entryName = ((JdkOrderEntry)entry).getJdkName();
            }
          }
          if (entryName != null) {
            return entryName;
          }
        }

        // When no entry gives a name, a library.swf inside an archive is mapped to the archive
        // file, and isFromLibrary enables the node package lookup below.
        file = getNameOfPhysicalFile(file);
        isFromLibrary = true;
      }
    }

    if (showFilePath) {
      ProjectFileIndex projectFileIndex = ProjectRootManager.getInstance(psiFile.getProject()).getFileIndex();
      // The source root is preferred, with the content root as fallback; root stays null unless
      // showFilePath is set.
      root = projectFileIndex.getSourceRootForFile(file);

      if (root==null) {
        root = projectFileIndex.getContentRootForFile(file);
      }
    }

    String fileName = file.getName();
    if (JSResolveUtil.isFromPredefinedFile(psiFile)) {

      String baseName = fileName.substring(fileName.lastIndexOf('/') + 1);
      // Predefined files skip both the node package lookup and the relative path.
      return formatPredefinedFileName(baseName);
    } else if (isFromLibrary) {
      String packageDesc = getNodePackageDesc(file);
      // A library file outside any node_modules directory continues to the plain name logic.
      if (packageDesc != null) return packageDesc;
    }

    if (root != null) {
      // An injected file window is replaced by its delegate so that getParent returns a real
      // directory.
      if (file instanceof VirtualFileWindow) file = ((VirtualFileWindow)file).getDelegate();
      String relativePath = VfsUtilCore.getRelativePath(file.getParent(), root, '/');
      // File "a.js" under root/src/util gives "a.js, src/util", while a file directly in the root
      // gives just "a.js".
      if (!StringUtil.isEmpty(relativePath)) fileName = fileName + ", " + relativePath;
    }
    return fileName;
  }

  @Nullable
  private static String getNodePackageDesc(@NotNull VirtualFile file) {
    String path = file.getPath();
    // "/p/node_modules/@types/node/index.d.ts" leaves rest "node/index.d.ts", which gives
    // "(node)".
    int types = path.indexOf(NODE_TYPES);
    if (types != -1) {
      String rest = path.substring(types + NODE_TYPES.length());
      return getPackageDesc(rest);

    }
    int modules = path.indexOf(NODE_MODULES);
    if (modules != -1) {
      String rest = path.substring(modules + NODE_MODULES.length());
      return getPackageDesc(rest);
    }
    return null;
  }

  @NotNull
  private static String formatPredefinedFileName(@NotNull String name) {
    // "lib.es2015.d.ts" becomes "(es2015)"; any other name is returned unchanged.
    if (name.startsWith("lib.") && name.endsWith(".d.ts")) {
      String libVersion = name.substring("lib.".length());
      return "("+StringUtil.trimEnd(libVersion,".d.ts")+")";
    }
    return name;
  }

  @NotNull
  private static String getPackageDesc(@NotNull String rest) {
    // "lodash/index.js" gives "(lodash)", and a rest with no slash, such as "file.js", is wrapped
    // whole.
    int slash = rest.indexOf('/');
    if (slash == -1) return ("(" + rest + ")");

    String firstPart = rest.substring(0, slash);
    // A scoped name keeps its second segment, so "@angular/core/index.d.ts" gives
    // "(@angular/core)"; "@scope/x" has no second slash and gives "(@scope)".
    if (firstPart.length() > 0 && firstPart.charAt(0) == '@') {
      slash = rest.indexOf('/', slash + 1);
      if (slash != -1) firstPart = rest.substring(0, slash);
    }
    return ("(" + firstPart + ")");
  }

  public static VirtualFile getNameOfPhysicalFile(VirtualFile file) {
    // Only a file named library.swf on a jar file system is mapped to its local archive; if that
    // lookup returns null, the original file is kept.
    if ("library.swf".equals(file.getName())) {
      VirtualFileSystem fileSystem = file.getFileSystem();
      if (fileSystem instanceof JarFileSystem) {
        VirtualFile fileForJar = ((JarFileSystem)fileSystem).getLocalByEntry(file);
        if (fileForJar != null) file = fileForJar;
      }
    }
    return file;
  }

  @Override
  @Nullable
  public Icon getIcon(boolean open) {
    // The flags ask the element for an icon that also shows visibility and read status.
    return myElement.getIcon(Iconable.ICON_FLAG_VISIBILITY | Iconable.ICON_FLAG_READ_STATUS);
  }

  @Nullable
  public TextAttributesKey getTextAttributesKey() {
    // Null means no special styling, so only deprecated elements are drawn with the deprecated
    // attributes.
    return JSDocumentationUtils.isDeprecated(myElement) ? CodeInsightColors.DEPRECATED_ATTRIBUTES:null;
  }
}
