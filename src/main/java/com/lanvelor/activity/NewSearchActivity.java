package com.lanvelor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.lanvelor.R;
import com.lanvelor.adapter.SectionAdapter;
import com.lanvelor.model.NewDramaInfo;
import com.lanvelor.util.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui.callback.ResponseCallback;

/** VOD search: typed text (OK on the input), a voice result or search(text) asks the server; a result opens the player. */
public class NewSearchActivity extends BaseActivity {
    private EditText input;
    private TextView empty;
    private RecyclerView results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_list);
        ((TextView) findViewById(R.id.list_title)).setText(R.string.home_search);
        empty = findViewById(R.id.list_empty);
        results = findViewById(R.id.list_items);
        results.setLayoutManager(new GridLayoutManager(this, 4));
        input = findViewById(R.id.search_input);
        input.setVisibility(View.VISIBLE);
        input.setOnEditorActionListener((v, actionId, event) -> {
            // The ENTER key calls this on key down and on key up: search once.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) search(v.getText().toString());
            return true;
        });
        String voice = getIntent().getStringExtra("voice_search_content");
        if (!TextUtils.isEmpty(voice)) search(voice);
    }

    public void search(String text) {
        final String query = text == null ? "" : text.trim();
        if (!query.equals(input.getText().toString())) input.setText(query);
        if (query.isEmpty()) return;
        Map<String, String> params = new HashMap<>();
        params.put("keyword", query);
        HttpUtil.request("video/api/searchDramas", params, new ResponseCallback<List<NewDramaInfo>>() {
            @Override
            public void onSuccess(List<NewDramaInfo> dramas) {
                results.setAdapter(new SectionAdapter(activity, new GridLayoutHelper(4), dramas));
                empty.setText(R.string.home_empty);
                empty.setVisibility(dramas.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(String message) {
                empty.setText(R.string.home_load_failed);
                empty.setVisibility(View.VISIBLE);
            }
        });
    }
}
