/*
 * Parses one content-feed JSON object with Gson and converts it through Collection.fromContent and
 * toContentValues. It checks that name and colour survive and that parent_guid and description
 * stay unset.
 */
package com.renrilor.binder.android.rest.data;

import android.content.ContentValues;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CollectionTest {

    /** A collection from the server's content feed keeps its colour on the way to the provider. */
    @Test
    public void collectionFromContentFeedKeepsItsColour() {
        Content content = new Gson().fromJson(
                "{\"guid\":\"c1\",\"type\":\"collection\",\"name\":\"Maths\",\"description\":\"\",\"colour\":\"#ff8800\"}",
                Content.class);

        ContentValues values = Collection.fromContent(content).toContentValues();

        assertEquals("#ff8800", values.getAsString("colour"));
        assertEquals("Maths", values.getAsString("name"));
        // The JSON has no parent, so no parent_guid value is set.
        assertNull(values.getAsString("parent_guid"));
        // The description is an empty string in the JSON, but the content values hold none.
        assertNull(values.getAsString("description"));
    }
}
