/*
 * Wraps a SharedPreferences with an in-memory ConcurrentHashMap so that reads come from memory
 * after the first lookup. The constructor copies every non-null stored entry into the map. Each
 * getter checks the map first, then falls back to the wrapped store and caches what it finds.
 * Editors from edit share that same map: their puts collect in a per-editor pending map that is
 * merged into the cache on commit or apply, while remove and clear change the cache at once. apply
 * updates the cache immediately and runs the wrapped commit on a single background thread, so
 * reads see new values before that commit runs.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CachedSharedPreferences
    implements SharedPreferences, SharedPreferences.OnSharedPreferenceChangeListener
{
    private SharedPreferences prefs;

    /**
     * Holds boxed values keyed like the store; ConcurrentHashMap rejects null keys and values, so
     * nulls are never put in it.
     */
    private ConcurrentHashMap<String, Object> cache;
    /**
     * One thread shared by all editors; commits started by apply run on it one at a time.
     */
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    public CachedSharedPreferences(SharedPreferences prefs)
    {
        this.prefs = prefs;
        this.cache = new ConcurrentHashMap<String, Object>();
        // getAll can hold null values, which putAll into a ConcurrentHashMap would reject with
        // NullPointerException. Their keys are gathered during the loop and removed after it, so
        // the map is not changed while it is being iterated.
        Map<String, ?> all = prefs.getAll();
        List<String> removes = new ArrayList<String>();
        for (Map.Entry<String, ?> e : all.entrySet())
            if (e.getValue() == null)
                removes.add(e.getKey());
        for (String e : removes)
            all.remove(e);
        cache.putAll(all);
    }

    @Override
    public Map<String, ?> getAll()
    {
        // The returned map is the cache itself, not a copy, so it reflects later edits.
        return cache;
    }

    @Override
    @Nullable
    public String getString(String s, @Nullable String s2)
    {
        // On a hit the default s2 is ignored and the value is cast to String, so the key must have
        // been stored as a String.
        if (cache.containsKey(s)){
            return (String) cache.get(s);
        }


        // A null from the store, such as an absent key with a null default, is returned but not
        // cached.
        String value = prefs.getString(s, s2);
        if (value != null)
            cache.put(s,value);

        return value;
    }

    @Override
    @Nullable
    public Set<String> getStringSet(String s, @Nullable Set<String> ss)
    {

        if (cache.containsKey(s))
            return (Set<String>) cache.get(s);

        Set<String> value = prefs.getStringSet(s,ss);
        if (value != null)
            cache.put(s,value);

        return value;
    }

    @Override
    public int getInt(String s, int i)
    {

        if (cache.containsKey(s))
            return (Integer) cache.get(s);

        int val = prefs.getInt(s,i);
        // The value is cached only when the key is stored, so a default is never taken for a
        // stored value.
        if (prefs.contains(s))
            cache.put(s,val);
        return val;
    }

    @Override
    public long getLong(String s, long l)
    {

        if (cache.containsKey(s))
            return (Long) cache.get(s);

        long val = prefs.getLong(s,l);
        if (prefs.contains(s))
            cache.put(s,val);
        return val;
    }

    @Override
    public float getFloat(String s, float v)
    {
        if (cache.containsKey(s))
            return (Float) cache.get(s);

        float val = prefs.getFloat(s,v);
        if (prefs.contains(s))
            cache.put(s,val);
        return val;
    }

    @Override
    public boolean getBoolean(String s, boolean b)
    {

        if (cache.containsKey(s))
            return (Boolean) cache.get(s);

        boolean val = prefs.getBoolean(s,b);
        if (prefs.contains(s))
            cache.put(s,val);
        return val;
    }

    @Override
    public boolean contains(String s)
    {
        // Either source counts, so a key that apply has cached is reported present before the
        // background commit finishes.
        if (cache.containsKey(s))
            return true;
        else
            if (prefs.contains(s))
                return true;
        return false;
    }

    @Override
    public Editor edit() {
        // Each editor gets the shared cache, a fresh wrapped editor and the shared scheduler.
        return new CachedEditor(
            this.cache,
            this.prefs.edit(),
            this.scheduler
        );
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener)
    {
        // Listeners go on the wrapped store, so they fire on its commits, not on cache updates.
        prefs.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener onSharedPreferenceChangeListener)
    {
        prefs.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s)
    {
        // Merges every stored entry into the cache, not only the changed key s.
        cache.putAll(sharedPreferences.getAll());
    }

    private static class CachedEditor implements Editor
    {
        /**
         * Values put through this editor only, kept apart from the shared cache until commit or
         * apply.
         */
        private final ConcurrentHashMap<String, Object> pendingValues
            = new ConcurrentHashMap<String, Object>();
        private final ConcurrentHashMap<String, Object> cache;
        private final Editor delegate;
        private final ScheduledExecutorService scheduler;

        public CachedEditor(
            ConcurrentHashMap<String, Object> cache,
            Editor delegate,
            ScheduledExecutorService scheduler)
        {
            this.cache = cache;
            this.delegate = delegate;
            this.scheduler = scheduler;
        }

        @Override
        public Editor putString(String s, @Nullable String s2)
        {
            // A null value drops the pending entry and, like remove, drops the cached value at
            // once.
            if (s2 != null)
                pendingValues.put(s,s2);
            else {
                pendingValues.remove(s);
                cache.remove(s);
            }
            delegate.putString(s,s2);
            return this;
        }

        @Override
        public Editor putStringSet(String s, @Nullable Set<String> ss)
        {
            if (ss != null)
                pendingValues.put(s,ss);
            else {
                pendingValues.remove(s);
                cache.remove(s);
            }
            delegate.putStringSet(s, ss);
            return this;
        }

        @Override
        public Editor putInt(String s, int i)
        {
            // Autoboxed to Integer, matching the cast in getInt; the long, float and boolean puts
            // likewise match their getters.
            pendingValues.put(s,i);
            delegate.putInt(s, i);
            return this;
        }

        @Override
        public Editor putLong(String s, long l)
        {
            pendingValues.put(s, l);
            delegate.putLong(s,l);
            return this;
        }

        @Override
        public Editor putFloat(String s, float v)
        {
            pendingValues.put(s, v);
            delegate.putFloat(s, v);
            return this;
        }

        @Override
        public Editor putBoolean(String s, boolean b)
        {
            pendingValues.put(s, b);
            delegate.putBoolean(s, b);
            return this;
        }

        @Override
        public Editor remove(String s)
        {
            // The cached entry goes at once, before commit; a put for the same key on this editor
            // stays pending and is copied back into the cache at commit.
            cache.remove(s);
            delegate.remove(s);
            return this;
        }

        @Override
        public Editor clear()
        {
            // Empties the shared cache immediately, so every reader sees it before commit; this
            // editor's pending puts still land in the cache at commit.
            cache.clear();
            delegate.clear();
            return this;
        }

        @Override
        public boolean commit()
        {
            // The cache is updated before the wrapped commit and keeps the new values even if that
            // commit returns false.
            cache.putAll(pendingValues);
            return delegate.commit();
        }

        @Override
        public void apply()
        {
            // Readers see the new values at once, while the wrapped commit runs on the scheduler
            // thread with zero delay, so the caller does not wait for the write.
            cache.putAll(pendingValues);
            scheduler.schedule(new Runnable() {
                @Override
                public void run()
                {
                    delegate.commit();
                }
            }, 0, TimeUnit.MILLISECONDS);
        }
    }
}
