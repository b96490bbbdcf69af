/*
 * Holds one phrase as a Realm object. The persisted fields are read and written through
 * realmGet$/realmSet$ accessors that implement the proxy interface, while translations is an
 * in-memory list that Realm does not store. Both constructors inject the Realm object context when
 * the instance is a proxy and always start with an empty translations list. The two lookup methods
 * scan that list in order.
 */
package com.veltarex;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.xPhraseRealmProxyInterface;

import java.util.ArrayList;

public class xPhrase extends RealmObject implements xPhraseRealmProxyInterface
{
    /**
     Наименования полей БД:
     id — номер записи в БД
     uid — номер пользователя, к которому фраза привязана
     phrase — фраза на чеченском
     type — вид фразы
     forms — словоформы
     cid — категория фразы в наборе категорий
     source — источник фразы
     audiopath — путь к аудиофайлу
     rate — рейтинг фразы
     notes — примечания
     date — дата
     */

    @PrimaryKey
    protected int id;
    protected int uid;

    @Override
    public int realmGet$id ()
    {
        return this.id;
    }

    @Override
    public void realmSet$id (int id)
    {
        this.id = id;
    }

    @Override
    public int realmGet$uid ()
    {
        return this.uid;
    }

    @Override
    public void realmSet$uid (int uid)
    {
        this.uid = uid;
    }

    /**
     * Persisted along with id and uid; they have no initial values, so after the no-arg
     * constructor the strings are null and the numbers 0.
     */
    protected String phrase, forms, type, source, audiopath, notes, date;
    protected int cid, rate;
    @Ignore
    protected ArrayList<xTranslation> translations; // переводы фразы, в Realm не сохраняются


    /**
     Поиск перевода фразы на заданный язык
     @param lg               код языка
     @param onlywith_rate_ge — учитывать ли только переводы с рейтингом выше RATE_FOR_INVISIBLE (доступные для показа)
     @return первый подходящий перевод или null
     */
    protected xTranslation getTranslationByLg (myBaseActivity.LG_CODES lg, @SuppressWarnings ("SameParameterValue") boolean onlywith_rate_ge)
    {
        // Returns the first match in list order, not the best rated. With the flag set, rate must
        // be strictly above RATE_FOR_INVISIBLE: at -3, a rate of -2 passes and -3 does not.
        // Returns null when nothing matches, including on an empty list.
        for (xTranslation T : translations) if (T.lg_code == lg && (!onlywith_rate_ge || T.realmGet$rate() > myBaseActivity.RATE_FOR_INVISIBLE)) return T;
        return null;
    }

    protected int getTranslationIndexByLg (myBaseActivity.LG_CODES lg)
    {
        // Matches on lg_code only and ignores rate; -1 means no translation in that language, so
        // callers must test for it before indexing the list.
        for (int i = 0; i < translations.size(); i++) if (translations.get(i).lg_code == lg) return i;
        return -1;
    }

    @Override
    public String realmGet$phrase ()
    {
        return this.phrase;
    }

    @Override
    public void realmSet$phrase (String phrase)
    {
        this.phrase = phrase;
    }

    @Override
    public String realmGet$forms ()
    {
        return this.forms;
    }

    @Override
    public void realmSet$forms (String forms)
    {
        this.forms = forms;
    }

    @Override
    public String realmGet$type ()
    {
        return this.type;
    }

    @Override
    public void realmSet$type (String type)
    {
        this.type = type;
    }

    @Override
    public int realmGet$cid ()
    {
        return this.cid;
    }

    @Override
    public void realmSet$cid (int cid)
    {
        this.cid = cid;
    }

    @Override
    public String realmGet$source ()
    {
        return this.source;
    }

    @Override
    public void realmSet$source (String source)
    {
        this.source = source;
    }

    @Override
    public int realmGet$rate ()
    {
        return this.rate;
    }

    @Override
    public void realmSet$rate (int rate)
    {
        this.rate = rate;
    }

    @Override
    public String realmGet$audiopath ()
    {
        return this.audiopath;
    }

    @Override
    public void realmSet$audiopath (String audiopath)
    {
        this.audiopath = audiopath;
    }

    @Override
    public String realmGet$notes ()
    {
        return this.notes;
    }

    @Override
    public void realmSet$notes (String notes)
    {
        this.notes = notes;
    }

    @Override
    public String realmGet$date ()
    {
        return this.date;
    }

    @Override
    public void realmSet$date (String date)
    {
        this.date = date;
    }

    public xPhrase ()
    {
        // A Realm proxy needs its object context injected before any accessor runs; a plain
        // xPhrase skips this step.
        if (this instanceof RealmObjectProxy)
        {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.translations = new ArrayList<>();
    }

    /**
     Конструктор фразы из строковых значений; числовые поля разбираются через Integer.parseInt.
     @param pid         string с ID фразы
     @param uid         string с ID пользователя-владельца фразы
     @param phrase      string с фразой
     @param forms       string с формами фразы
     @param type        string с типом
     @param cid         string с ID категории
     @param audio_path  string с путем к аудиофайлу
     @param source      string с источником
     @param this_rate   string с оценкой фразы
     @param this_notes  string с примечаниями
     @param this_date   string с датой
     */
    public xPhrase (String pid, String uid, String phrase, String forms, String type, String cid, String audio_path, String source, String this_rate, String this_notes, String this_date)
    {
        if (this instanceof RealmObjectProxy)
        {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Every numeric argument must be a decimal integer string: "12" gives 12, while null, ""
        // or "12a" throws NumberFormatException and no object is produced.
        realmSet$id(Integer.parseInt(pid));
        realmSet$uid(Integer.parseInt(uid));
        realmSet$phrase(phrase);
        realmSet$forms(forms);
        realmSet$type(type);
        realmSet$cid(Integer.parseInt(cid));
        realmSet$source(source);
        realmSet$audiopath(audio_path);
        realmSet$rate(Integer.parseInt(this_rate));
        realmSet$notes(this_notes);
        realmSet$date(this_date);
        this.translations = new ArrayList<>();
    }
}
