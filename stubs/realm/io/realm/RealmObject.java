/* Stand-in for io.realm.RealmObject (see Realm): the base of the classes stored in a Realm file. */
package io.realm;

public abstract class RealmObject
{
}
