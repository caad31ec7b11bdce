package org.jetbrains.plugins.less.psi;

/**
 * A statement of LESS's own (a mixin call, a detached ruleset call, an extend, a plugin): an inspection can be suppressed for it by a
 * comment right before it.
 */
public interface LessStatement extends LessElement {
}
