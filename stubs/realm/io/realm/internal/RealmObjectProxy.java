/*
 * Stand-in for io.realm.internal.RealmObjectProxy (see io.realm.Realm): Realm's generated
 * subclasses implement it. The stand-in generates none, so no object is ever one.
 */
package io.realm.internal;

public interface RealmObjectProxy
{
    void realm$injectObjectContext ();
}
