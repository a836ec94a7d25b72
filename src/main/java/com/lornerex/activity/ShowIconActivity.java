package com.lornerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lornerex.c.ActionConstants;
import com.lornerex.g.MemoryUtils;
import com.lornerex.service.LorneRexService;

/**
 * No UI. It sends the start action to the service with the icon extra set to true, then closes.
 */
public class ShowIconActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Intent i = new Intent(this, LorneRexService.class);
        i.setAction("com.lornerex.foregroundservice.action.startforeground");
        i.putExtra(ActionConstants.EXTRA_SHOW_ICON, true);
        if(MemoryUtils.hasRequiredPermissions(this)) startService(i);
        finish();
    }
}
