// Stand-in for Realm Java's RealmList (Realm's native core does not run on the JVM): a plain list
// of values or objects held by a model.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
