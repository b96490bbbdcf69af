/*
 * Holds one translation as a Realm object: persisted fields are reached through
 * realmGet$/realmSet$ accessors, and an unpersisted LG_CODES value is what xPhrase lookups match
 * on. Every constructor first injects the proxy context, then resets id, pid and uid to -1, rate
 * to 0 and date and notes to "", and only then applies its own arguments. Any value a constructor
 * does not take therefore keeps those defaults.
 */
package com.veltarex;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.xTranslationRealmProxyInterface;

public class xTranslation extends RealmObject implements xTranslationRealmProxyInterface
{

    @PrimaryKey
    protected int id;
    protected int pid, uid;
    /**
     * Код языка перевода (из myBaseActivity.LG_CODES)
     */
    @Ignore
    protected myBaseActivity.LG_CODES lg_code;
    /**
     * Текст перевода
     */
    public String translation;
    /**
     * lang is the persisted language text. lg_code is set only by the two LG_CODES constructors,
     * so it is null after the no-arg and string constructors and on objects read back from Realm.
     */
    protected String lang, date, notes;
    protected int rate;

    public xTranslation()
    {
        if (this instanceof RealmObjectProxy)
        {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // translation and lang are not touched here and stay null.
        realmSet$id(-1);
        realmSet$pid(-1);
        realmSet$uid(-1);
        realmSet$rate(0);
        realmSet$date("");
        realmSet$notes("");
    }

    public xTranslation(myBaseActivity.LG_CODES new_lg_code, String _translation, String _notes, int _rate)
    {
        if (this instanceof RealmObjectProxy)
        {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(-1);
        realmSet$pid(-1);
        realmSet$uid(-1);
        realmSet$rate(0);
        realmSet$date("");
        realmSet$notes("");
        lg_code = new_lg_code;
        realmSet$translation(_translation);
        // Overrides the defaults set just above; date stays "" in this form.
        realmSet$rate(_rate);
        realmSet$notes(_notes);
    }

    public xTranslation(myBaseActivity.LG_CODES new_lg_code, String _translation, String _notes, int _rate, String _date)
    {
        if (this instanceof RealmObjectProxy)
        {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(-1);
        realmSet$pid(-1);
        realmSet$uid(-1);
        realmSet$rate(0);
        realmSet$date("");
        realmSet$notes("");
        lg_code = new_lg_code;
        realmSet$translation(_translation);
        realmSet$rate(_rate);
        // Same as the four-argument form, but also keeps _date.
        realmSet$date(_date);
        realmSet$notes(_notes);
    }

    public xTranslation(String tid, String pid, String uid, String translation, String lang, String rate, String add_date)
    {
        if (this instanceof RealmObjectProxy)
        {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(-1);
        realmSet$pid(-1);
        realmSet$uid(-1);
        realmSet$rate(0);
        realmSet$date("");
        realmSet$notes("");
        // tid, pid, uid and rate go through Integer.parseInt, so a non-numeric or null string
        // throws NumberFormatException. notes keeps its default "" and lg_code stays null, so
        // xPhrase lookups by language never match these objects until lg_code is set.
        realmSet$id(Integer.parseInt(tid));
        realmSet$pid(Integer.parseInt(pid));
        realmSet$uid(Integer.parseInt(uid));
        realmSet$translation(translation);
        realmSet$lang(lang);
        realmSet$rate(Integer.parseInt(rate));
        realmSet$date(add_date);
    }

    @Override
    public String realmGet$date()
    {
        return this.date;
    }

    @Override
    public void realmSet$date(String date)
    {
        this.date = date;
    }

    @Override
    public int realmGet$id()
    {
        return this.id;
    }

    @Override
    public void realmSet$id(int id)
    {
        this.id = id;
    }

    @Override
    public String realmGet$lang()
    {
        return this.lang;
    }

    @Override
    public void realmSet$lang(String lang)
    {
        this.lang = lang;
    }

    @Override
    public String realmGet$notes()
    {
        return this.notes;
    }

    @Override
    public void realmSet$notes(String notes)
    {
        this.notes = notes;
    }

    @Override
    public int realmGet$pid()
    {
        return this.pid;
    }

    @Override
    public void realmSet$pid(int pid)
    {
        this.pid = pid;
    }

    @Override
    public int realmGet$rate()
    {
        return this.rate;
    }

    @Override
    public void realmSet$rate(int rate)
    {
        this.rate = rate;
    }

    @Override
    public String realmGet$translation()
    {
        return this.translation;
    }

    @Override
    public void realmSet$translation(String translation)
    {
        this.translation = translation;
    }

    @Override
    public int realmGet$uid()
    {
        return this.uid;
    }

    @Override
    public void realmSet$uid(int uid)
    {
        this.uid = uid;
    }
}
