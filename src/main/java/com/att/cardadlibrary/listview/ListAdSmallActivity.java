/*
 * Same flow as ListAdActivity: it inflates activity_card_ad_list and lists AdStore.ads with
 * ListAdAdapter in a vertical list, and finishes at once when there are no ads.
 */
package com.att.cardadlibrary.listview;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.att.cardadlibrary.R;
import com.att.cardadlibrary.AdStore;

public class ListAdSmallActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_ad_list);
        // The null check comes first, so isEmpty is never called on a null list.
        if (AdStore.ads != null && !AdStore.ads.isEmpty()) {
            RecyclerView rcvAdList = findViewById(R.id.rv_card_ad);
            // A LinearLayoutManager built from only a context lays items out vertically.
            rcvAdList.setLayoutManager(new LinearLayoutManager(this));
            ListAdAdapter listAdAdapter = new ListAdAdapter(this, AdStore.ads);
            rcvAdList.setAdapter(listAdAdapter);
            Log.d("@@@@", "Get count " + listAdAdapter.getCount());
        } else {
            // Finishing inside onCreate closes the activity before it is shown.
            finish();
        }
    }
}
