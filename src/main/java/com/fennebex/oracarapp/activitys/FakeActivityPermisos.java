package com.fennebex.oracarapp.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Trampoline screen. It makes sure the camera permission is granted, opens QRActivity, then
 * finishes itself.
 */
public class FakeActivityPermisos extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Solicita permiso y espera el resultado en onRequestPermissionsResult
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
        } else {
            // Si ya tiene permiso, abre el lector QR y cierra esta activity
            startActivity(new Intent(this, QRActivity.class));
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code must match the 100 used in onCreate. An empty grant array (a cancelled
        // request) counts as not granted.
        if (requestCode == 100) {
            boolean todosAceptados = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    todosAceptados = false;
                    break;
                }
            }
            // Solo abre el lector QR si se concedieron todos los permisos
            if (todosAceptados) {
                startActivity(new Intent(this, QRActivity.class));
            }
            // Finishes whether or not permission was granted. A denial returns without opening the
            // reader.
            finish();
        }
    }
}
