package com.renrilor.android.common.storage;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The README's example of the common library's two-level cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyValueStoreFactoryTest {

    static class Note {
        String text;

        Note(String text) {
            this.text = text;
        }
    }

    /** What is put is read back, also by a new cache on the same file; after remove it is gone from both. */
    @Test
    public void twoLevelCacheStoresReadsAndDeletes() {
        Context context = RuntimeEnvironment.getApplication();
        KeyValueStoreV2<String, Note> notes =
                KeyValueStoreFactory.createTwoLevelCache(context, "notes.db", "notes", Note.class);
        notes.put("n1", new Note("Read chapter 2"));
        assertEquals("Read chapter 2", notes.getValue("n1").text);
        assertEquals("Read chapter 2", reopen(context).getValue("n1").text);

        notes.remove("n1");
        assertNull(notes.getValue("n1"));
        assertNull(reopen(context).getValue("n1"));
    }

    private static KeyValueStoreV2<String, Note> reopen(Context context) {
        return KeyValueStoreFactory.createTwoLevelCache(context, "notes.db", "notes", Note.class);
    }
}
