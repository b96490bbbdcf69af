/*
 * Stand-in for the interface that Realm's annotation processor generates for com.veltarex.xTranslation (see Realm):
 * one realmGet$/realmSet$ pair a persisted field.
 */
package io.realm;

public interface xTranslationRealmProxyInterface
{
    int realmGet$id ();

    void realmSet$id (int value);

    int realmGet$pid ();

    void realmSet$pid (int value);

    int realmGet$uid ();

    void realmSet$uid (int value);

    String realmGet$translation ();

    void realmSet$translation (String value);

    String realmGet$lang ();

    void realmSet$lang (String value);

    int realmGet$rate ();

    void realmSet$rate (int value);

    String realmGet$date ();

    void realmSet$date (String value);

    String realmGet$notes ();

    void realmSet$notes (String value);
}
