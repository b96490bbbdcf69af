/*
 * Stand-in for the interface that Realm's annotation processor generates for com.veltarex.xPhrase (see Realm):
 * one realmGet$/realmSet$ pair a persisted field.
 */
package io.realm;

public interface xPhraseRealmProxyInterface
{
    int realmGet$id ();

    void realmSet$id (int value);

    int realmGet$uid ();

    void realmSet$uid (int value);

    String realmGet$phrase ();

    void realmSet$phrase (String value);

    String realmGet$forms ();

    void realmSet$forms (String value);

    String realmGet$type ();

    void realmSet$type (String value);

    int realmGet$cid ();

    void realmSet$cid (int value);

    String realmGet$source ();

    void realmSet$source (String value);

    int realmGet$rate ();

    void realmSet$rate (int value);

    String realmGet$audiopath ();

    void realmSet$audiopath (String value);

    String realmGet$notes ();

    void realmSet$notes (String value);

    String realmGet$date ();

    void realmSet$date (String value);
}
