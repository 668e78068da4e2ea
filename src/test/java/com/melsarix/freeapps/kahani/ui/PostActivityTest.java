/*
 * Tests the story form: each empty field and a too-short story show their own toast and no dialog,
 * and a valid story goes to the server as an unverified Item. Its text is the story with a line
 * naming the poster appended, and afterwards the title and story fields are cleared while the name
 * stays. Before each test the server's Item class is purged so find sees only this test's row.
 */
package com.melsarix.freeapps.kahani.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.melsarix.freeapps.kahani.Await;
import com.melsarix.freeapps.kahani.Backend;
import com.melsarix.freeapps.kahani.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {

    /**
     * 180 characters, a length the form accepts; the short-story case below gives it 179 after
     * trimming.
     */
    private static final String STORY = new String(new char[180]).replace("\0", "a");
    private PostActivity post;

    @Before
    public void start() throws Exception {
        Backend.purge("Item");
        post = Robolectric.buildActivity(PostActivity.class).setup().get();
    }

    private String field(int id) {
        return ((EditText) post.findViewById(id)).getText().toString();
    }

    private void send(String name, String title, String story) {
        ((EditText) post.findViewById(R.id.mNameEditText)).setText(name);
        ((EditText) post.findViewById(R.id.mTitleEditText)).setText(title);
        ((EditText) post.findViewById(R.id.mStoryEditText)).setText(story);
        post.findViewById(R.id.postTextView).performClick();
    }

    @Test
    public void anEmptyFieldOrAShortStoryShowsItsToastAndSendsNothing() {
        // A name of only a space counts as empty.
        send(" ", "Title", STORY);
        assertEquals("Name is required.", ShadowToast.getTextOfLatestToast());
        send("Asha", "", STORY);
        assertEquals("Title is required.", ShadowToast.getTextOfLatestToast());
        send("Asha", "Title", " ");
        assertEquals("Story is required.", ShadowToast.getTextOfLatestToast());
        // 181 characters with the spaces but 179 after trimming, showing the length is taken after
        // trimming.
        send("Asha", "Title", " " + STORY.substring(1) + " ");
        assertEquals("Story is very small, please post full story", ShadowToast.getTextOfLatestToast());
        // No dialog at all means none of the invalid sends reached the posting step.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void aValidStoryIsSavedUnverifiedAndTheFormIsCleared() throws Exception {
        send("Asha", "My story", STORY);
        Await.dialog("Complete");
        assertEquals("", field(R.id.mTitleEditText));
        assertEquals("", field(R.id.mStoryEditText));
        assertEquals("Asha", field(R.id.mNameEditText));

        // Only the unverified row is expected, since the form itself never marks a story verified.
        JSONArray rows = Backend.find("Item", new JSONObject().put("isVerified", false));
        assertEquals(1, rows.length());
        assertEquals("My story", rows.getJSONObject(0).getString("title"));
        // The stored text is the story, a blank line and the poster line with the name.
        assertEquals(STORY + "\n\n Posted by Asha", rows.getJSONObject(0).getString("text"));
    }
}
