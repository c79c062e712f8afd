package com.tordetor.NOAANow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Asks for a search text. The keyboard's search action returns it to the caller as SEARCHTEXT;
 * backing out returns nothing.
 */
public class SearchDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchdialog);

        EditText searchText = findViewById(R.id.searchtext);
        searchText.setOnEditorActionListener((view, actionId, event) -> {
            setResult(Activity.RESULT_OK, new Intent().putExtra("SEARCHTEXT", view.getText().toString()));
            finish();
            return true;
        });
    }
}
