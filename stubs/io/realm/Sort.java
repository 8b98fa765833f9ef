// Stand-in for Realm Java's Sort (Realm's native core does not run on the JVM).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
