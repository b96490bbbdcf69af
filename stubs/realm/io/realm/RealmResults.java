/*
 * Stand-in for io.realm.RealmResults (see Realm): the objects that a query found, in order.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A fixed list, unlike Realm's RealmResults, which stays live and follows later writes.
 */
public class RealmResults<E> extends AbstractList<E>
{
    private final List<E> objects;

    RealmResults (List<E> objects)
    {
        this.objects = objects;
    }

    @Override
    public E get (int index)
    {
        return objects.get(index);
    }

    @Override
    public int size ()
    {
        return objects.size();
    }

    @SuppressWarnings ({"unchecked", "rawtypes"})
    public RealmResults<E> sort (String field, Sort sortOrder)
    {
        Comparator<E> order = Comparator.comparing(o -> (Comparable) RealmQuery.value(o, field), Comparator.nullsFirst(Comparator.naturalOrder()));
        List<E> sorted = new ArrayList<>(objects);
        sorted.sort(sortOrder == Sort.ASCENDING ? order : order.reversed());
        return new RealmResults<>(sorted);
    }
}
