package com.intellij.database.data.types;

import com.intellij.database.data.types.domain.Domain;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import com.intellij.database.util.Version;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The domains of a DBMS (of the server versions it suits), by name in any case; a domain added under a name already
 * there replaces the earlier one.
 */
public class DomainRegistry {
  /**
   * Insertion order decides which domain findDomain returns first. Replacing a domain under an
   * existing key keeps the earlier slot.
   */
  private final Map<String, Domain> myDomains = new LinkedHashMap<>();

  protected void add(@NotNull Domain domain) {
    myDomains.put(key(domain.getName()), domain);
  }

  protected void remove(@NotNull String name) {
    myDomains.remove(key(name));
  }

  public @NotNull List<Domain> getDomains() {
    return new ArrayList<>(myDomains.values());
  }

  /**
   * The domain of the name (arguments after it, as in "varchar(10)", left out).
   */
  public @Nullable Domain getDomain(@NotNull String typeName) {
    int paren = typeName.indexOf('(');
    // "VARCHAR(10)" looks up "varchar". The key is trimmed after cutting the arguments, so "int
    // (4)" finds "int".
    return myDomains.get(key(paren < 0 ? typeName : typeName.substring(0, paren)));
  }

  /**
   * The first domain the column suits, in the order they were added.
   */
  public @Nullable Domain findDomain(@NotNull ColumnDescriptor descriptor) {
    for (Domain domain : myDomains.values()) {
      if (domain.isSuitable(descriptor)) return domain;
    }
    return null;
  }

  /**
   * Whether these domains are the server version's (any when the version is not known).
   */
  public boolean isSuitable(@Nullable Version version) {
    // Always true here, for any version and for null.
    return true;
  }

  private static @NotNull String key(@NotNull String name) {
    // Locale.ROOT keeps keys independent of the default locale's case rules.
    return name.trim().toLowerCase(Locale.ROOT);
  }
}
