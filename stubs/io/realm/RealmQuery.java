// Stand-in for Realm Java's RealmQuery (Realm's native core does not run on the JVM): conditions on
// field paths such as "folder.key", all of them joined by AND, over the objects of io.realm.Realm's
// in-memory store.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * An unknown field name surfaces only when a stored object is tested, not when the condition is
 * added as in Realm, and with no stored objects it raises nothing.
 */
public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    /**
     * Groups are ignored here, so a grouped condition is just one more AND term.
     */
    public RealmQuery<E> beginGroup() {
        return this;
    }

    public RealmQuery<E> endGroup() {
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> equalTo(String fieldPath, Object value) {
        conditions.add(object -> Objects.equals(valueAt(object, fieldPath), value));
        return this;
    }

    public RealmQuery<E> in(String fieldPath, Object[] values) {
        List<Object> accepted = Arrays.asList(values);
        conditions.add(object -> accepted.contains(valueAt(object, fieldPath)));
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmQuery<E> sort(String fieldPath, Sort sort) {
        Comparator<Object> byField = Comparator.comparing(object -> (Comparable<Object>) valueAt(object, fieldPath),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sort == Sort.DESCENDING ? byField.reversed() : byField;
        return this;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        synchronized (Realm.store) {
            for (RealmObject object : Realm.store.getOrDefault(clazz, new ArrayList<>())) {
                if (conditions.stream().allMatch(condition -> condition.test(object))) {
                    results.add((E) object);
                }
            }
        }
        if (order != null) {
            results.sort(order);
        }
        return results;
    }

    static Object valueAt(Object object, String fieldPath) {
        for (String name : fieldPath.split("\\.")) {
            if (object == null) {
                return null;
            }
            object = fieldValue(object, name);
        }
        return object;
    }

    private static Object fieldValue(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field '" + name + "' in " + object.getClass().getName());
    }
}
