/*
 * Empty package-private class that declares no members.
 */
package a.k;

class Placeholder {
}
