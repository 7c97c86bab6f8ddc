/*
 * Serves as the entry screen, where the user types or scans a five-digit ticket number and enters
 * the amount played. guardar checks both fields, returning early with a toast on the first bad
 * one, then inserts the ticket through a short-lived LotteryDao, spins the ticket image and clears
 * the fields. startScanner launches a barcode scan whose result comes back through
 * onActivityResult and fills the number field. consultar opens ConsultaActivity, which reads the
 * saved tickets from the store itself.
 */
package com.norderel.comprobarloterianavidad;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.norderel.comprobarloterianavidad.data.LotteryDao;

public class MainActivity extends AppCompatActivity {

    /**
     * No data is passed; the list screen loads the tickets from the store on its own.
     */
    public void consultar(View view) {
        Intent intent = new Intent(this, ConsultaActivity.class);
        startActivity(intent);
    }

    /**
     * Nothing is saved unless both checks pass: "1234" or "12a45" stop at the first check, while
     * "01234" passes and is saved with its leading zero.
     */
    public void guardar(View view) {
        String number;
        float amount;

        try {
            number = ((EditText) findViewById(R.id.etNumero)).getText().toString();
            // Anything but exactly five digits is rejected here.
            if (!number.matches("[0-9]{5}")) {
                throw new Exception();
            }
            // The parsed value is discarded; the original string, leading zeros included, is what
            // gets saved.
            Integer.parseInt(number);
        } catch (Exception e) {
            Toast.makeText(this, "Debes introducir un número de lotería de 5 dígitos", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            String amountStr = ((EditText) findViewById(R.id.etImporte)).getText().toString();
            // Empty text is rejected before parsing; text that is not a number makes parseFloat
            // throw, and both end in the same catch.
            if (amountStr.length() < 1) {
                throw new Exception();
            }
            amount = Float.parseFloat(amountStr);
            // "0" and "0.00" both parse to zero and are rejected; "2.5" passes.
            if (amount == 0) {
                throw new Exception();
            }

        } catch (Exception e) {
            Toast.makeText(this, "Debes introducir un importe a jugar", Toast.LENGTH_SHORT).show();
            return;
        }

        // The DAO is opened just for this insert and closed right away; the name and year are
        // fixed values.
        LotteryDao database = new LotteryDao(this);
        database.insert("Navidad 2017", 2017, number, amount);
        database.close();

        ImageView ivDecimo = (ImageView) findViewById(R.id.ivDecimo);
        // One full turn around the horizontal axis over one second confirms the save, the same
        // spin a tap on the image gives.
        ObjectAnimator anim = ObjectAnimator.ofFloat(ivDecimo, "rotationX", 0.0f, 360f);
        anim.setDuration(1000);
        anim.start();

        Toast.makeText(this, "Guardado", Toast.LENGTH_SHORT).show();
        ((EditText) findViewById(R.id.etNumero)).setText("");
        ((EditText) findViewById(R.id.etImporte)).setText("");
    }


    /**
     * The scan runs in another activity; its outcome arrives in onActivityResult.
     */
    public void startScanner() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that do not belong to a scan, and those are
        // handed to the superclass.
        IntentResult barcode = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (barcode != null) {
            // Contents are null when the scan was cancelled or nothing was read.
            if (barcode.getContents() == null) {
                Toast.makeText(this, "Código de barras no leido", Toast.LENGTH_LONG).show();
            } else {
                EditText etNumero = (EditText) findViewById(R.id.etNumero);
                try {
                    // Keeps the characters at indices 11 through 15; a code shorter than 16
                    // characters throws, and the toast below is shown. The digits are checked only
                    // later, when guardar runs.
                    etNumero.setText(barcode.getContents().substring(11, 16));
                } catch (Exception e) {
                    Toast.makeText(this, "El código leído no es válido", Toast.LENGTH_SHORT).show();
                }

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Keeps the keyboard hidden at start even though the number field gets focus just below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        EditText etNumero = (EditText) findViewById(R.id.etNumero);
        etNumero.requestFocus();

        final ImageView decimo = (ImageView) findViewById(R.id.ivDecimo);
        decimo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(decimo, "rotationX", 0.0f, 360f);
                anim.setDuration(1000);
                anim.start();
            }
        });

        // The shake plays once when the screen opens, on the scanner icon that starts a scan when
        // tapped.
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        ImageView ivBarcode = (ImageView) findViewById(R.id.ivLectorBarras);
        ivBarcode.startAnimation(shake);

        ivBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScanner();
            }
        });

    }
}
