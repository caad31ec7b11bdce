/*
 * Flags JavaScript code that moves a value between names from different coordinate groups, such as
 * assigning a height to a width or passing y where a parameter is named x. Each visitor case
 * reduces the two names it compares through findNameGroup, which splits a name into words and
 * looks them up in a word-to-group map built by addNameGroup. A pair is reported only when both
 * names get a group and the groups differ. Name groups and the set of excluded qualifier classes
 * are configurable, and readSettings and writeSettings persist them to XML.
 */
package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.NameUtil;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSSuspiciousNameCombinationInspectionBase extends JSInspection {
  /**
   * Raw group strings in the order added; writeSettings writes these back out unchanged.
   */
  protected final List<String> myNameGroups = new ArrayList<>();
  /**
   * Maps each trimmed, lower-cased word to its raw group string; a word listed in two groups maps
   * to the group added later.
   */
  private final Map<String,String> myWordToGroupMap = new HashMap<>();
  private final Set<String> myExcludedClasses = new HashSet<>();
  /**
   * Comma-separated class names whose qualified members are skipped; the constructor parses the
   * "Math" default into myExcludedClasses.
   */
  protected String myExcludedClassNames = "Math";
  @NonNls private static final String ELEMENT_GROUPS = "group";
  @NonNls private static final String ATTRIBUTE_NAMES = "names";
  @NonNls private static final String ELEMENT_EXCLUDE = "exclude";
  @NonNls private static final String ATTRIBUTE_CLASSES = "classes";

  /**
   * Two default groups: horizontal words versus vertical words, so "width" and "height" land in
   * different groups.
   */
  public JSSuspiciousNameCombinationInspectionBase() {
    addNameGroup("x,width,left,right");
    addNameGroup("y,height,top,bottom");
    addExcludedClasses();
  }

  /**
   * Each comma-separated word is registered under the whole group string, so findNameGroup can
   * compare groups with equals.
   */
  protected void addNameGroup(String nameGroup) {
    myNameGroups.add(nameGroup);
    List<String> words = StringUtil.split(nameGroup, ",");
    for (String word : words) {
      myWordToGroupMap.put(word.trim().toLowerCase(), nameGroup);
    }
  }

  private void addExcludedClasses() {
    List<String> classNames = StringUtil.split(myExcludedClassNames, ",");
    for (String className : classNames) {
      myExcludedClasses.add(className.trim());
    }
  }

  /**
   * Parses the new list and adds its names to the current set without removing earlier ones.
   */
  protected void addExcludedClasses(String classNames) {
    myExcludedClassNames = classNames;
    addExcludedClasses();
  }

  protected void clearNameGroups() {
    myNameGroups.clear();
    myWordToGroupMap.clear();
  }

  protected void clearExcludedClasses() {
    myExcludedClasses.clear();
  }

  @Override
  @Nls
  @NotNull
  public String getDisplayName() {
    return JSBundle.message("js.suspicious.name.combination.inspection.name");
  }

  @Override
  public void readSettings(@NotNull Element node) throws InvalidDataException {
    // Clears groups first so the stored groups replace the constructor defaults instead of adding
    // to them.
    clearNameGroups();
    for (Object o : node.getChildren(ELEMENT_GROUPS)) {
      Element e = (Element)o;
      addNameGroup(e.getAttributeValue(ATTRIBUTE_NAMES));
    }

    // With no "exclude" element the excluded set ends up empty.
    Element child = node.getChild(ELEMENT_EXCLUDE);
    clearExcludedClasses();
    if (child != null) {
      addExcludedClasses(child.getAttributeValue(ATTRIBUTE_CLASSES));
    }
  }

  @Override
  public void writeSettings(@NotNull Element node) throws WriteExternalException {
    for (String group : myNameGroups) {
      Element e = new Element(ELEMENT_GROUPS);
      node.addContent(e);
      e.setAttribute(ATTRIBUTE_NAMES, group);
    }

    Element e = new Element(ELEMENT_EXCLUDE);
    node.addContent(e);
    e.setAttribute(ATTRIBUTE_CLASSES, myExcludedClassNames);
  }

  /**
   * True only when the reference is qualified and the qualifier resolves to an excluded class,
   * either directly or through a variable whose type resolves to one; for example, "Math.max" is
   * skipped with the default settings.
   */
  private boolean isExcluded(JSReferenceExpression referenceExpression) {
    final JSExpression qualifier = referenceExpression.getQualifier();
    if (qualifier instanceof JSReferenceExpression) {
      final PsiElement element = ((JSReferenceExpression)qualifier).resolve();
      String name = null;
      if (element instanceof JSClass) {
        name = ((JSClass)element).getName();
      } else if (element instanceof JSVariable) {
        JSType type = ((JSVariable)element).getJSType();
        JSClass jsClass = type != null ? type.resolveClass() : null;
        if (jsClass != null) {
          name = jsClass.getName();
        }
      }
      return name != null && myExcludedClasses.contains(name);
    }
    return false;
  }

  @Override
  @NotNull
  protected JSElementVisitor createVisitor(final ProblemsHolder holder, LocalInspectionToolSession session) {
    JSElementVisitor visitor = new JSElementVisitor() {
      @Override
      public void visitJSVariable(JSVariable node) {
        // Covers "var w = height": the declared name is the target and the initializer's name is
        // the source.
        if (node.hasInitializer()) {
          JSExpression initializer = node.getInitializer();
          if (initializer instanceof JSReferenceExpression) {
            String referencedName = ((JSReferenceExpression)initializer).getReferencedName();
            String name = node.getName();
            if (isSuspiciousNameCombination(name, referencedName)) {
              holder.registerProblem(node,
                                     JSBundle.message("js.suspicious.name.assignment", referencedName, name));
            }
          }
        }
      }

      @Override
      public void visitJSAssignmentExpression(JSAssignmentExpression node) {
        JSExpression lOperand = node.getLOperand();
        JSExpression rOperand = node.getROperand();

        // Unwraps a definition wrapper so the plain reference on the left can be checked.
        if (lOperand instanceof JSDefinitionExpression) {
          lOperand = ((JSDefinitionExpression)lOperand).getExpression();
        }

        if (lOperand instanceof JSReferenceExpression && rOperand instanceof JSReferenceExpression) {
          // Only the left side's qualifier is checked for exclusion.
          if (isExcluded((JSReferenceExpression)lOperand)) {
            return;
          }

          String name1 = ((JSReferenceExpression)lOperand).getReferencedName();
          String name2 = ((JSReferenceExpression)rOperand).getReferencedName();
          if (isSuspiciousNameCombination(name1, name2)) {
            holder.registerProblem(node,
                                   JSBundle.message("js.suspicious.name.assignment", name2, name1));
          }
        }
      }

      @Override
      public void visitJSCallExpression(JSCallExpression node) {
        JSExpression methodExpression = node.getMethodExpression();
        if (methodExpression instanceof JSReferenceExpression) {
          if (isExcluded((JSReferenceExpression)methodExpression)) {
            return;
          }

          // Parameter names are only known when the callee resolves to a function declaration.
          PsiElement method = ((JSReferenceExpression)methodExpression).resolve();
          if (method instanceof JSFunction) {
            JSArgumentList argumentList = node.getArgumentList();
            if (argumentList != null) {
              JSExpression[] arguments = argumentList.getArguments();
              JSParameterItem[] parameters = ((JSFunction)method).getParameters();
              // Pairs arguments with parameters by position up to the shorter of the two lists, so
              // extra arguments or missing ones are not compared.
              for (int i = 0; i < parameters.length && i < arguments.length; i++) {
                JSExpression argument = arguments[i];
                if (argument instanceof JSReferenceExpression) {
                  String referencedName = ((JSReferenceExpression)argument).getReferencedName();
                  // Skips arguments whose name has no group before the parameter name is looked
                  // up.
                  if (findNameGroup(referencedName) != null) {
                    String name = parameters[i].getName();
                    if (isSuspiciousNameCombination(name, referencedName)) {
                      holder.registerProblem(argument,
                                             JSBundle.message("js.suspicious.name.parameter", referencedName, name));
                    }
                  }
                }
              }
            }
          }
        }
      }

      @Override
      public void visitJSReturnStatement(JSReturnStatement node) {
        JSExpression expression = node.getExpression();
        if (expression instanceof JSReferenceExpression) {
          // Compares the returned name against the nearest enclosing function's name; for example,
          // "getWidth" returning "top" is flagged.
          JSFunction function = PsiTreeUtil.getParentOfType(node, JSFunction.class);
          if (function != null) {
            String functionName = function.getName();
            String referencedName = ((JSReferenceExpression)expression).getReferencedName();
            if (isSuspiciousNameCombination(functionName, referencedName)) {
              holder.registerProblem(node,
                                     JSBundle.message("js.suspicious.name.return", referencedName, functionName));
            }
          }
        }
      }

      @Override
      public void visitJSProperty(JSProperty node) {
        JSExpression value = node.getValue();
        if (value instanceof JSReferenceExpression) {
          String name = node.getName();
          String referencedName = ((JSReferenceExpression)value).getReferencedName();
          if (isSuspiciousNameCombination(name, referencedName)) {
            holder.registerProblem(node,
                                   JSBundle.message("js.suspicious.name.assignment", referencedName, name));
          }
        }
      }
    };
    return visitor;
  }

  /**
   * Worked case: "width" gives the horizontal group and "height" gives the vertical one, so the
   * pair is suspicious; "width" and "left" share a group, and "count" has none, so neither pair is
   * reported.
   */
  private boolean isSuspiciousNameCombination(@Nullable String name1,
                                              @Nullable String name2) {
    final String nameGroup1 = findNameGroup(name1);
    final String nameGroup2 = findNameGroup(name2);
    return nameGroup1 != null &&
           nameGroup2 != null &&
           !nameGroup1.equals(nameGroup2);
  }

  @Nullable
  private String findNameGroup(@Nullable String name) {
    if (name == null) return null;
    final String[] words = NameUtil.splitNameIntoWords(name);
    // a name whose words belong to different groups gets no group
    String result = null;
    for (String word : words) {
      String group = myWordToGroupMap.get(word.toLowerCase());
      if (group != null) {
        if (result == null) {
          result = group;
        } else if (!result.equals(group)) {
          result = null;
          break;
        }
      }
    }
    return result;
  }
}
