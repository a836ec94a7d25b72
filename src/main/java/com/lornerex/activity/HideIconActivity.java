package com.lornerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lornerex.c.ActionConstants;
import com.lornerex.g.MemoryUtils;
import com.lornerex.service.LorneRexService;

/**
 * No UI. It sends the start action to the service with the icon extra set to false, then closes.
 */
public class HideIconActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Intent i = new Intent(this, LorneRexService.class);
        i.setAction("com.lornerex.foregroundservice.action.startforeground");
        i.putExtra(ActionConstants.EXTRA_SHOW_ICON, false);
        if(!MemoryUtils.hasRequiredPermissions(this)) finish();
        startService(i);
        finish();
    }
}
