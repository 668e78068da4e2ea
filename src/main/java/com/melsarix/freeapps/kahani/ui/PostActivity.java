/*
 * Lets the user submit a story to the Parse backend as an unverified "Item" object. onCreate binds
 * the form views, builds an indeterminate progress dialog and wires the post label, so a tap first
 * runs validateAllFields. Only a passing form shows the progress dialog and starts a background
 * save. The save callback dismisses the progress dialog and then shows either a success dialog,
 * which also clears title and story, or a generic error dialog.
 */
package com.melsarix.freeapps.kahani.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melsarix.freeapps.kahani.R;
import com.melsarix.freeapps.kahani.util.Utils;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

public class PostActivity extends AppCompatActivity {

    private Toolbar toolbar;

    TextView postTextView;
    EditText mTitleEditText;
    EditText mNameEditText;
    EditText mStoryEditText;
    /**
     * Built once in onCreate and reused for every post, so it exists before the click listener can
     * fire.
     */
    private MaterialDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post_story);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        postTextView = findViewById(R.id.postTextView);
        mTitleEditText = findViewById(R.id.mTitleEditText);
        mNameEditText = findViewById(R.id.mNameEditText);
        mStoryEditText = findViewById(R.id.mStoryEditText);


        MaterialDialog.Builder builder = new MaterialDialog.Builder(PostActivity.this)
                .title("Posting")
                .content("Please wait posting your story...")
                .progress(true, 0);
        progressDialog = builder.build();


        postTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateAllFields()) {
                    progressDialog.show();
                    ParseObject po = new ParseObject("Item");
                    po.put("title", mTitleEditText.getText() + "");
                    // The stored text is the story, a blank line, then the signature: a story
                    // "Once..." with the name field holding X becomes "Once...\n\n Posted by X",
                    // and the name is not saved as a field of its own.
                    po.put("text", mStoryEditText.getText() + "\n\n" +" Posted by "+ mNameEditText.getText().toString());
                    // New posts start unverified; nothing in this screen sets the flag to true.
                    po.put("isVerified", false);
                    po.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            MaterialDialog.Builder builder;
                            if(e == null){
                                builder = new MaterialDialog.Builder(PostActivity.this)
                                        .title("Complete")
                                        .content("Your Story posted successfully")
                                        .positiveText("OK");
                                // Only title and story are cleared on success; the name stays
                                // filled for the next post.
                                mTitleEditText.setText("");
                                mStoryEditText.setText("");
                            } else {
                                Log.d("DEBUG" , "ParseException " +  e.getMessage());
                                builder = new MaterialDialog.Builder(PostActivity.this)
                                        .title("Oops")
                                        .content("There is something wrong, please try later")
                                        .positiveText("OK");
                            }
                            MaterialDialog dialog = builder.build();
                            // On both the success and the failure path, the progress dialog is
                            // dismissed before the result dialog appears.
                            progressDialog.dismiss();
                            dialog.show();

                        }
                    });
                }
            }
        });


    }


    /**
     * Checks the fields in a fixed order (name, title, story, story length), toasts only the first
     * problem found, and returns true only when all checks pass. The length test trims whitespace
     * first, so a story of 179 characters plus trailing spaces is rejected while one of exactly
     * 180 passes.
     */
    boolean validateAllFields() {
        boolean valid = false;
        if(Utils.isEditTextEmpty(mNameEditText)) {
            Toast.makeText(this, "Name is required." , Toast.LENGTH_SHORT).show();
        } else if(Utils.isEditTextEmpty(mTitleEditText)) {
            Toast.makeText(this, "Title is required." , Toast.LENGTH_SHORT).show();
        } else if(Utils.isEditTextEmpty(mStoryEditText)) {
            Toast.makeText(this, "Story is required." , Toast.LENGTH_SHORT).show();
        } else if(mStoryEditText.getText().toString().trim().length() < 180) {
            Toast.makeText(this, "Story is very small, please post full story" , Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }
}
