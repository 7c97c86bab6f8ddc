/*
 * Lists the lottery tickets kept in the local store and lets the user delete them or look up their
 * prizes online. onCreate loads every ticket through LotteryDao into the shared tickets list and
 * shows it in the ListView through a LotteryAdapter. A long press asks for confirmation in
 * confirmDelete, deletes the ticket by its stored id, then reloads the list and installs a fresh
 * adapter. consultar shows a disclaimer and, if accepted, sends one HTTP request per ticket
 * through loadPrize, and each reply writes a prize into its ticket and redraws the list. The DAO
 * opened in onCreate stays open for the activity's life and is closed in onDestroy.
 */
package com.norderel.comprobarloterianavidad;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norderel.comprobarloterianavidad.data.LotteryAdapter;
import com.norderel.comprobarloterianavidad.data.LotteryDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultaActivity extends AppCompatActivity {
    /**
     * Opened once in onCreate and closed in onDestroy; confirmDelete uses it while the screen is
     * alive.
     */
    LotteryDao database;
    /**
     * Backs the list view; loadPrize changes prizes on its elements, and confirmDelete replaces it
     * with a freshly loaded list.
     */
    ArrayList<LotteryTicket> tickets;
    ListView listView;

    private AdView adView;

    /**
     * Fetches the prize for one ticket number and, when the reply arrives, writes it into the
     * ticket that stood at pos when the request was made. On failure only a toast is shown and the
     * list is left as it was.
     */
    private void loadPrize(int number, final int pos) {
        RequestQueue queue = Volley.newRequestQueue(this);
        // Captured when the request is made, so the reply updates this object even if a different
        // ticket stands at pos by the time it arrives.
        final LotteryTicket ticket = tickets.get(pos);

        // The number goes in as an int, so leading zeros are dropped: ticket "01234" is sent as
        // n=1234.
        String url = "http://api.elpais.com/ws/LoteriaNavidadPremiados?n=" + number;

        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Drops any text before the first brace, so that what remains starts as a
                        // JSON object. A reply with no brace is kept whole and fails to parse below.
                        response = response.substring(Math.max(response.indexOf('{'), 0));
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int numero = jsonObject.getInt("numero");
                            long timestamp = jsonObject.getLong("timestamp");
                            int status = jsonObject.getInt("status");
                            int error = jsonObject.getInt("error");
                            long premio = jsonObject.getLong("premio");
                            // Only the prize is used from the reply; it is stored as the decimal
                            // text of the long, for example 20000 becomes "20000".
                            ticket.setPrize(String.valueOf(premio));
                            // Looks up whatever adapter the list holds when the reply arrives and
                            // asks it to redraw.
                            LotteryAdapter adapter = (LotteryAdapter) ((ListView) findViewById(R.id.lvLoteria)).getAdapter();
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // A missing key or a non-numeric value lands here and leaves the
                            // ticket's prize unchanged.
                            Toast.makeText(ConsultaActivity.this, "Error procesando la respuesta", Toast.LENGTH_SHORT).show();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures end here; with several tickets, each failed
                        // request shows its own toast.
                        Toast.makeText(ConsultaActivity.this, "Error consultando los premios. Revisa tu conexión a Internet.", Toast.LENGTH_SHORT).show();

                    }
                }
        );

        // Adding the request to the queue
        queue.add(getRequest);
    }

    /**
     * position is the row index in tickets as currently shown; nothing changes unless the user
     * picks "Sí".
     */
    private void confirmDelete(final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Deseas borrar la participación?").setTitle("Comprueba tu suerte");
        builder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes by the stored id rather than the row index, then reloads everything so
                // the list matches the store after the removal.
                database.deleteById(tickets.get(position).getId());
                tickets = database.loadAll();
                LotteryAdapter adapter = new LotteryAdapter(ConsultaActivity.this, tickets);
                listView.setAdapter(adapter);
                Toast.makeText(ConsultaActivity.this, "Participación borrada", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void consultar(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("La única lista oficial es la de la ONLAE. Los resultados que vas a consultar están proporcionados por el periódico EL PAÍS y pueden no ser exactos." + "¿Deseas comprobar tus premios?").setTitle("AVISO IMPORTANTE");
        builder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Fills year, month and day from today's date.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH counts from zero, which is why it is compared against the
                // DECEMBER constant rather than a literal 12.
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                // Only a warning: on 21 December 2017 the toast shows, on 22 December it does not,
                // and on any other year it always shows; the queries below run in every case.
                if (year != 2017 || month != Calendar.DECEMBER || day < 22) {
                    Toast.makeText(ConsultaActivity.this, "El sorteo aún no ha comenzado. Los datos mostrados corresponden con el sorteo de 2016", Toast.LENGTH_LONG).show();
                }

                // One request per ticket; the index lets each reply find its ticket, and replies
                // may come back in any order.
                for (int i = 0; i < tickets.size(); i++) {
                    // Numbers are stored as text; a value that is not an integer throws
                    // NumberFormatException here.
                    int number = Integer.parseInt(tickets.get(i).getNumber());
                    loadPrize(number, i);
                }

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulta_compartir);

        // Requests and shows a banner ad in the layout's ad view.
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        listView = (ListView) findViewById(R.id.lvLoteria);

        database = new LotteryDao(this);

        tickets = database.loadAll();

        LotteryAdapter adapter = new LotteryAdapter(this, tickets);
        listView.setAdapter(adapter);

        // Returning true consumes the long press so it is not also handled as a normal click.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(position);
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DAO opened in onCreate.
        database.close();
    }
}
