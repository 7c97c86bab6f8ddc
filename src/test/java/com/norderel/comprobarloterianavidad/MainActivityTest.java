/*
 * Robolectric tests of the start screen and the ticket list, plus helpers that
 * ConsultaActivityTest also uses. launch checks the manifest's launcher, start runs the full
 * lifecycle, save fills both fields and presses Guardar, openList saves pairs and builds
 * ConsultaActivity from the intent MainActivity started, and text and answer read a row or press a
 * dialog button. Buttons are found by their visible label, so renaming one breaks the helpers.
 * Tickets land in the SQLite table T_LOTERIAS, which the tests read back through LotteryDbHelper
 * or LotteryDao, starting empty in each test.
 */
package com.norderel.comprobarloterianavidad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norderel.comprobarloterianavidad.data.LotteryDao;
import com.norderel.comprobarloterianavidad.data.LotteryDbHelper;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The list shows this text until a prize is known, and it is stored in the PREMIO column.
     * ConsultaActivityTest waits for rows to leave it.
     */
    static final String PENDING = "Premio pendiente de comprobación";

    /** The launcher activity that the manifest declares. */
    static ActivityController<MainActivity> launch() {
        // Resolving the launch intent through the package manager makes the test fail if the
        // manifest's launcher is not MainActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.norderel.comprobarloterianavidad");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch);
    }

    static MainActivity start() {
        return launch().setup().get();
    }

    static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches labels that contain the text, ignoring case, and the first
        // match in tree order is clicked. If nothing matches, get(0) throws.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    static void save(MainActivity activity, String number, String amount) {
        ((EditText) activity.findViewById(R.id.etNumero)).setText(number);
        ((EditText) activity.findViewById(R.id.etImporte)).setText(amount);
        click(activity, "Guardar");
    }

    /** Saves tickets as number, amount pairs from the start screen and opens the list with its Consultar button. */
    static ConsultaActivity openList(String... numbersAndAmounts) {
        MainActivity main = start();
        for (int i = 0; i < numbersAndAmounts.length; i += 2) {
            save(main, numbersAndAmounts[i], numbersAndAmounts[i + 1]);
        }
        click(main, "Consultar");
        // Robolectric only records startActivity. This pops that intent, and the next line builds
        // ConsultaActivity from it so its extras arrive.
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ConsultaActivity.class.getName(), list.getComponent().getClassName());
        ConsultaActivity consulta = Robolectric.buildActivity(ConsultaActivity.class, list).setup().get();
        // Runs work that the new activity posted to the main looper, such as filling the list,
        // before any row is read.
        shadowOf(Looper.getMainLooper()).idle();
        return consulta;
    }

    static String text(ConsultaActivity consulta, int row, int id) {
        ListView list = consulta.findViewById(R.id.lvLoteria);
        // getChildAt indexes laid-out rows, not adapter positions. This works here because the
        // lists are short and never scrolled.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheFormAndSpinsTheTicket() {
        ActivityController<MainActivity> controller = launch().create();
        // The shake has run its course by the time the activity is shown: look right after create.
        assertNotNull(controller.get().findViewById(R.id.ivLectorBarras).getAnimation());
        MainActivity activity = controller.start().postCreate(null).resume().visible().get();
        assertTrue(activity.findViewById(R.id.etNumero).hasFocus());
        // The mask keeps only the state bits of softInputMode: the keyboard stays hidden although
        // etNumero has focus.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        assertNotNull(activity.findViewById(R.id.etImporte));

        ImageView decimo = activity.findViewById(R.id.ivDecimo);
        decimo.performClick();
        // The looper is paused, so its clock must advance a second for the flip to finish at 360
        // degrees.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(360f, decimo.getRotationX(), 0f);
    }

    @Test
    public void saveStoresValidTicketsAndRejectsBadInput() {
        MainActivity activity = start();
        save(activity, "01234", "20");
        assertEquals("Guardado", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) activity.findViewById(R.id.etNumero)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.etImporte)).getText().toString());
        save(activity, "54321", "2.5");

        // Each entry holds a number, an amount and the expected toast. Numbers need exactly five
        // digits, and an amount that is empty, zero or not numeric gets the same message.
        String[][] bad = {{"1234", "20", "Debes introducir un número de lotería de 5 dígitos"},
                {"12a45", "20", "Debes introducir un número de lotería de 5 dígitos"},
                {"12345", "", "Debes introducir un importe a jugar"},
                {"12345", "0", "Debes introducir un importe a jugar"},
                {"12345", "veinte", "Debes introducir un importe a jugar"}};
        for (String[] input : bad) {
            save(activity, input[0], input[1]);
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
        }

        // Rows are joined with ';' and fields with '|'. Exactly two rows prove the bad inputs were
        // not stored. The number keeps its leading zero, the amount 20 reads back as 20.0, and the
        // draw name and year are fixed.
        assertEquals("Navidad 2017|2017|01234|20.0|" + PENDING + ";Navidad 2017|2017|54321|2.5|" + PENDING,
                DatabaseUtils.stringForQuery(new LotteryDbHelper(activity).getReadableDatabase(),
                        "SELECT group_concat(LOTERIA||'|'||ANYO||'|'||NUMERO||'|'||IMPORTE||'|'||PREMIO, ';') FROM T_LOTERIAS", null));
    }

    @Test
    public void scanPutsTheBarcodesNumberInTheField() throws Exception {
        MainActivity activity = start();
        // Robolectric's package manager knows no scanner. Registering an activity with the SCAN
        // action and DEFAULT category lets that intent resolve.
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "ScanActivity");
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(scanner, filter);

        // The 20-character code yields its characters at indices 11 to 15, "12345". The
        // 15-character code below is refused.
        scan(activity, Activity.RESULT_OK, "00000000000123450000");
        assertEquals("12345", ((EditText) activity.findViewById(R.id.etNumero)).getText().toString());
        scan(activity, Activity.RESULT_CANCELED, null);
        assertEquals("Código de barras no leido", ShadowToast.getTextOfLatestToast());
        scan(activity, Activity.RESULT_OK, "000000000001234");
        assertEquals("El código leído no es válido", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicking the barcode image must start the SCAN action. receiveResult hands the reply to the
     * activity for that request, with no data intent when code is null, as after a cancel.
     */
    private static void scan(MainActivity activity, int resultCode, String code) {
        activity.findViewById(R.id.ivLectorBarras).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
        shadowOf(activity).receiveResult(request, resultCode, code == null ? null : new Intent().putExtra("SCAN_RESULT", code));
    }

    @Test
    public void listShowsEachSavedTicket() {
        ConsultaActivity consulta = openList("01234", "20", "54321", "2.5");
        assertEquals(2, ((ListView) consulta.findViewById(R.id.lvLoteria)).getChildCount());
        assertEquals("Sorteo:Navidad 2017", text(consulta, 0, R.id.tvSorteo));
        assertEquals("01234", text(consulta, 0, R.id.tvNumero));
        assertEquals("Jugado:20.0€", text(consulta, 0, R.id.tvCantidad));
        assertEquals(PENDING, text(consulta, 0, R.id.tvPremio));
        assertEquals("Jugado:2.5€", text(consulta, 1, R.id.tvCantidad));
        assertNotNull(consulta.findViewById(R.id.adView));
        // ShadowCloseGuard records resources that were dropped without being closed. The list must
        // close every Cursor it reads.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(open.getMessage(), open.getMessage().contains("Cursor"));
        }
    }

    @Test
    public void longPressDeletesATicketOnlyWhenConfirmed() {
        ConsultaActivity consulta = openList("01234", "20", "54321", "5");
        ListView list = consulta.findViewById(R.id.lvLoteria);
        // A long press asks for confirmation, and the negative answer leaves both tickets stored.
        list.getChildAt(0).performLongClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, new LotteryDao(consulta).loadAll().size());

        list.getChildAt(0).performLongClick();
        // The positive answer deletes the first ticket, 01234, from the database and the list. The
        // list refreshes to one row, with 54321 now at index 0.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Participación borrada", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getChildCount());
        assertEquals("54321", text(consulta, 0, R.id.tvNumero));
        assertEquals("54321", new LotteryDao(consulta).loadAll().get(0).getNumber());
    }
}
