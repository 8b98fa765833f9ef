// Stand-in for Realm Java's RealmObject (Realm's native core does not run on the JVM): the base of
// the models that the in-memory store of io.realm.Realm holds.
package io.realm;

public abstract class RealmObject {

    /**
     * On a detached object this does nothing here; Realm throws.
     */
    public final void deleteFromRealm() {
        Realm.delete(this);
    }
}
