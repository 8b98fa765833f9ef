// Stand-in for Realm Java's Realm (Realm's native core does not run on the JVM): an in-memory
// object store with the members the app calls. The store keeps deep copies of the objects handed
// to it; queries return the stored objects, so changes made to them in a transaction are kept, and
// copyFromRealm returns detached deep copies. copyToRealmOrUpdate replaces the stored object whose
// "id" field is equal. Realm.init empties the store.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Writes here need no open transaction, whereas Realm throws IllegalStateException for a write
 * made outside one.
 */
public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    static final Map<Class<?>, List<RealmObject>> store = new HashMap<>();
    // One write transaction at a time, as in Realm.
    private static final ReentrantLock writeLock = new ReentrantLock();

    public static void init(Context context) {
        synchronized (store) {
            store.clear();
        }
    }

    public static Realm getDefaultInstance() {
        // Each call makes a new instance, while Realm hands out a cached, reference-counted
        // instance per thread.
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        writeLock.lock();
    }

    public void commitTransaction() {
        writeLock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    /**
     * Appends even when an object with the same primary key is already stored, where Realm throws.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        E copy = copy(object);
        synchronized (store) {
            store.computeIfAbsent(object.getClass(), c -> new ArrayList<>()).add(copy);
        }
        return copy;
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (store) {
            List<RealmObject> objects = store.computeIfAbsent(object.getClass(), c -> new ArrayList<>());
            Object id = RealmQuery.valueAt(object, "id");
            for (int i = 0; i < objects.size(); i++) {
                if (Objects.equals(RealmQuery.valueAt(objects.get(i), "id"), id)) {
                    E copy = copy(object);
                    objects.set(i, copy);
                    return copy;
                }
            }
            return copyToRealm(object);
        }
    }

    public <E extends RealmObject> E copyFromRealm(E object) {
        return copy(object);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copy(object));
        }
        return copies;
    }

    /**
     * Does nothing here; in Realm, close releases the instance and must match each
     * getDefaultInstance.
     */
    @Override
    public void close() {
    }

    static void delete(RealmObject object) {
        synchronized (store) {
            List<RealmObject> objects = store.get(object.getClass());
            if (objects != null) {
                objects.removeIf(stored -> stored == object);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T copy(T value) {
        try {
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<?>) value) {
                    list.add(copy(item));
                }
                return (T) list;
            }
            if (value instanceof Date) {
                return (T) new Date(((Date) value).getTime());
            }
            if (!(value instanceof RealmObject)) {
                return value;
            }
            Object copy = value.getClass().getDeclaredConstructor().newInstance();
            for (Class<?> c = value.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(copy, copy(field.get(value)));
                    }
                }
            }
            return (T) copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
