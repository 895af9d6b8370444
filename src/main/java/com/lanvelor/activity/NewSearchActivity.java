/*
 * Shows a search field above a four-column result grid. Every path goes through search: the
 * field's editor action, a voice_search_content extra at start, or an outside call. search tidies
 * the text, mirrors it into the field and asks the server, then shows the results or the failure
 * line.
 */
package com.lanvelor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.lanvelor.R;
import com.lanvelor.adapter.SectionAdapter;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.util.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui.callback.ResponseCallback;

/** VOD search: typed text (Enter or the keyboard's search key), a voice result or search(text) asks the server; a result opens the player. */
public class NewSearchActivity extends VodListActivity {
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUp(4);
        title.setText(R.string.home_search);
        input = findViewById(R.id.search_input);
        input.setVisibility(View.VISIBLE);
        input.setOnEditorActionListener((v, actionId, event) -> {
            // The ENTER key calls this on key down and on key up: search once.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) search(v.getText().toString());
            return true;
        });
        String voice = getIntent().getStringExtra("voice_search_content");
        // Runs only after input is set, because search reads and writes the field.
        if (!TextUtils.isEmpty(voice)) search(voice);
    }

    public void search(String text) {
        final String query = text == null ? "" : text.trim();
        // Rewrites the field only when it differs: "  tv " becomes "tv" in the field, while typed
        // text with nothing to trim is left as it is.
        if (!query.equals(input.getText().toString())) input.setText(query);
        // Blank or null text still clears the field but sends no request.
        if (query.isEmpty()) return;
        Map<String, String> params = new HashMap<>();
        params.put("keyword", query);
        HttpUtil.request("video/api/searchDramas", params, new ResponseCallback<List<NewDramaInfo>>() {
            @Override
            public void onSuccess(List<NewDramaInfo> dramas) {
                show(new SectionAdapter(activity, new GridLayoutHelper(4), dramas));
            }

            @Override
            public void onFailure(String message) {
                showFailure();
            }
        });
    }
}
