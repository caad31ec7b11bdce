// Stand-in for the IDE's Python plug-in: name resolution. A name resolves to its binding in the innermost scope that binds it
// (parameters, assignments, loops, with/except targets, imports, functions and classes; a class body only for names used directly
// in it), then the module, its star imports and the builtins. A module name resolves in the file's folder (relative imports), the
// project's folder, the file's own folder and the interpreter's paths.
package com.jetbrains.python.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PythonFileType;
import com.jetbrains.python.psi.*;
import com.jetbrains.python.sdk.PythonSdkType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PyResolveUtil {
  private static final Key<PyFile> BUILTINS = Key.create("python.builtins");
  private static final ThreadLocal<Set<PsiElement>> RESOLVING = ThreadLocal.withInitial(java.util.HashSet::new);

  private PyResolveUtil() { }

  /** The binding of an unqualified name used at the element. */
  public static PsiElement resolveName(PsiElement element, String name) {
    int offset = element.getTextRange().getStartOffset();
    boolean innermost = true;
    for (PsiElement scope = scopeOwner(element); scope != null; scope = scopeOwner(scope)) {
      PsiElement found = null;
      if (scope instanceof PyFunction || isLambda(scope)) {
        PyParameterList parameters = scope instanceof PyFunction ? ((PyFunction)scope).getParameterList()
                                                                  : com.intellij.psi.util.PsiTreeUtil.getChildOfType(scope, PyParameterList.class);
        if (parameters != null) found = parameters.findParameterByName(name);
        // A name declared global or nonlocal in a function still counts as a local binding here,
        // while the plug-in resolves it in the module or the enclosing function.
        if (found == null && scope instanceof PyFunction && ((PyFunction)scope).getStatementList() != null) {
          found = findBinding(((PyFunction)scope).getStatementList(), name, offset);
        }
      }
      else if (scope instanceof PyClass) {
        if (innermost && ((PyClass)scope).getStatementList() != null) found = findBinding(((PyClass)scope).getStatementList(), name, offset);
      }
      else if (scope instanceof PyFile) {
        found = findBinding(scope, name, offset);
      }
      if (found != null) return found;
      innermost = false;
      if (scope instanceof PyFile) break;
    }
    PyFile builtins = builtins(element.getProject());
    return builtins == null || builtins == element.getContainingFile() ? null : builtins.findExportedName(name);
  }

  private static boolean isLambda(PsiElement e) { return e.getNode() != null && e.getNode().getElementType() == PyElementTypes.LAMBDA_EXPRESSION; }

  /** The function, lambda, class or file whose scope the element is in (decorators and defaults belong to the outer scope). */
  static PsiElement scopeOwner(PsiElement element) {
    PsiElement prev = element;
    for (PsiElement p = element.getParent(); p != null; prev = p, p = p.getParent()) {
      if (p instanceof PyFile) return p;
      if (p instanceof PyFunction && prev instanceof PyStatementList) return p;
      if (p instanceof PyClass && prev instanceof PyStatementList) return p;
      if (isLambda(p) && !(prev instanceof PyParameterList)) return p;
    }
    return null;
  }

  /**
   * The binding of the name in the scope's own statements (not in nested functions and classes): the last one before the offset,
   * else the first one; an import binding is followed to what it imports.
   */
  public static PsiElement findBinding(PsiElement scopeBody, String name, int offset) {
    List<PsiElement> bindings = new ArrayList<>();
    List<PyStarImportElement> starImports = new ArrayList<>();
    collectBindings(scopeBody, name, bindings, starImports);
    PsiElement chosen = null;
    for (PsiElement binding : bindings) if (binding.getTextRange().getStartOffset() < offset) chosen = binding;
    if (chosen == null && !bindings.isEmpty()) chosen = bindings.get(0);
    if (chosen != null) return follow(chosen);
    for (PyStarImportElement star : starImports) {
      PyFile module = ((PyStarImportElementImpl)star).getImportedModule();
      if (module != null && module != scopeBody.getContainingFile() && exportedNames(module).contains(name)) {
        PsiElement found = guarded(module, () -> module.findExportedName(name));
        if (found != null) return found;
      }
    }
    return null;
  }

  private static void collectBindings(PsiElement parent, String name, List<PsiElement> bindings, List<PyStarImportElement> starImports) {
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyImportElement) {
        if (name.equals(((PyImportElement)child).getVisibleName())) bindings.add(child);
        continue;
      }
      if (child instanceof PyStarImportElement) {
        starImports.add((PyStarImportElement)child);
        continue;
      }
      if (child instanceof PyFunction || child instanceof PyClass) {
        if (name.equals(((com.intellij.psi.PsiNamedElement)child).getName())) bindings.add(child);
        continue;
      }
      if (isLambda(child)) continue;
      if (child instanceof PyTargetExpression && ((PyTargetExpression)child).getQualifier() == null) {
        if (name.equals(((PyTargetExpression)child).getName())) bindings.add(child);
        continue;
      }
      // Comprehension targets are collected as bindings of the enclosing scope here, while the
      // plug-in gives each comprehension its own scope.
      collectBindings(child, name, bindings, starImports);
    }
  }

  /** An import binding followed to what it imports (null when that does not resolve); any other binding as it is. */
  private static PsiElement follow(PsiElement binding) {
    if (!(binding instanceof PyImportElement)) return binding;
    return guarded(binding, ((PyImportElement)binding)::resolve);
  }

  private static PsiElement guarded(PsiElement key, java.util.function.Supplier<PsiElement> resolve) {
    Set<PsiElement> resolving = RESOLVING.get();
    if (!resolving.add(key)) return null;
    try {
      return resolve.get();
    }
    finally {
      resolving.remove(key);
    }
  }

  /** The names "from module import *" brings: the module's __all__ when it lists string literals, else its names not starting with _. */
  public static List<String> exportedNames(PyFile module) {
    Set<String> names = new LinkedHashSet<>();
    for (PyTargetExpression target : com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(module, PyTargetExpression.class)) {
      // Only the first assignment to __all__ that is found counts here, while the plug-in also
      // follows later +=, append and extend on it.
      if ("__all__".equals(target.getName()) && target.findAssignedValue() != null) {
        for (PyStringLiteralExpression literal : com.intellij.psi.util.PsiTreeUtil.findChildrenOfType(target.findAssignedValue(), PyStringLiteralExpression.class)) {
          names.add(literal.getStringValue());
        }
        return new ArrayList<>(names);
      }
    }
    collectTopLevelNames(module, names);
    names.removeIf(n -> n.startsWith("_"));
    return new ArrayList<>(names);
  }

  private static void collectTopLevelNames(PsiElement parent, Set<String> names) {
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PyImportElement) {
        if (((PyImportElement)child).getVisibleName() != null) names.add(((PyImportElement)child).getVisibleName());
      }
      else if (child instanceof PyFunction || child instanceof PyClass) {
        if (((com.intellij.psi.PsiNamedElement)child).getName() != null) names.add(((com.intellij.psi.PsiNamedElement)child).getName());
      }
      else if (child instanceof PyTargetExpression) {
        if (((PyTargetExpression)child).getQualifier() == null && ((PyTargetExpression)child).getName() != null) names.add(((PyTargetExpression)child).getName());
      }
      else if (!isLambda(child)) collectTopLevelNames(child, names);
    }
  }

  /** The module or package "from ... import" takes names from. */
  public static PsiElement resolveImportSource(PyFromImportStatement statement) {
    PyReferenceExpression source = statement.getImportSource();
    return source != null ? source.getReference().resolve() : resolveRelativeModule(statement);
  }

  /** The package of "from . import x" (no module name after the dots). */
  public static PsiElement resolveRelativeModule(PyFromImportStatement statement) {
    return resolveModule(QualifiedName.fromComponents(), statement.getContainingFile(), statement.getRelativeLevel());
  }

  /** What the member name stands for in a module (file or package folder) or class. */
  public static PsiElement resolveMember(PsiElement owner, String name) {
    return guarded(owner, () -> {
      if (owner instanceof PyFile) {
        PsiElement found = ((PyFile)owner).findExportedName(name);
        if (found == null && "__init__.py".equals(((PyFile)owner).getName()) && ((PyFile)owner).getContainingDirectory() != null) {
          found = submodule(((PyFile)owner).getContainingDirectory(), name);
        }
        return found;
      }
      if (owner instanceof PsiDirectory) return submodule((PsiDirectory)owner, name);
      if (owner instanceof PyClass) {
        PsiElement found = ((PyClass)owner).findClassMember(name);
        if (found != null) return found;
        // Superclasses are searched depth-first in the order written here, while the plug-in
        // follows Python's method resolution order, which differs when two bases share an
        // ancestor.
        for (PyExpression superClass : ((PyClass)owner).getSuperClassExpressions()) {
          PsiElement resolved = superClass instanceof PyReferenceExpression ? ((PyReferenceExpression)superClass).getReference().resolve() : null;
          if (resolved instanceof PyClass) {
            found = resolveMember(resolved, name);
            if (found != null) return found;
          }
        }
      }
      return null;
    });
  }

  /** The module of the name in the folder: name.py, else the package name/ (its __init__.py, else the folder). */
  private static PsiElement submodule(PsiDirectory directory, String name) {
    PsiFile file = directory.findFile(name + ".py");
    if (file != null) return file;
    PsiDirectory sub = directory.findSubdirectory(name);
    if (sub == null) return null;
    PsiFile init = sub.findFile("__init__.py");
    return init != null ? init : sub;
  }

  /**
   * The module (Python file), package (its __init__.py, else its folder) of the qualified name; relative to the file's package when
   * the level is above 0, else in the import roots.
   */
  public static PsiElement resolveModule(QualifiedName name, PsiFile context, int level) {
    if (name == null || context == null) return null;
    PsiFile file = context.getOriginalFile();
    PsiDirectory start = file.getContainingDirectory();
    if (level > 0) {
      PsiDirectory dir = start;
      for (int i = 1; i < level && dir != null; i++) dir = dir.getParentDirectory();
      return dir == null ? null : inDirectory(dir, name);
    }
    if (name.getComponentCount() == 0) return null;
    for (VirtualFile root : importRoots(file)) {
      PsiDirectory dir = PsiManager.getInstance(file.getProject()).findDirectory(root);
      PsiElement found = dir == null ? null : inDirectory(dir, name);
      if (found != null) return found;
    }
    return null;
  }

  private static PsiElement inDirectory(PsiDirectory dir, QualifiedName name) {
    if (name.getComponentCount() == 0) {
      PsiFile init = dir.findFile("__init__.py");
      return init != null ? init : dir;
    }
    PsiElement current = dir;
    for (String component : name.getComponents()) {
      PsiDirectory folder = current instanceof PsiDirectory ? (PsiDirectory)current
                            : current instanceof PyFile && "__init__.py".equals(((PyFile)current).getName()) ? ((PyFile)current).getContainingDirectory() : null;
      if (folder == null) return null;
      current = submodule(folder, component);
      if (current == null) return null;
    }
    return current;
  }

  /** The project's folder, the file's own folder and the interpreter's paths. */
  static List<VirtualFile> importRoots(PsiFile file) {
    List<VirtualFile> roots = new ArrayList<>();
    Project project = file.getProject();
    VirtualFile base = project.getBaseDir();
    if (base != null) roots.add(base);
    VirtualFile own = file.getVirtualFile() == null ? null : file.getVirtualFile().getParent();
    if (own != null && !roots.contains(own)) roots.add(own);
    for (String path : PythonSdkType.getSysPath(PythonSdkType.findPythonSdk(null))) {
      VirtualFile root = LocalFileSystem.getInstance().findFileByPath(path);
      if (root != null && root.isDirectory() && !roots.contains(root)) roots.add(root);
    }
    return roots;
  }

  /** The doc string of a body: a string literal as its first statement. */
  public static PyStringLiteralExpression docString(PyStatementList body) {
    if (body == null || body.getStatements().length == 0) return null;
    PyStatement first = body.getStatements()[0];
    PyExpression expression = first instanceof PyExpressionStatement ? ((PyExpressionStatement)first).getExpression() : null;
    return expression instanceof PyStringLiteralExpression ? (PyStringLiteralExpression)expression : null;
  }

  /** The host's skeleton of the builtins module (classes and functions without their code), one per project. */
  public static PyFile builtins(Project project) {
    synchronized (project) {
      PyFile builtins = project.getUserData(BUILTINS);
      if (builtins == null) {
        // The builtins come from a resource bundled with this stub, while the plug-in takes them
        // from type stubs tied to the project's interpreter.
        try (InputStream in = PyResolveUtil.class.getResourceAsStream("/python-skeletons/builtins.py")) {
          if (in == null) return null;
          String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
          builtins = (PyFile)PsiFileFactory.getInstance(project).createFileFromText("builtins.py", PythonFileType.INSTANCE, text);
          project.putUserData(BUILTINS, builtins);
        }
        catch (IOException e) {
          return null;
        }
      }
      return builtins;
    }
  }
}
