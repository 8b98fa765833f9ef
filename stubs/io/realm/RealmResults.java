// Stand-in for Realm Java's RealmResults (Realm's native core does not run on the JVM): the stored
// objects a query found, at the time it ran.
package io.realm;

import java.util.ArrayList;

/**
 * A plain, modifiable list fixed when filled, unlike Realm's live, auto-updating results.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    public void deleteAllFromRealm() {
        for (E object : this) {
            Realm.delete(object);
        }
        clear();
    }
}
