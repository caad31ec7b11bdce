package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.junit.jupiter.api.Test;

/** Ruby classes and modules in a refactoring list, and the members a class uses. */
class RubyRefactoringHelpersTest {
  /** A Ruby class with children, names, an icon, and references resolving to the given targets. */
  static class Element extends UserDataHolderBase implements RClass {
    final List<PsiElement> children = new ArrayList<>();
    PsiElement[] targets = {};
    String name;
    String qualifiedName;
    List<Integer> iconFlags = new ArrayList<>();
    Icon icon;

    @Override public String getName() { return name; }
    @Override public String getQualifiedName() { return qualifiedName; }
    @Override public Icon getIcon(int flags) { iconFlags.add(flags); return icon; }
    @Override public void acceptChildren(PsiElementVisitor visitor) { for (PsiElement child : children) child.accept(visitor); }
    @Override public void accept(PsiElementVisitor visitor) { visitor.visitElement(this); }

    @Override
    public PsiReference[] getReferences() {
      PsiReference[] refs = new PsiReference[targets.length];
      for (int i = 0; i < targets.length; i++) {
        PsiElement target = targets[i];
        refs[i] = (PsiReference)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{PsiReference.class},
                                                       (p, m, a) -> m.getName().equals("resolve") ? target : null);
      }
      return refs;
    }
  }

  /** An identifier: it takes the identifier's visit. */
  static class Identifier extends Element implements RIdentifier {
    Identifier(PsiElement... targets) { this.targets = targets; }
    @Override public void accept(PsiElementVisitor visitor) { RIdentifier.super.accept(visitor); }
  }

  static class NotRuby extends UserDataHolderBase implements PsiElement { }

  @Test
  void rendersQualifiedNameAndIconOfAClass() {
    Element rClass = new Element();
    rClass.name = "C";
    rClass.qualifiedName = "A::C";
    rClass.icon = new ImageIcon();
    JLabel label = (JLabel)new RubyClassCellRenderer().getListCellRendererComponent(new JList<>(), rClass, 0, false, false);
    assertEquals("A::C", label.getText());
    assertSame(rClass.icon, label.getIcon());
    assertEquals(List.of(3), rClass.iconFlags);
    rClass.qualifiedName = null;
    assertEquals("C", RubyClassCellRenderer.getClassText(rClass));
  }

  @Test
  void moduleShowsItsQualifiedNameAndKeepsTheIcon() {
    Icon before = new ImageIcon();
    JLabel label = new JLabel(before);
    RModule module = (RModule)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{RModule.class},
                                                     (p, m, a) -> m.getName().equals("getQualifiedName") ? "A::M" : null);
    RubyClassCellRenderer.customizeRenderer(label, module, false);
    assertEquals("A::M", label.getText());
    assertSame(before, label.getIcon());
  }

  @Test
  void collectsResolvedRubyMembersOnce() {
    Element member = new Element();
    Element skipped = new Element();
    PsiElement notRuby = new NotRuby();
    Element body = new Element();
    body.children.add(new Identifier(notRuby, null, member));
    body.children.add(new Identifier(skipped, member));
    Element rClass = new Element();
    rClass.children.add(body);

    Set<RPsiElement> found = new LinkedHashSet<>();
    rClass.accept(new RubyClassMemberCollector(found) {
      @Override protected boolean shouldCollect(RPsiElement rubyMember) { return rubyMember != skipped; }
    });
    assertEquals(Set.of(member), found);
  }
}
