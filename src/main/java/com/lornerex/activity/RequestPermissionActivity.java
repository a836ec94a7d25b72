package com.lornerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.lornerex.g.ToastHelper;

/**
 * Requests the one runtime permission named by the "permission_extra" extra, and opens
 * ShowIconActivity whenever it finishes.
 */
public class RequestPermissionActivity extends Activity {
    @Override
    public void finish(){
        super.finish();

        startActivity(new Intent(this, ShowIconActivity.class));

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null){
            String lPermission = intent.getStringExtra("permission_extra");
            if(lPermission != null && !lPermission.isEmpty()){
                String [] lArray = {lPermission};
                // Request code 15 must match the check in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,lArray,15);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        if (requestCode == 15){
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only a granted storage write permission continues to the screenshot screen. Any
                // other granted permission just finishes.
                if("android.permission.WRITE_EXTERNAL_STORAGE".equals(permissions[0])){

                    Intent intent =  new Intent(this, ScreenShotActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            } else {
                ToastHelper.show(this, "Permission request was denied", Toast.LENGTH_SHORT);

            }
        }else{
            // Results for any other request code also finish without a toast.
            finish();
            return ;
        }
        finish();

        return ;
    }
}
