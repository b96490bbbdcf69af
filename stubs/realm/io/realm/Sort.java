/* Stand-in for io.realm.Sort (see Realm). */
package io.realm;

public enum Sort
{
    ASCENDING, DESCENDING
}
