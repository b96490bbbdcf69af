/*
 * Stand-in for io.realm.RealmQuery (see Realm). Conditions are joined with AND; or() starts
 * another alternative of the current group, so AND binds tighter than OR, and
 * beginGroup()/endGroup() bracket a group. String conditions are case-sensitive, as Realm's are
 * by default.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E>
{
    private final List<E> objects;
    // open groups, innermost first; a group is a list of alternatives, each a list of conditions
    private final Deque<List<List<Predicate<E>>>> groups = new ArrayDeque<>();

    RealmQuery (List<E> objects)
    {
        this.objects = objects;
        beginGroup();
    }

    static Field field (Class<?> clazz, String name)
    {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass())
        {
            try
            {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            }
            catch (NoSuchFieldException ignore)
            {
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + clazz.getName());
    }

    static Object value (Object object, String name)
    {
        try
        {
            return field(object.getClass(), name).get(object);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private RealmQuery<E> add (Predicate<E> condition)
    {
        List<List<Predicate<E>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private static <E> Predicate<E> matcher (List<List<Predicate<E>>> group)
    {
        return object -> group.stream().anyMatch(alternative -> alternative.stream().allMatch(c -> c.test(object)));
    }

    /**
     * Conditions run only inside findAll, so an unknown field name is reported only there, and not
     * at all when no object is tested. Realm instead throws IllegalArgumentException as soon as
     * the condition is added.
     */
    public RealmQuery<E> greaterThan (String field, int value)
    {
        return add(o -> (Integer) value(o, field) > value);
    }

    public RealmQuery<E> equalTo (String field, String value)
    {
        return add(o -> Objects.equals(value(o, field), value));
    }

    public RealmQuery<E> equalTo (String field, int value)
    {
        return add(o -> (Integer) value(o, field) == value);
    }

    public RealmQuery<E> notEqualTo (String field, String value)
    {
        return add(o -> !Objects.equals(value(o, field), value));
    }

    public RealmQuery<E> contains (String field, String value)
    {
        return add(o -> value(o, field) != null && ((String) value(o, field)).contains(value));
    }

    public RealmQuery<E> beginGroup ()
    {
        List<List<Predicate<E>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        groups.push(group);
        return this;
    }

    public RealmQuery<E> endGroup ()
    {
        return add(matcher(groups.pop()));
    }

    public RealmQuery<E> or ()
    {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmResults<E> findAll ()
    {
        Predicate<E> matches = matcher(groups.getLast());
        List<E> found = new ArrayList<>();
        for (E object : objects) if (matches.test(object)) found.add(object);
        return new RealmResults<>(found);
    }

    public RealmResults<E> findAllSorted (String field, Sort sortOrder)
    {
        return findAll().sort(field, sortOrder);
    }
}
