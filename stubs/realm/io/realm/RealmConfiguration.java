/*
 * Stand-in for io.realm.RealmConfiguration (see Realm): the default file, default.realm in the
 * files folder of the context given to Realm.init.
 */
package io.realm;

import java.io.File;

public class RealmConfiguration
{
    private final File file;

    private RealmConfiguration (File file)
    {
        this.file = file;
    }

    File getFile ()
    {
        return file;
    }

    public static class Builder
    {
        private final File directory;

        public Builder ()
        {
            directory = Realm.applicationContext().getFilesDir();
        }

        // The stand-in's file has no schema version, so there is never a migration to skip.
        public Builder deleteRealmIfMigrationNeeded ()
        {
            return this;
        }

        public RealmConfiguration build ()
        {
            return new RealmConfiguration(new File(directory, "default.realm"));
        }
    }
}
