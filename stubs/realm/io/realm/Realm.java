/*
 * Stand-in for Realm's Android library (io.realm), whose native core is built for Android only and
 * does not load on a plain JVM. It holds just the members that the app calls. Its database file is
 * plain UTF-8 text: for each class a line "#ClassName<TAB>field<TAB>field...", then one line a
 * row with the values in that order, tab-separated. Every query is answered from that file.
 */
package io.realm;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm
{
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    // per class name: its header (class name, then the field names) and its rows
    private final Map<String, String[]> headers = new HashMap<>();
    private final Map<String, List<String[]>> tables = new HashMap<>();

    private Realm (File file)
    {
        if (!file.exists()) return; // a missing file is an empty database, as Realm creates one
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)))
        {
            List<String[]> rows = null;
            for (String line; (line = in.readLine()) != null; )
            {
                String[] cells = line.split("\t", -1);
                if (line.startsWith("#"))
                {
                    String name = cells[0].substring(1);
                    headers.put(name, cells);
                    tables.put(name, rows = new ArrayList<>());
                }
                else if (rows != null && !line.isEmpty()) rows.add(cells);
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot read the Realm file " + file, e);
        }
    }

    public static void init (Context context)
    {
        applicationContext = context.getApplicationContext();
    }

    static Context applicationContext ()
    {
        if (applicationContext == null) throw new IllegalStateException("Call Realm.init(Context) first");
        return applicationContext;
    }

    public static void setDefaultConfiguration (RealmConfiguration configuration)
    {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance ()
    {
        if (defaultConfiguration == null) throw new IllegalStateException("Call Realm.setDefaultConfiguration first");
        return new Realm(defaultConfiguration.getFile());
    }

    public <E extends RealmObject> RealmQuery<E> where (Class<E> clazz)
    {
        List<E> objects = new ArrayList<>();
        String[] header = headers.get(clazz.getSimpleName());
        if (header != null)
        {
            try
            {
                for (String[] row : tables.get(clazz.getSimpleName()))
                {
                    E object = clazz.getDeclaredConstructor().newInstance();
                    for (int i = 1; i < header.length; i++)
                    {
                        Field field = RealmQuery.field(clazz, header[i]);
                        String value = row[i - 1];
                        field.set(object, field.getType() == int.class ? (Object) Integer.parseInt(value) : value);
                    }
                    objects.add(object);
                }
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalStateException("The Realm file does not fit " + clazz.getName(), e);
            }
        }
        return new RealmQuery<>(objects);
    }
}
