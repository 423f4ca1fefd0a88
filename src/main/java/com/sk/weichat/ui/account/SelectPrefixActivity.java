/*
 * Lists every calling code from InternationalizationHelper as "<English name> +<code>", and a tap
 * returns that code to the caller and closes the screen. The display strings are built in the same
 * order as the prefix list, so a tapped position indexes both lists.
 */
package com.sk.weichat.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sk.weichat.R;
import com.sk.weichat.bean.Prefix;
import com.sk.weichat.db.InternationalizationHelper;
import com.sk.weichat.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the countries with their calling codes; a tap returns result 110 with the int extra
 * "MOBILE_PREFIX" to the caller (request code 11123).
 */
public class SelectPrefixActivity extends BaseActivity {

    public SelectPrefixActivity() {
        // Set in the constructor so BaseActivity.onCreate skips its login check, which keeps the
        // picker usable before anyone has logged in.
        noLoginRequired();
    }

    public static void start(Activity ctx, int currentPrefix) {
        // The caller's onActivityResult has to match request code 11123 and result code 110 to
        // read the chosen code.
        ctx.startActivityForResult(new Intent(ctx, SelectPrefixActivity.class), 11123);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_prefix);
        List<Prefix> prefixes = InternationalizationHelper.getPrefixList();
        List<String> items = new ArrayList<>();
        for (Prefix prefix : prefixes) {
            items.add(prefix.getEnName() + " +" + prefix.getPrefix());
        }
        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // For example, tapping a Prefix whose getPrefix() is 44 returns MOBILE_PREFIX 44 as an
            // int extra.
            setResult(110, new Intent().putExtra("MOBILE_PREFIX", prefixes.get(position).getPrefix()));
            finish();
        });
    }
}
