/*
 * Hosts the combined search results fragment under a search field. A tap on the search button
 * hands the trimmed text to that fragment, always from page 1.
 */
package com.norvinor.zhushou.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norvinor.zhushou.R;
import com.norvinor.zhushou.ui.fragment.SearchResultMultipleFragment;
import com.norvinor.zhushou.util.ui.activity.BaseActivity;

/** The search screen: the search field and the combined results tab, which searches from page 1. */
public class NewSearchActivity extends BaseActivity {
    private SearchResultMultipleFragment resultFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_search);
        // The fragment manager restores the fragment after the activity is recreated, so the
        // lookup comes first and a second copy is only added when none is found.
        resultFragment = (SearchResultMultipleFragment) getSupportFragmentManager().findFragmentById(R.id.search_result_container);
        if (resultFragment == null) {
            resultFragment = new SearchResultMultipleFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.search_result_container, resultFragment).commit();
        }
        final EditText searchField = findViewById(R.id.et_search);
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are dropped, so "  abc " is searched as "abc"; every
                // tap starts again at page 1.
                resultFragment.search(1, searchField.getText().toString().trim(), false);
            }
        });
    }
}
