/*
 * Stores per-account settings in that account's SharedPreferences, with one lazily created
 * instance per account number. Booleans, ints, longs and strings go straight through the
 * preference API. Lists, maps and other Serializable objects are Java-serialized, Base64-encoded
 * and kept as string preferences under the same keys, so getString on such a key returns the
 * encoded text. Every put commits on the calling thread, and the object getters and putters catch
 * failures and print the stack trace instead of throwing.
 */
package org.normebex.ui.Contact;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.normebex.messenger.AccountAccessor;
import org.normebex.messenger.query.DataQuery;

public class ContactPrefs extends AccountAccessor {
	
    private SharedPreferences preferences;
    /**
     * One slot per account number; getInstance indexes it directly, so num must be 0 to 4 or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private static volatile ContactPrefs[] instances = new ContactPrefs[5];
    
    private ContactPrefs(int num) {
        super(num);
        // Read once, so all later reads and writes go to the preferences of the account this
        // instance was built for.
        this.preferences = this.getAccountInstance().getPreferences();
    }
    
    private Object readObject(String key) throws IOException, ClassNotFoundException {
        final String preferenceValue = this.getString(key);
        // A missing key reads as the empty string through getString, so an absent key and an empty
        // value both give null without touching the decoder.
        if (TextUtils.isEmpty(preferenceValue)) {
            return null;
        }
        final byte[] dataBytes = Base64.decode(preferenceValue.getBytes(), 0);
        final ByteArrayInputStream stream = new ByteArrayInputStream(dataBytes);
        final ObjectInputStream objectInputStream = new ObjectInputStream(stream);
        final Object readbject = objectInputStream.readObject();
        stream.close();
        objectInputStream.close();
        return readbject;
    }

    /**
     * Double-checked creation: the first read skips locking once the slot is filled, and the
     * second read inside the lock stops two racing threads from both building an instance for the
     * same number.
     */
    public static ContactPrefs getInstance(int num) {
        ContactPrefs instance = instances[num];
        if (instance == null) {
            synchronized (DataQuery.class) {
                instance = instances[num];
                if (instance == null) {
                    instance = (instances[num] = new ContactPrefs(num));
                }
            }
        }
        return instance;
    }
    
    private void writeObject(final String key, final Object value) throws IOException {
        // A null value writes nothing, so whatever was stored under the key before stays in place.
        if (value == null) {
            return;
        }
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        final ObjectOutputStream objectOutputStream = new ObjectOutputStream(stream);
        objectOutputStream.writeObject(value);
        final String base64 = new String(Base64.encode(stream.toByteArray(), 0));
        stream.close();
        objectOutputStream.close();
        this.putString(key, base64);
    }
    
    public boolean getBoolean(final String key, final boolean defaultt) {
        return this.preferences.getBoolean(key, defaultt);
    }
    
    public int getInt(final String key, final int defaultt) {
        return this.preferences.getInt(key, defaultt);
    }
    
	/**
	 * Gives null when the key is missing or empty, when decoding or deserialization fails, or when
	 * the stored object is not an ArrayList, because that cast's ClassCastException is caught as
	 * well.
	 */
	public <E extends Serializable> ArrayList<E> getList(final String key) {
        try {
            //noinspection unchecked
            return (ArrayList<E>)this.readObject(key);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
	
    public long getLong(final String key, final long defaultt) {
        return this.preferences.getLong(key, defaultt);
    }
    
    public <K extends Serializable, V extends Serializable> Map<K, V> getMap(final String key) {
        try {
            // As with getList, a stored object that is not a Map fails the cast inside the try and
            // yields null.
            return (Map<K, V>)this.readObject(key);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public <T extends Serializable> T getSerializable(final String key) {
        try {
            // T erases to Serializable here, so a stored object of the wrong concrete type is not
            // caught; it shows up as a ClassCastException where the caller assigns the result.
            return (T)this.readObject(key);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public String getString(final String key) {
        // Missing keys read as the empty string, which readObject treats as no stored object.
        return this.preferences.getString(key, "");
    }
    
    public String getStringOrDefault(final String key, final String defaultt) {
        return this.preferences.getString(key, defaultt);
    }
    
    public void putBoolean(final String key, final boolean value) {
        final SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously before returning, so the calling thread waits for the write.
        editor.commit();
    }
    
    public void putInt(final String key, final int value) {
        final SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    
    public void putList(final String key, final List<? extends Serializable> value) {
        try {
            // Any serialization failure, such as a list that cannot be serialized, is printed and
            // the key keeps its previous value.
            this.writeObject(key, value);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void putLong(final String key, final long value) {
        final SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    
    public <K extends Serializable, V extends Serializable> void putMap(final String key, final Map<K, V> value) {
        try {
            this.writeObject(key, value);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public <T extends Serializable> void putSerializable(final String key, final T value) {
        try {
            this.writeObject(key, value);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void putString(final String key, final String value) {
        final SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
