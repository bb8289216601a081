package system.taxista.enlazapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.navdrawer.SimpleSideDrawer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements TextToSpeech.OnInitListener because onCreate passes this activity as the listener of
 * the engine it builds, so onInit runs once the engine is ready.
 */
public class Mobile1Activity extends Activity implements TextToSpeech.OnInitListener {

    /**
     * Used only in onCreate to read the SIM serial, which is stored with servicefin.SetSerial and
     * later sent as the serial property of the login request.
     */
    TelephonyManager m_tmgr;
    /**
     * Backs the neighbourhood list on the zones screen; clickzonas builds it empty and the spinner
     * listener clears and refills it on every zone selection.
     */
    private ArrayAdapter<String> listAdapter;
    /**
     * Built in onCreate, released in onDestroy, and used by activohilo to speak the address of a
     * newly offered service.
     */
    private TextToSpeech tts;
    /**
     * Reassigned in several places (clickzonas, ConfirmarServicio, negativoServicio), so it is not
     * one long-lived connection; most users open and close it around a single operation, while
     * clickzonas leaves its instance open for the spinner callbacks.
     */
    private DBAdapter dbHelper;
    /**
     * Intent aimed at servicefin; onCreate builds it before doBindService uses it, and the exit
     * paths rebuild it before stopService.
     */
    private Intent intent;
    /**
     * Recreated each time a screen's menu is wired, because setContentView replaces the view
     * hierarchy whose buttons the previous drawer listeners were attached to.
     */
    private SimpleSideDrawer mNav;
    /**
     * Set to true only on a fresh launch where servicefin is not running and no mobile is stored
     * yet; exposed through isRunning().
     */
    private static boolean isRunning = false;
    /**
     * Returned by isGps(); this class reads it but never assigns it.
     */
    private static boolean isgps = false;
    /**
     * Built in onCreate with the dialogo layout; static, so the last created activity's instance
     * is the one held.
     */
    public static Dialog dialog; 
    /**
     * Single progress dialog shared by all network actions: each click handler replaces it with a
     * newly shown one, and the worker thread it starts cancels it after the SOAP call or in its
     * error path.
     */
    public static ProgressDialog dia;
    /**
     * Password read from the stored login row in onCreate and copied into the password field
     * before the automatic login.
     */
    public String pwd = "";
    /**
     * Audio manager used by onKeyDown so the volume keys always act on the music stream.
     */
    private AudioManager audio;
    private Context context;
    /**
     * Messages as "mensaje;fecha" strings loaded by clickmensajes; Servint is the index of the one
     * on screen, moved with wrap-around by clickantmensajes and clickasigmensajes.
     */
    public Vector Serv = new Vector();
    public int Servint;
    /**
     * Receives the current location before a map activity is started in clickmaps and
     * DireccionServicio.
     */
    private variables var;

    final Handler mHandler = new Handler();
    /**
     * Text of the radio button last tapped on the available-services screen; clickSolicitar hands
     * it to servicefin.
     */
    private String barriosol = "";
    String s1 = "2";
    /**
     * request and envelope are reused by every worker thread, each building a fresh pair here
     * before its call; most threads read the reply into a local SoapPrimitive, while
     * DireccionServicio stores its SoapObject reply in resultsRequestSOAP.
     */
    private SoapObject request = null;
    private SoapSerializationEnvelope envelope = null;
    private SoapObject resultsRequestSOAP = null;
    public Timer timerCronometro = new Timer();
    /**
     * Milliseconds passed to every HttpTransportSE, so each SOAP call waits at most one minute.
     */
    int Timeout = 60000;
    /**
     * Timer and task of the foreground poll: onResume creates both and schedules the task every
     * 5000 ms with no initial delay, and onPause cancels both.
     */
    public Timer timer4;
    public SimpleTimerTask4 aTimerTask4;
    public boolean continuar;

    /**
     * Writing any value guarantees a non-null bundle on recreation, which sends restoreMe into its
     * saved-state branch.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("inicio", "2");
    }

    /**
     * Volume keys always adjust STREAM_MUSIC and show the system volume UI; returning true
     * consumes them, while every other key goes to the default handling and its result is
     * returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Stops servicefin from the stored context; a failure is shown as a toast instead of
     * propagating.
     */
    final Runnable salir = new Runnable() {

        public void run() {
            try {
                Intent svc = new Intent(context, servicefin.class);
                context.stopService(svc);
            } catch (Exception c) {
                Toast.makeText(getApplicationContext(), c.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Rows parsed from the latest carreraActiva reply; activohilo clears it before each parse and
     * only applies a service state when at least one row was added.
     */
    List<cumplidos> listcumplido = new ArrayList<cumplidos>();

    /**
     * One row of the carreraActiva reply: direccion joins the address with the neighbourhood, and
     * nota is set to an empty string when the server sends none.
     */
    public class cumplidos {

        public String direccion;
        public String fecha;       //fecha
        public String movil;       //mobil
        public String nota;          // nota
    }

    /**
     * Rebuilds the home screen from servicefin: estado "O" shows Ocupado on both the label and the
     * button, any other value shows Disponible; any exception, such as a missing view, is
     * swallowed.
     */
    void inicio() {
        try {
            setContentView(R.layout.inicio);
            servicefin.SetPantalla(R.layout.inicio);
            final TextView est = (TextView) findViewById(R.id.estado);
            final TextView mov = (TextView) findViewById(R.id.txtmovil);
            Button btn = (Button) findViewById(R.id.btndes);
            if (servicefin.isEstado().equals("O")) {
                est.setText("Ocupado");
                btn.setText("Ocupado");
                mov.setText(servicefin.isMovil());
            } else {
                est.setText("Disponible");
                btn.setText("Disponible");
                mov.setText(servicefin.isMovil());
            }
            // Drawer wiring is posted with runOnUiThread, which runs it immediately when already
            // on the UI thread; it must come after setContentView so findViewById finds the
            // buttons of the new layout.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // behind left simple
                    mNav = new SimpleSideDrawer(Mobile1Activity.this);
                    mNav.setLeftBehindContentView(R.layout.activity_behind_left_simple);
                    findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mNav.toggleLeftDrawer();
                        }
                    });

                    findViewById(R.id.btnmensajes).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mNav.toggleLeftDrawer();
                            // Opens the messages screen unless the recorded screen is cumplidos.
                            if (servicefin.Ispantalla() != R.layout.cumplidos) {
                                clickmensajes(null);
                            }
                        }
                    });

                    findViewById(R.id.btnposicion).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mNav.toggleLeftDrawer();
                            clickmaps(null);
                        }
                    });

                    findViewById(R.id.btnCumplidos).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mNav.toggleLeftDrawer();
                            // Opens the completed-services activity unless the recorded screen is
                            // cumplidos.
                            if (servicefin.Ispantalla() != R.layout.cumplidos) {
                                clickservicios(null);
                            }
                        }
                    });

                    findViewById(R.id.btnReservas).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mNav.toggleLeftDrawer();
                            clickReservas(null);
                        }
                    });
                    findViewById(R.id.btnperfil).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mNav.toggleLeftDrawer();
                            clickPerfil(null);
                        }
                    });
                    findViewById(R.id.btnComentarios).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mNav.toggleLeftDrawer();
                            clickComentario(null);
                        }
                    });

                    findViewById(R.id.btnCerrarSesion).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mNav.toggleLeftDrawer();
                            clicksalir(null);
                        }
                    });
                    findViewById(R.id.btnInicio).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mNav.toggleLeftDrawer();
                            // Home is rebuilt only when the recorded screen is not already inicio,
                            // so tapping it on the home screen just closes the drawer.
                            if (servicefin.Ispantalla() != R.layout.inicio) {
                                inicio();
                            }
                        }
                    });

                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Fills the offered-service text with address, note, type and mode from servicefin; it only
     * works when the servicio layout is current, otherwise the null view throws and the exception
     * is swallowed.
     */
    void servicio() {
        try {
            TextView servicioText = (TextView) findViewById(R.id.barrioservicio);
            servicioText.setText(servicefin.isDireccion().toString()
                    + ",  Nota: " + servicefin.isNota().toString()
                    + ", Tipo: " + servicefin.tiposerv + ", Modo: " + servicefin.modoserv);
        } catch (Exception e) {
        }
    }

    /**
     * Fills the assigned-service screen with address, note, customer name, company and phone from
     * servicefin; the caller must already have set the asignado layout.
     */
    void asignado() {
        try {
            TextView direcciontext = (TextView) findViewById(R.id.DirTxt);
            TextView notatext = (TextView) findViewById(R.id.NoTxt);
            direcciontext.setText(servicefin.isDireccion());
            notatext.setText(servicefin.isNota());
            TextView nombreusuario = (TextView) findViewById(R.id.txtNombre);
            TextView convenioserv = (TextView) findViewById(R.id.txtempresa);
            TextView celularserv = (TextView) findViewById(R.id.txtcelular);
            direcciontext.setText(servicefin.isDireccion());
            notatext.setText(servicefin.isNota());
            nombreusuario.setText(servicefin.nombreusuario);
            convenioserv.setText(servicefin.convenio);
            celularserv.setText(servicefin.celular);
            // When the pending command is "C" the driver is told that the customer cancelled;
            // comando keeps the value "C".
            if (servicefin.comando == "C") {
                servicefin.comando = "C";
                Toast.makeText(getApplicationContext(), "El usuario a cancelado el servicio", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Called from onCreate only when servicefin is already running: it finishes the activity
     * servicefin last registered, registers this one, and finishes the map activity; any exception
     * there, for example when no map activity is registered, is ignored and restoration continues.
     */
    private void restoreMe(Bundle state) {
        try {
            if (servicefin.ACTIVIDAD != null) {
                servicefin.ACTIVIDAD.finish();
            }
            servicefin.ACTIVIDAD = this;
            servicefin.MAPA.finish();
        } catch (Exception e) {
        }


        // Both branches rebuild the screen recorded in servicefin.Ispantalla(); they differ only
        // in that the saved-state branch also wires the menu on the servicio screen and runs
        // clickActivo after clickpagado.
        if (state != null) {

            // A non-empty login mobile means a session exists, so the recorded layout is inflated
            // first and the matching case then fills it; without a session the login layout is
            // shown.
            if (servicefin.isMovilLogin() != "") {
                setContentView(servicefin.Ispantalla());
                // activohilo is started only for screens not tied to a running service (home,
                // messages, completed, zones, available), so the server is asked whether a service
                // is pending for this mobile.
                activohilo act = new activohilo();
                switch (servicefin.Ispantalla()) {
                    case R.layout.inicio:
                        inicio();
                        menu();
                        act.start();
                        break;
                    case R.layout.mensajes:
                        clickmensajes(null);
                        act.start();
                        break;
                    case R.layout.asignado:
                        asignado();
                        break;
                    case R.layout.reservaactiva:
                        reservarAsignada();
                        menu();
                        break;
                    case R.layout.servicioactivo:
                        clickActivo();
                        break;
                    case R.layout.servicio:
                        servicio();
                        menu();
                        break;
                    case R.layout.cumplidos:
                        clickservicios(null);
                        act.start();
                        break;
                    case R.layout.zonas:
                        clickzonas(null);
                        act.start();
                        break;
                    case R.layout.serviciosdisponibles:
                        clickDisp(null);
                        act.start();
                        break;
                    // clickpagado sets the layout and fills fare, time and distance; clickActivo
                    // then writes the same values again into the same views.
                    case R.layout.serviciopagado:
                        clickpagado();
                        clickActivo();
                        break;
                }
            } else {
                setContentView(R.layout.main);
            }
        } else {
            // Same restoration without saved state; here the servicio case does not wire the menu.
            if (servicefin.isMovilLogin() != "") {
                setContentView(servicefin.Ispantalla());
                activohilo act = new activohilo();
                switch (servicefin.Ispantalla()) {
                    case R.layout.inicio:
                        inicio();
                        menu();
                        act.start();
                        break;
                    case R.layout.mensajes:
                        clickmensajes(null);
                        act.start();
                        break;
                    case R.layout.reservaactiva:
                        reservarAsignada();
                        menu();
                        break;
                    case R.layout.asignado:
                        asignado();
                        break;
                    case R.layout.servicioactivo:
                        clickActivo();
                        break;
                    case R.layout.servicio:
                        servicio();
                        break;
                    case R.layout.cumplidos:
                        clickservicios(null);
                        act.start();
                        break;
                    case R.layout.zonas:
                        clickzonas(null);
                        act.start();
                        break;
                    case R.layout.serviciosdisponibles:
                        clickDisp(null);
                        act.start();
                        break;
                    case R.layout.serviciopagado:
                        clickpagado();
                        break;
                }
            } else {
                setContentView(R.layout.main);
            }
        }
    }

    /**
     * Switches to the paid-service screen, records it, and shows servicefin's fare, elapsed time
     * and travelled distance; exceptions are swallowed.
     */
    private void clickpagado() {
        try {
            setContentView(R.layout.serviciopagado);
            servicefin.SetPantalla(R.layout.serviciopagado);
            TextView txttiempo = (TextView) findViewById(R.id.txttiempo);
            TextView tarifa = (TextView) findViewById(R.id.txttarifa);
            TextView dist = (TextView) findViewById(R.id.txtdistancia);
            tarifa.setText(servicefin.tar);
            txttiempo.setText(servicefin.tiempo);
            dist.setText(servicefin.distrecorrida);
        } catch (Exception RST) {
        }
    }

    /**
     * Refreshes fare, time and distance in the current layout without switching, so it only has
     * effect when servicioactivo or serviciopagado is on screen.
     */
    private void clickActivo() {
        try {
            TextView txttiempo = (TextView) findViewById(R.id.txttiempo);
            TextView tarifa = (TextView) findViewById(R.id.txttarifa);
            TextView dist = (TextView) findViewById(R.id.txtdistancia);
            tarifa.setText(servicefin.tar);
            txttiempo.setText(servicefin.tiempo);
            dist.setText(servicefin.distrecorrida);
        } catch (Exception RST) {
        }
    }

    /**
     * Shows dia first because ReenviarCodigo cancels it when its call ends.
     */
    public void ClickEnviarCodigo(View botton) {
        try {
            dia = ProgressDialog
                    .show(this, "Consultando", "Por favor espere");
            ReenviarCodigo rc = new ReenviarCodigo();
            rc.start();
        } catch (Exception RST) {
        }
    }

    /**
     * Shows dia first because activarCuenta cancels it when its call ends or fails.
     */
    public void ClickActivar(View botton) {
        try {
            dia = ProgressDialog
                    .show(this, "Consultando", "Por favor espere");
            activarCuenta ac = new activarCuenta();
            ac.start();
        } catch (Exception RST) {
        }
    }

    /**
     * Order matters: context and the speech engine come first, then the shared dialog and the SIM
     * serial, then either a fresh start with optional automatic login or restoreMe when servicefin
     * is already running, and finally the GPS warning.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        tts = new TextToSpeech(this, this);
        try {
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialogo);
            m_tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure reading the SIM serial is shown as a toast and startup continues without
            // it.
            servicefin.SetSerial(m_tmgr.getSimSerialNumber());
        } catch (Exception RST) {
            Toast.makeText(getApplicationContext(), RST.getMessage().toString(), 50000).show();
        }
        // databases
        dbHelper = new DBAdapter(this);
        dbHelper.open();
        dbHelper.close();
        audio = (AudioManager) getSystemService(AUDIO_SERVICE);
        // A fresh start happens only when servicefin is not running; when no mobile is stored in
        // servicefin either, the login screen is shown and the stored credentials, if any, are
        // used to log in automatically.
        if (!servicefin.isRunning()) {
            if (servicefin.isMovil() == "") {
                isRunning = true;
                intent = new Intent(this, servicefin.class);
                setContentView(R.layout.main);
                String mov = "";
                try {
                    dbHelper.open();
                    // If the login table is empty moveToFirst fails and getString throws; the
                    // catch leaves the login form blank and no automatic login is attempted.
                    Cursor log = dbHelper.fetchAllLogin();
                    startManagingCursor(log);
                    log.moveToFirst();
                    mov = log.getString(log.getColumnIndexOrThrow("movil"));
                    pwd = log.getString(log.getColumnIndexOrThrow("pwd"));
                    // The checkbox is ticked to show that credentials were remembered.
                    CheckBox cb = (CheckBox) findViewById(R.id.checkBox1);
                    cb.setChecked(true);
                    dbHelper.close();
                    EditText moviledit = (EditText) findViewById(R.id.txtnumero1);
                    TextView pwd1 = (TextView) findViewById(R.id.txtpwd);
                    moviledit.setText(mov);
                    moviledit.setSelection(moviledit.length());
                    pwd1.setText(pwd);
                    // clicklogin starts IniciarSesion, which reads the two fields filled just
                    // above, so they must be set before this call.
                    clicklogin(null);
                } catch (Exception RST) {
                }

            }
            // Starts servicefin with the intent built above and registers this activity so a later
            // restoreMe can finish it.
            doBindService();
            servicefin.ACTIVIDAD = this;

        } else {
            restoreMe(savedInstanceState);
        }

        // When servicefin reports GPS disabled, a popup offers to open the system location
        // settings.
        if (!servicefin.gpsdes) {
            AlertDialog.Builder popup = new AlertDialog.Builder(this);
            popup.setTitle("Alerta");
            popup.setMessage("Gps inactivo");
            popup.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    Mobile1Activity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            popup.show();

        }


    }

    /**
     * Marks the app as not in the foreground and stops the command poll so it does not touch this
     * activity's views while it is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        servicefin.estadoapp = false;

        if (aTimerTask4 != null) {
            aTimerTask4.cancel();
        }
        if (timer4 != null) {
            timer4.cancel();
        }

    }

    /**
     * A new Timer and task are created each time because a cancelled java.util.Timer or TimerTask
     * cannot be scheduled again; the first run happens immediately and then every 5 seconds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        servicefin.estadoapp = true;
        aTimerTask4 = new SimpleTimerTask4();
        timer4 = new Timer();
        timer4.scheduleAtFixedRate(aTimerTask4, 0, 5000);
    }

    /**
     * Releases the speech engine created in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tts != null) {
            tts.shutdown();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();


    }

    void doBindService() {
        startService(intent);
    }

    /**
     * Finishes the activity, stops servicefin and ends the whole process with System.exit(0).
     */
    public void clickcancelar(View botton) throws InterruptedException {
        finish();
        intent = new Intent(this, servicefin.class);
        stopService(intent);
        System.exit(0);
    }

    /**
     * Shows dia before IniciarSesion starts, since the thread cancels it in every path.
     */
    public void clicklogin(View botton) {
        try {
            dia = ProgressDialog
                    .show(this, "Consultando", "Por favor espere");
            IniciarSesion iniciar = new IniciarSesion();
            iniciar.start();
        } catch (Exception RST) {
            Toast.makeText(getApplicationContext(), "Error al crear la cuenta, asegurese de tener datos",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The creation form is not recorded with SetPantalla, so restoreMe cannot rebuild it.
     */
    public void clickcrear(View botton) {
        setContentView(R.layout.crear);
    }

    /**
     * Shows dia before AceptarServicio starts; that thread cancels it after the call.
     */
    public void clickaceptar(View botton) {
        try {
            dia = ProgressDialog
                    .show(this, "Consultando", "Por favor espere");
            AceptarServicio acep = new AceptarServicio();
            acep.start();
        } catch (Exception RST) {
            Toast.makeText(getApplicationContext(), "Error al crear la cuenta, asegurese de tener datos",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hands the chosen neighbourhood and the fixed command string "6&&" to servicefin, which holds
     * them; no network call happens here.
     */
    public void clickSolicitar(View botton) {
        try {
            servicefin.SetBarrioSol(barriosol);
            servicefin.SetcadenaEvio("6&&");
        } catch (Exception RST) {
        }
    }

    /**
     * Moves to the next message with wrap-around: with 3 messages and index 2 the index becomes 3,
     * fails the size check and returns to 0; each entry is split on ";" into text and date.
     */
    public void clickantmensajes(View botton) {
        try {
            final TextView txtmensajes = (TextView) findViewById(R.id.txtmensajes);
            final TextView txtfecha = (TextView) findViewById(R.id.txtfechamensaje);
            Servint++;
            // With no messages the index also resets to 0 and nothing is displayed.
            if (Servint >= Serv.size()) {
                Servint = 0;
            }
            if (Serv.size() > 0) {
                Vector Res = new Vector();
                try {
                    Res = split(Serv.elementAt(Servint).toString(), ";");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }


                txtmensajes.setText(Res.elementAt(0).toString());
                txtfecha.setText(Res.elementAt(1).toString());

            }
        } catch (Exception RST) {
        }
    }

    /**
     * Moves to the previous message with wrap-around: with 3 messages and index 0 it becomes -1
     * and then 2; with none it becomes -1 and nothing is displayed.
     */
    public void clickasigmensajes(View botton) {
        try {
            final TextView txtmensajes = (TextView) findViewById(R.id.txtmensajes);
            final TextView txtfecha = (TextView) findViewById(R.id.txtfechamensaje);
            Servint--;
            if (Servint < 0) {
                Servint = Serv.size() - 1;
            }
            if (Serv.size() > 0) {
                Vector Res = new Vector();
                try {
                    Res = split(Serv.elementAt(Servint).toString(), ";");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }


                txtmensajes.setText(Res.elementAt(0).toString());
                txtfecha.setText(Res.elementAt(1).toString());

            }
        } catch (Exception RST) {
        }
    }

    /**
     * When the service was not confirmed the driver returns to the home screen as Disponible
     * without contacting the server; only a confirmed service asks the server to accept the
     * payment.
     */
    public void clickaceptarPago(View botton) {
        if (!servicefin.confirmado) {
            setContentView(R.layout.inicio);
            servicefin.SetPantalla(R.layout.inicio);
            servicefin.estado = "D";
            final TextView estadotext = (TextView) findViewById(R.id.estado);
            TextView movtxt = (TextView) findViewById(R.id.txtmovil);
            Button btn = (Button) findViewById(R.id.btndes);
            estadotext.setText("Disponible");
            btn.setText("Disponible");
            movtxt.setText(servicefin.isMovil());
            menu();

        } else {
            dia = ProgressDialog
                    .show(this, "Consultando", "Por favor espere");
            AceptarPago acep = new AceptarPago();
            acep.start();
        }
    }

    /**
     * Shows dia before recuperarcontra starts; a failure to start shows a toast.
     */
    public void ClickRecuperar(View botton) {
        try {
            dia = ProgressDialog
                    .show(Mobile1Activity.this, "Consultando", "Por favor espere");
            recuperarcontra rec = new recuperarcontra();
            rec.start();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error al recupar contraseña", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reservations, profile, comments and completed services each open their own activity instead
     * of swapping this one's layout.
     */
    public void clickReservas(View boton) {
        Intent subActivity = new Intent(this, reservaclas.class);
        startActivity(subActivity);
    }

    public void clickPerfil(View boton) {
        Intent subActivity = new Intent(this, perfilclas.class);
        startActivity(subActivity);
    }

    public void clickComentario(View boton) {
        Intent subActivity = new Intent(this, ComentarioClas.class);
        startActivity(subActivity);
    }

    public void clickservicios(View botton) {
        Intent subActivity = new Intent(this, serviciosrealizadosClas.class);
        startActivity(subActivity);
    }

    /**
     * Shows the messages screen, wires the drawer, loads every stored message and displays the
     * newest one read, leaving Servint at the last index.
     */
    public void clickmensajes(View botton) {
        setContentView(R.layout.mensajes);
        servicefin.SetPantalla(R.layout.mensajes);
        // Drawer wiring is identical to inicio and menu and has to be redone here because
        // setContentView replaced the buttons.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // behind left simple
                mNav = new SimpleSideDrawer(Mobile1Activity.this);
                mNav.setLeftBehindContentView(R.layout.activity_behind_left_simple);
                findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mNav.toggleLeftDrawer();
                    }
                });

                findViewById(R.id.btnmensajes).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mNav.toggleLeftDrawer();
                        if (servicefin.Ispantalla() != R.layout.cumplidos) {
                            clickmensajes(null);
                        }
                    }
                });

                findViewById(R.id.btnposicion).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mNav.toggleLeftDrawer();
                        clickmaps(null);
                    }
                });

                findViewById(R.id.btnCumplidos).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mNav.toggleLeftDrawer();
                        if (servicefin.Ispantalla() != R.layout.cumplidos) {
                            clickservicios(null);
                        }
                    }
                });

                findViewById(R.id.btnReservas).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mNav.toggleLeftDrawer();
                        clickReservas(null);
                    }
                });
                findViewById(R.id.btnperfil).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mNav.toggleLeftDrawer();
                        clickPerfil(null);
                    }
                });
                findViewById(R.id.btnComentarios).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mNav.toggleLeftDrawer();
                        clickComentario(null);
                    }
                });

                findViewById(R.id.btnCerrarSesion).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mNav.toggleLeftDrawer();
                        clicksalir(null);
                    }
                });
                findViewById(R.id.btnInicio).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mNav.toggleLeftDrawer();
                        if (servicefin.Ispantalla() != R.layout.inicio) {
                            inicio();
                        }
                    }
                });

            }
        });
        // Serv and Servint are reset before loading so messages from an earlier visit are not
        // kept.
        try {
            final TextView txtmensajes = (TextView) findViewById(R.id.txtmensajes);
            final TextView txtfecha = (TextView) findViewById(R.id.txtfechamensaje);

            dbHelper.open();
            Cursor todo = dbHelper.fetchAlMensajes();
            startManagingCursor(todo);
            todo.moveToFirst();
            Serv.clear();
            Servint = 0;
            // Both branches do the same thing: each row is stored as "mensaje;fecha", which split
            // later separates again.
            for (int i = 0; i < todo.getCount(); i++) {
                if (i != 0) {
                    Serv.addElement(todo.getString(todo.getColumnIndexOrThrow("mensaje")) + ";" + todo.getString(todo.getColumnIndexOrThrow("fecha")));
                    Servint++;
                } else {
                    Serv.addElement(todo.getString(todo.getColumnIndexOrThrow("mensaje")) + ";" + todo.getString(todo.getColumnIndexOrThrow("fecha")));
                    Servint++;
                }
                todo.moveToNext();
            }
            // The last loaded row is shown; with no rows nothing is displayed and Servint stays 0.
            if (Serv.size() > 0) {
                Vector Res = new Vector();
                try {
                    Res = split(Serv.elementAt(Serv.size() - 1).toString(), ";");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }


                txtmensajes.setText(Res.elementAt(0).toString());
                txtfecha.setText(Res.elementAt(1).toString());

                Servint = Serv.size() - 1;
            }
        } catch (Exception c) {
            Toast.makeText(getApplicationContext(), c.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    public static boolean isRunning() {
        return isRunning;
    }

    public static boolean isGps() {
        return isgps;
    }

    /**
     * Asks for confirmation with a dialog that cannot be dismissed by tapping outside or pressing
     * back; Si finishes the activity, stops servicefin and exits the process, No only closes the
     * dialog.
     */
    public void clicksalir(View botton) {
        try {
            intent = new Intent(this, servicefin.class);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("¿Esta seguro que desea salir de enlazapp Condunctor?")
                    .setCancelable(false)
                    .setPositiveButton("Si",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            stopService(intent);

                            System.exit(0);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception c) {
            Toast.makeText(getApplicationContext(), c.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows the home screen keeping estado "D" or forcing any other value to "O", then asks
     * whether to take the reservation at servicefin.direccionReserva; Si starts AceptarReserva and
     * No does nothing.
     */
    public void reservarAsignada() {
        try {
            setContentView(R.layout.inicio);
            servicefin.SetPantalla(R.layout.inicio);
            if (servicefin.estado.equals("D")) {
                final TextView est = (TextView) findViewById(R.id.estado);
                final TextView mov = (TextView) findViewById(R.id.txtmovil);
                Button btn = (Button) findViewById(R.id.btndes);
                btn.setText("Disponible");
                servicefin.estado = "D";
                est.setText("Disponible");
                mov.setText(servicefin.isMovil());

            } else {
                final TextView est = (TextView) findViewById(R.id.estado);
                final TextView mov = (TextView) findViewById(R.id.txtmovil);
                Button btn = (Button) findViewById(R.id.btndes);
                btn.setText("Ocupado");
                servicefin.estado = "O";
                est.setText("Ocupado");
                mov.setText(servicefin.isMovil());
            }
            intent = new Intent(this, servicefin.class);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Reserva, Direccion: " + servicefin.direccionReserva)
                    .setCancelable(false)
                    .setPositiveButton("Si",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            AceptarReserva acp = new AceptarReserva();
                            acp.start();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception c) {
            Toast.makeText(getApplicationContext(), c.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the contact screen and records it so it can be restored.
     */
    public void clickcontac(View botton) {
        try {
            setContentView(R.layout.contac);
            servicefin.SetPantalla(R.layout.contac);
        } catch (Exception c) {
            Toast.makeText(getApplicationContext(), c.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A new adapter is opened and left open because the spinner listener below queries it on every
     * selection.
     */
    public void clickzonas(View botton) {
        dbHelper = new DBAdapter(this);
        dbHelper.open();
        try {
            ArrayList<String> listadobarrio = new ArrayList<String>();
            // The list adapter is created over an empty list; selections fill it and it is
            // attached to the ListView each time.
            listAdapter = new ArrayAdapter<String>(this,
                    R.layout.row, listadobarrio);
            setContentView(R.layout.zonas);
            servicefin.SetPantalla(R.layout.zonas);
            Spinner sp = (Spinner) findViewById(R.id.spinner1);
            @SuppressWarnings("unchecked")
            ArrayAdapter adapter1 = ArrayAdapter.createFromResource(
                    this, R.array.listadozonas,
                    android.R.layout.simple_spinner_dropdown_item);
            sp.setAdapter(adapter1);

            sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    try {
                        // On each zone selection the neighbourhood column of every row fetchTodo
                        // returns for that zone name is added to the cleared list; any exception
                        // leaves the list as filled so far, and the list is attached even then.
                        if (parent.getItemAtPosition(position).toString() != null) {
                            Cursor todo = dbHelper.fetchTodo(parent.getItemAtPosition(position).toString());
                            startManagingCursor(todo);
                            listAdapter.clear();
                            for (int i = 0; i < todo.getCount(); i++) {
                                if (i != 0) {
                                    listAdapter.add(todo.getString(todo.getColumnIndexOrThrow("barrio")));
                                } else {
                                    listAdapter.add(todo.getString(todo.getColumnIndexOrThrow("barrio")));
                                }
                                todo.moveToNext();
                            }
                        }

                    } catch (Exception e) {
                    }
                    ListView mainListView = (ListView) findViewById(R.id.list);
                    mainListView.setAdapter(listAdapter);

                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Selects the spinner entry whose text matches servicefin.isPosicion() ignoring case,
            // which fires onItemSelected and loads that zone's neighbourhoods; if several entries
            // match, the last one stays selected.
            int i = 0;
            while (i < sp.getCount()) {
                String s = (String) sp.getItemAtPosition(i);
                if (s.equalsIgnoreCase(servicefin.isPosicion())) {
                    sp.setSelection(i);
                }
                i++;
            }
        } catch (Exception RST) {
        }

    }

    /**
     * Records the text of a tapped RadioButton as the chosen neighbourhood; a view that is not a
     * RadioButton fails the cast and the stack trace is printed.
     */
    public void onClick(View view) {
        try {
            String s = ((RadioButton) view).getText().toString();
            barriosol = s;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // Click listener for the radio buttons created in clickDisp
    private View.OnClickListener mThisButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String s = ((RadioButton) v).getText().toString();
            barriosol = s;
        }
    };

    /**
     * Context menu of the radio buttons registered in clickDisp, inflated from menucontext.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menucontext, menu);
    }

    /**
     * Send request forwards the chosen neighbourhood through clickSolicitar; the exit item is
     * consumed without any action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.enviarsolicitud:
                clickSolicitar(null);
                return true;
            case R.id.salirmenu:
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Builds one RadioButton per entry of servicefin.isServDisp(), each with clickDisp's listener
     * and a context menu for sending a request.
     */
    public void clickDisp(View botton) {
        setContentView(R.layout.serviciosdisponibles);
        servicefin.SetPantalla(R.layout.serviciosdisponibles);
        try {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            int id = 1020;
            RadioGroup rd = (RadioGroup) findViewById(R.id.radioGroup1);
            rd.clearDisappearingChildren();
            for (int i = 0; i < servicefin.isServDisp().size(); i++) {
                // The id grows by the loop index each pass, so ids are 1020, 1021, 1023, 1026 for
                // the first four buttons; they stay distinct because every later step adds a
                // positive amount.
                id = id + i;
                RadioButton radioButtonView = new RadioButton(this);
                radioButtonView.setId(id);
                radioButtonView.setText(servicefin.isServDisp().elementAt(i).toString());

                radioButtonView.setOnClickListener(mThisButtonListener);
                rd.addView(radioButtonView, p);
                this.registerForContextMenu(radioButtonView);
            }
        } catch (Exception RST) {
            Toast.makeText(getApplicationContext(), RST.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Returns to the home screen; if any view lookup or menu() throws the method stops there, so
     * the second block only runs with every view found.
     */
    public void clickvolver(View botton) {
        final TextView est;
        final TextView mov;
        final TextView movpos;
        Button btdes;
        try {
            setContentView(R.layout.inicio);
            servicefin.SetPantalla(R.layout.inicio);
            est = (TextView) findViewById(R.id.estado);
            mov = (TextView) findViewById(R.id.txtmovil);
            movpos = (TextView) findViewById(R.id.txtposmov);
            btdes = (Button) findViewById(R.id.btndes);
            menu();
        } catch (Exception e) {
            return;
        }
        try {
            // Besides state and mobile, this screen also shows the mobile's position from
            // servicefin.isPosmovi().
            if (servicefin.isEstado().equals("O")) {
                est.setText("Ocupado");
                btdes.setText("Ocupado");
                mov.setText(servicefin.isMovil());
                movpos.setText(servicefin.isPosmovi());
            } else {
                est.setText("Disponible");
                btdes.setText("Disponible");
                mov.setText(servicefin.isMovil());
                movpos.setText(servicefin.isPosmovi());

            }
        } catch (Exception e) {
        }
    }

    /**
     * Toggles between "D" (Disponible) and "O" (Ocupado) locally in servicefin and on the current
     * screen; no server call is made here.
     */
    public void clickdesoc(View botton) {
        if (servicefin.estado.equals("D")) {
            final TextView est = (TextView) findViewById(R.id.estado);
            final TextView mov = (TextView) findViewById(R.id.txtmovil);
            Button btn = (Button) findViewById(R.id.btndes);
            btn.setText("Ocupado");
            servicefin.estado = "O";
            est.setText("Ocupado");
            mov.setText(servicefin.isMovil());
        } else {
            final TextView est = (TextView) findViewById(R.id.estado);
            final TextView mov = (TextView) findViewById(R.id.txtmovil);
            Button btn = (Button) findViewById(R.id.btndes);
            btn.setText("Disponible");
            servicefin.estado = "D";
            est.setText("Disponible");
            mov.setText(servicefin.isMovil());

        }
    }

    /**
     * Stores the current location in a new variables object before starting mymaps; System.gc()
     * only requests a collection.
     */
    public void clickmaps(View botton) {
        try {
            System.gc();
            var = new variables();
            var.setLocation(servicefin.islocal());
            Intent subActivity = new Intent(this, mymaps.class);
            startActivity(subActivity);
        } catch (Exception RST) {
            Toast.makeText(getApplicationContext(), RST.getMessage(), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Shows dia before RechazarHilo starts; that thread cancels it after the call.
     */
    public void clickrechazar(View botton) {
        try {

            dia = ProgressDialog
                    .show(this, "Consultando", "Por favor espere");
            RechazarHilo conf = new RechazarHilo();
            conf.start();
        } catch (Exception RST) {
            Toast.makeText(getApplicationContext(), "Error al crear la cuenta, asegurese de tener datos", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A service already cancelled sends the driver home without asking the server; otherwise the
     * confirmation goes to the server.
     */
    public void clickconfirmar(View botton) {
        try {
            if (!servicefin.cancelado) {
                dia = ProgressDialog
                        .show(this, "Consultando", "Por favor espere");
                ConfirmarServicio conf = new ConfirmarServicio();
                conf.start();
            } else {
                inicio();
            }
        } catch (Exception RST) {
            Toast.makeText(getApplicationContext(), "Error al crear la cuenta, asegurese de tener datos", Toast.LENGTH_LONG).show();
        }
    }

    public void clicknegativo(View botton) {
        try {
            if (servicefin.cancelado) {
                servicefin.estado = "D";
                inicio();
            } else if (servicefin.llego) {
                dia = ProgressDialog
                        .show(this, "Consultando", "Por favor espere");
                negativoServicio neg = new negativoServicio();
                neg.start();
            } else {
                Toast.makeText(getApplicationContext(), "Usted no ha llegado al servicio", Toast.LENGTH_LONG).show();
            }
        } catch (Exception RST) {
            Toast.makeText(getApplicationContext(), "Error al cancelar el servicio, asegurese de tener datos", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows dia before llegueServicio starts; that thread cancels it after the call.
     */
    public void clickllegue(View botton) {
        try {
            dia = ProgressDialog
                    .show(this, "Consultando", "Por favor espere");
            llegueServicio lle = new llegueServicio();
            lle.start();
        } catch (Exception RST) {
            Toast.makeText(getApplicationContext(), "Error al crear la cuenta, asegurese de tener datos", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows dia before IniciarServicio starts; that thread cancels it after the call.
     */
    public void iniciarservicio(View botton) {
        try {
            dia = ProgressDialog
                    .show(this, "Consultando", "Por favor espere");
            IniciarServicio inc = new IniciarServicio();
            inc.start();
        } catch (Exception RST) {
            Toast.makeText(getApplicationContext(), "Error al crear la cuenta, asegurese de tener datos", Toast.LENGTH_LONG).show();
        }

    }

    public static boolean isValid(String email) {
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        return matcher.matches();
    }

    /**
     * Places a call straight to the number shown on the assigned-service screen; any failure, such
     * as a missing permission, is swallowed.
     */
    public void Clickllamada(View botton) {
        try {
            final TextView celular = (TextView) findViewById(R.id.txtcelular);
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + celular.getText()));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void clicksalir1(View botton) {
        setContentView(R.layout.main);
    }

    /**
     * Logs in from code after an account is created: the login layout is set and filled on the UI
     * thread before IniciarSesion starts, because the thread reads those same fields.
     */
    public void clickloginNew(String movil, String Pwd) {
        setContentView(R.layout.main);
        final TextView moviledit = (TextView) findViewById(R.id.txtnumero1);
        final TextView pwd = (TextView) findViewById(R.id.txtpwd);
        moviledit.setText(movil);
        pwd.setText(Pwd);
        IniciarSesion inicar = new IniciarSesion();
        inicar.start();


    }

    /**
     * Puts the driver on the home screen as Disponible and starts activohilo to pick up any
     * pending service; the screen is not recorded here, since IniciarSesion recorded inicio just
     * before.
     */
    public void iniciando() {
        setContentView(R.layout.inicio);
        final TextView est = (TextView) findViewById(R.id.estado);
        final TextView mov = (TextView) findViewById(R.id.txtmovil);
        servicefin.estado = "D";
        est.setText("Disponible");
        mov.setText(servicefin.isMovil());
        activohilo act = new activohilo();
        act.start();
    }

    /**
     * Shows dia before CrearSesion starts; that thread cancels it in each validation failure and
     * after the call.
     */
    public void crearsesion(View botton) throws JSONException {
        try {
            dia = ProgressDialog
                    .show(this, "Consultando", "Por favor espere");
            CrearSesion crear = new CrearSesion();
            crear.start();
        } catch (Exception RST) {
            Toast.makeText(getApplicationContext(), "Error al crear la cuenta, asegurese de tener datos", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Splits cadena on every occurrence of patron, trimming each piece except the last: "Hola
     * ;12/3" gives ["Hola", "12/3"], "a;;b" gives ["a", "", "b"], text without patron gives one
     * element and a trailing separator gives a last element "".
     */
    public Vector split(String cadena, String patron) throws IOException {
        String cadenaAux = cadena;
        Vector items = new Vector();
        int posicion = cadenaAux.indexOf(patron);
        // patron must be non-empty: indexOf of an empty string is always 0 and the remainder would
        // never shrink.
        while (posicion >= 0) {
            items.addElement(cadenaAux.substring(0, posicion).trim());
            cadenaAux = cadenaAux.substring(patron.length() + posicion);
            posicion = cadenaAux.indexOf(patron);
        }
        items.addElement(cadenaAux);
        return items;
    }

    /**
     * If showing the dialog throws, the catch cancels whatever dialog dia held before and shows a
     * toast.
     */
    public void ubicacion(View view) {
        try {
            dia = ProgressDialog
                    .show(this, "Consultando", "Por favor espere");
            DireccionServicio dir = new DireccionServicio();
            dir.start();
        } catch (Exception RST) {
            dia.cancel();
            Toast.makeText(getApplicationContext(), "Error al crear la cuenta, asegurese de tener datos", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same drawer wiring as inicio, for screens whose layout was set elsewhere; it has to run
     * after every setContentView because the old listeners belonged to the replaced views.
     */
    public void menu() {
        runOnUiThread(new Runnable() {

            public void run() {
                // behind left simple
                mNav = new SimpleSideDrawer(Mobile1Activity.this);
                mNav.setLeftBehindContentView(R.layout.activity_behind_left_simple);
                findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mNav.toggleLeftDrawer();
                    }
                });

                findViewById(R.id.btnmensajes).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mNav.toggleLeftDrawer();
                        if (servicefin.Ispantalla() != R.layout.cumplidos) {
                            clickmensajes(null);
                        }
                    }
                });

                findViewById(R.id.btnposicion).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mNav.toggleLeftDrawer();
                        clickmaps(null);
                    }
                });

                findViewById(R.id.btnCumplidos).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mNav.toggleLeftDrawer();
                        if (servicefin.Ispantalla() != R.layout.cumplidos) {
                            clickservicios(null);
                        }
                    }
                });

                findViewById(R.id.btnReservas).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mNav.toggleLeftDrawer();
                        clickReservas(null);
                    }
                });

                findViewById(R.id.btnperfil).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mNav.toggleLeftDrawer();
                        clickPerfil(null);
                    }
                });
                findViewById(R.id.btnComentarios).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mNav.toggleLeftDrawer();
                        clickComentario(null);
                    }
                });

                findViewById(R.id.btnCerrarSesion).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mNav.toggleLeftDrawer();
                        clicksalir(null);
                    }
                });

                findViewById(R.id.btnInicio).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mNav.toggleLeftDrawer();
                        if (servicefin.Ispantalla() != R.layout.inicio) {
                            inicio();
                        }
                    }
                });

            }
        });
    }

    /**
     * Sets a Spanish locale built from three-letter language and country codes; missing or
     * unsupported language data and a failed start are only logged, and the engine is still used
     * later.
     */
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            Locale locSpanish = new Locale("spa", "ESP");

            int result = tts.setLanguage(locSpanish);

            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            }

        } else {
            Log.e("TTS", "Initilization Failed!");
        }

    }

    /**
     * Sends the login; runs on its own thread, reads the form fields directly and does every UI
     * change through runOnUiThread.
     */
    public class IniciarSesion extends Thread {

        public IniciarSesion() {
        }

        public void detenElHilo() {
        }

        public void run() {
            try {
                final TextView movil = (TextView) findViewById(R.id.txtnumero1);
                final TextView contra = (TextView) findViewById(R.id.txtpwd);
                // Empty mobile or password fields stop here with a toast and the dialog cancelled,
                // before any network call.
                if (movil.getText().toString().equals("")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "Digite un email Valido", Toast.LENGTH_LONG).show();
                        }
                    });
                    dia.cancel();
                } else if (contra.getText().toString().equals("")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "Digite una contraseña", Toast.LENGTH_LONG).show();
                        }
                    });
                    dia.cancel();
                } else {
                    // This local shadows the resultsRequestSOAP field for the rest of the block.
                    SoapPrimitive resultsRequestSOAP = null;
                    request = new SoapObject("http://tempuri.org/", "Iniciarlogin");
                    request.addProperty("numero", movil.getText().toString());
                    request.addProperty("pwd", contra.getText().toString());
                    // The SIM serial read in onCreate travels with the credentials.
                    request.addProperty("serial", servicefin.serial);
                    envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // dotNet makes ksoap2 serialise the envelope in the style .NET web services
                    // expect; the same flag is set on every envelope in this class.
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE transporte = new HttpTransportSE(servicefin.URL, Timeout);
                    try {
                        // If the call throws an I/O or parse error the reply stays null, the
                        // toString below throws, and the outer catch shows the connection toast.
                        transporte.call("http://tempuri.org/Iniciarlogin", envelope);
                        resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }
                    dia.cancel();
                    // Server replies: OK logs in, R means the account needs activation, N is a
                    // failed login and ERROR means another device holds the session; any other
                    // reply changes nothing.
                    if (resultsRequestSOAP.toString().equals("OK")) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                DBAdapter dbHelper;
                                dbHelper = new DBAdapter(Mobile1Activity.this);
                                dbHelper.open();
                                // The stored login is cleared and replaced with these credentials,
                                // which onCreate reads back on the next fresh launch for the
                                // automatic login.
                                dbHelper.deleteLogin();
                                dbHelper.createLogin(movil.getText().toString(), contra.getText().toString());
                                dbHelper.close();
                                setContentView(R.layout.inicio);
                                servicefin.SetPantalla(R.layout.inicio);

                                // The mobile is stored in servicefin before iniciando, which shows
                                // it and polls with it.
                                servicefin.SetMovil(movil.getText().toString());
                                iniciando();
                                menu();
                            }
                        });
                    } else if (resultsRequestSOAP.toString().equals("R")) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                dia.cancel();
                                // Recording activarcuenta first lets restoreMe know which layout
                                // was last shown.
                                servicefin.SetPantalla(R.layout.activarcuenta);
                                setContentView(R.layout.activarcuenta);
                                servicefin.SetMovil(movil.getText().toString());
                            }
                        });
                    } else if (resultsRequestSOAP.toString().equals("N")) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                Toast.makeText(getApplicationContext(), "Error al iniciar sesion", Toast.LENGTH_LONG).show();
                            }
                        });


                    } else if (resultsRequestSOAP.toString().equals("ERROR")) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                Toast.makeText(getApplicationContext(), "Se ha iniciado sesion en otro dispositivo", Toast.LENGTH_LONG).show();
                            }
                        });


                    }
                }
            } catch (Exception e) {
                runOnUiThread(new Runnable() {

                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error asegurese de tener datos", Toast.LENGTH_LONG).show();
                        dia.cancel();
                    }
                });
            }

        }
    }

    /**
     * Tells the server the assigned service has started; on OK the active-service screen is shown
     * and servicefin's hour, minute and second counters start again from zero.
     */
    public class IniciarServicio extends Thread {

        public IniciarServicio() {
        }

        public void detenElHilo() {
        }

        public void run() {
            try {
                SoapPrimitive resultsRequestSOAP = null;
                request = new SoapObject("http://tempuri.org/", "iniciarServicio");
                request.addProperty("movil", servicefin.isMovilLogin());
                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transporte = new HttpTransportSE(servicefin.URL, Timeout);
                try {
                    transporte.call("http://tempuri.org/iniciarServicio", envelope);
                    resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                dia.cancel();
                if (resultsRequestSOAP.toString().equals("OK")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            setContentView(R.layout.servicioactivo);
                            servicefin.SetPantalla(R.layout.servicioactivo);
                            servicefin.hhcro = 0;
                            servicefin.mmcro = 0;
                            servicefin.sscro = 0;
                        }
                    });
                } else if (resultsRequestSOAP.toString().equals("YA")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "Servicio ya iniciado", Toast.LENGTH_LONG).show();
                        }
                    });


                } else if (resultsRequestSOAP.toString().equals("ERROR")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "Error al iniciar el servicio.", Toast.LENGTH_LONG).show();
                        }
                    });


                }
            } catch (Exception e) {
                runOnUiThread(new Runnable() {

                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error asegurese de tener datos", Toast.LENGTH_LONG).show();
                        dia.cancel();
                    }
                });
            }

        }
    }

    /**
     * Asks the server for the location tied to this mobile and, when one comes back, opens
     * MapaPosicion; note it sends isMovil(), while most other calls send isMovilLogin().
     */
    public class DireccionServicio extends Thread {

        public DireccionServicio() {
        }

        public void detenElHilo() {
        }

        public void run() {
            try {
                request = new SoapObject("http://tempuri.org/", "direccionmovil");
                request.addProperty("movil", servicefin.isMovil().toString());
                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transporte =
                        new HttpTransportSE(servicefin.URL, Timeout);
                try {
                    transporte.call("http://tempuri.org/direccionmovil", envelope);
                    resultsRequestSOAP = (SoapObject) envelope.getResponse();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                dia.cancel();
                // The first property holds latitude and longitude as strings; commas become dots
                // because Double.parseDouble accepts only a dot, so "4,61" parses as 4.61.
                if (resultsRequestSOAP.getPropertyCount() > 0) {
                    SoapObject res = (SoapObject) resultsRequestSOAP.getProperty(0);
                    servicefin.latdDir = Double.parseDouble(res.getPropertyAsString(0).toString().replace(",", "."));
                    servicefin.logDir = Double.parseDouble(res.getPropertyAsString(1).toString().replace(",", "."));




                    runOnUiThread(new Runnable() {

                        public void run() {
                            System.gc();
                            var = new variables();
                            var.setLocation(servicefin.islocal());
                            startActivity(new Intent(Mobile1Activity.this, MapaPosicion.class));

                        }
                    });

                }else{
                     runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "Servicio Solicitado por la central", Toast.LENGTH_LONG).show();
                       }
                    });

                }
            } catch (Exception e) {
                runOnUiThread(new Runnable() {

                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error al momento de consultar, por favor volver a intentar", Toast.LENGTH_LONG).show();
                        dia.cancel();
                    }
                });
            }

        }
    }

    /**
     * Accepts the reservation identified by servicefin.idReserva for this mobile.
     */
    public class AceptarReserva extends Thread {

        public AceptarReserva() {
        }

        public void detenElHilo() {
        }

        public void run() {
            try {
                SoapPrimitive resultsRequestSOAP = null;
                request = new SoapObject("http://tempuri.org/", "aceptarReserva");
                request.addProperty("movil", servicefin.isMovilLogin());
                request.addProperty("idcarrera", servicefin.idReserva);
                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transporte = new HttpTransportSE(servicefin.URL, Timeout);
                try {
                    transporte.call("http://tempuri.org/aceptarReserva", envelope);
                    resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                dia.cancel();
                if (resultsRequestSOAP.toString().equals("OK")) {
                    runOnUiThread(new Runnable() {

                        public void run() {

                            AlertDialog.Builder popup = new AlertDialog.Builder(Mobile1Activity.this);
                            popup.setTitle("Reserva");
                            popup.setMessage("El servicio ha sido reservado: " + servicefin.direccionReserva);
                            popup.setPositiveButton("Ok", null);
                            popup.show();

                        }
                    });
                } else if (resultsRequestSOAP.toString().equals("NO")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "Usted ya tiene una reserva con menos de 2 horas de diferencia a esta", Toast.LENGTH_LONG).show();
                        }
                    });


                } else if (resultsRequestSOAP.toString().equals("ERROR")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "Error al Reservar el servicio.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (Exception e) {
                runOnUiThread(new Runnable() {

                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error asegurese de tener datos", Toast.LENGTH_LONG).show();
                        dia.cancel();
                    }
                });
            }

        }
    }

    /**
     * Validates the account form in order and stops at the first failure with a toast; only a form
     * that passes every check is sent to crearloginMovil.
     */
    public class CrearSesion extends Thread {

        public CrearSesion() {
        }

        public void detenElHilo() {
        }

        public void run() {
            try {

                final TextView celular = (TextView) findViewById(R.id.txtnumero);
                final TextView contra = (TextView) findViewById(R.id.txtcontra);
                final TextView email = (TextView) findViewById(R.id.txtemail);
                final TextView nombre = (TextView) findViewById(R.id.txtnombre);
                final TextView apellido = (TextView) findViewById(R.id.txtapellido);

                // Fewer than 10 characters in the phone field is the first rejection, so
                // "300123456" (9 characters) stops here; this also catches an empty phone field.
                if (celular.getText().toString().length() < 10) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "Digite un email Valido", Toast.LENGTH_LONG).show();
                        }
                    });
                    dia.cancel();
                } else if (nombre.getText().toString().equals("")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "Digite un nombre Valido", Toast.LENGTH_LONG).show();
                        }
                    });
                    dia.cancel();
                } else if (apellido.getText().toString().equals("")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "Digite un nombre Valido", Toast.LENGTH_LONG).show();
                        }
                    });
                    dia.cancel();
                } else if (contra.getText().toString().length() < 4) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "Digite un contraseña igual o mayor a 4 digitos", Toast.LENGTH_LONG).show();
                        }
                    });
                    dia.cancel();
                } else if (celular.getText().toString().equals("")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "Digite un numero de celular", Toast.LENGTH_LONG).show();
                        }
                    });
                    dia.cancel();
                } else if (contra.getText().toString().equals("")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "Digite una contraseña", Toast.LENGTH_LONG).show();
                        }
                    });
                    dia.cancel();
                } else if (email.getText().toString().equals("")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "Digite un e-mail", Toast.LENGTH_LONG).show();
                        }
                    });
                    dia.cancel();
                } else if (!isValid(email.getText().toString())) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "E-mail Invalido", Toast.LENGTH_LONG).show();
                        }
                    });
                    dia.cancel();
                } else {
                    SoapPrimitive resultsRequestSOAP = null;
                    request = new SoapObject("http://tempuri.org/", "crearloginMovil");
                    request.addProperty("numero", celular.getText().toString());
                    request.addProperty("pwd", contra.getText().toString());
                    request.addProperty("email", email.getText().toString());
                    request.addProperty("apellido", apellido.getText().toString());
                    request.addProperty("nombre", nombre.getText().toString());

                    envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);

                    HttpTransportSE transporte =
                            new HttpTransportSE(servicefin.URL, Timeout);
                    try {
                        transporte.call("http://tempuri.org/crearloginMovil", envelope);
                        resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }
                    dia.cancel();
                    if (resultsRequestSOAP.toString().equals("OK")) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                Toast.makeText(getApplicationContext(), "Cuenta creada satisfactoriamente", Toast.LENGTH_LONG).show();
                            }
                        });
                        // The stored login saved here uses the email as the user name, the same
                        // value clickloginNew then logs in with; any database error is ignored.
                        if (!celular.getText().equals("")) {
                            if (!contra.getText().equals("")) {
                                try {
                                    DBAdapter dbHelper;
                                    dbHelper = new DBAdapter(Mobile1Activity.this);
                                    dbHelper.open();
                                    dbHelper.deleteLogin();
                                    dbHelper.createLogin(email.getText().toString(), contra.getText().toString());
                                    dbHelper.close();
                                } catch (Exception RST) {
                                }
                            }
                        }

                        // The automatic login must run on the UI thread because clickloginNew
                        // replaces the layout and fills the login fields.
                        runOnUiThread(new Runnable() {

                            public void run() {
                                clickloginNew(email.getText().toString(), contra.getText().toString());

                            }
                        });
                    } else if (resultsRequestSOAP.toString().equals("C")) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                Toast.makeText(getApplicationContext(), "Ya existe una cuenta con este email.",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                Toast.makeText(getApplicationContext(),
                                        "Error al crear la cuenta por favor verificar datos y volver a intentar",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                runOnUiThread(new Runnable() {

                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error al crear la cuenta, asegurese de tener datos",
                                Toast.LENGTH_LONG).show();
                        dia.cancel();
                    }
                });
            }

        }
    }

    /**
     * Sends the activation code typed by the driver together with servicefin.isMovil(), the
     * account identifier stored at login; OK shows the home screen.
     */
    public class activarCuenta extends Thread {

        public activarCuenta() {
        }

        public void detenElHilo() {
        }

        public void run() {
            try {

                SoapPrimitive resultsRequestSOAP = null;
                request = new SoapObject("http://tempuri.org/", "ActivacionCuenta");
                final TextView codigo = (TextView) findViewById(R.id.txtCodigo);
                // An empty code is rejected before any call.
                if (codigo.getText().toString().equals("")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "Digite un codigo",
                                    Toast.LENGTH_LONG).show();
                        }
                    });

                    dia.cancel();
                } else {

                    request.addProperty("email", servicefin.isMovil());
                    request.addProperty("codigo", codigo.getText().toString());
                    envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE transporte = new HttpTransportSE(servicefin.URL, Timeout);
                    try {
                        transporte.call("http://tempuri.org/ActivacionCuenta", envelope);
                        resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }
                    dia.cancel();
                    if (resultsRequestSOAP.toString().equals("OK")) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                inicio();
                            }
                        });
                    } else if (resultsRequestSOAP.toString().equals("ERROR")) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                Toast.makeText(Mobile1Activity.this, "Error al activar la cuenta", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                Toast.makeText(Mobile1Activity.this, "Error al activar la cuenta", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                dia.cancel();
            }

        }
    }

    /**
     * Asks the server to email the activation code again for the login mobile.
     */
    public class ReenviarCodigo extends Thread {

        public ReenviarCodigo() {
        }

        public void detenElHilo() {
        }

        public void run() {
            try {
                SoapPrimitive resultsRequestSOAP = null;
                request = new SoapObject("http://tempuri.org/", "ReenviarCodigoActivacion");

                request.addProperty("email", servicefin.isMovilLogin());

                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transporte = new HttpTransportSE(servicefin.URL, Timeout);
                try {
                    transporte.call("http://tempuri.org/ReenviarCodigoActivacion", envelope);
                    resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                dia.cancel();
                if (resultsRequestSOAP.toString().equals("OK")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(Mobile1Activity.this, "Se envio Satisfactoriamente un correo a su E-mail con el codigo de activacion", Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (resultsRequestSOAP.toString().equals("ERROR")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(Mobile1Activity.this, "Erro al enviar correo con el codigo ", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(Mobile1Activity.this, "Error al enviar el correo", Toast.LENGTH_LONG).show();
                        }
                    });
                }

            } catch (Exception e) {
                dia.cancel();
            }

        }
    }

    /**
     * Asks the server to accept the payment of the current service; OK returns the driver to the
     * home screen as Disponible.
     */
    public class AceptarPago extends Thread {

        public AceptarPago() {
        }

        public void detenElHilo() {
        }

        public void run() {
            try {
                SoapPrimitive resultsRequestSOAP = null;
                request = new SoapObject("http://tempuri.org/", "AceptarPago");
                request.addProperty("movil", servicefin.isMovilLogin());
                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transporte = new HttpTransportSE(servicefin.URL, Timeout);
                try {
                    transporte.call("http://tempuri.org/AceptarPago", envelope);
                    resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                dia.cancel();
                if (resultsRequestSOAP.toString().equals("OK")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            AlertDialog.Builder popup = new AlertDialog.Builder(Mobile1Activity.this);
                            setContentView(R.layout.inicio);
                            servicefin.SetPantalla(R.layout.inicio);
                            servicefin.estado = "D";
                            final TextView estadotext = (TextView) findViewById(R.id.estado);
                            TextView movtxt = (TextView) findViewById(R.id.txtmovil);
                            Button btn = (Button) findViewById(R.id.btndes);
                            estadotext.setText("Disponible");
                            btn.setText("Disponible");
                            movtxt.setText(servicefin.isMovil());
                            // Clearing confirmado, llego and iniciado lets the next service go
                            // through arrival, start and confirmation from the beginning.
                            servicefin.confirmado = false;
                            servicefin.llego = false;
                            servicefin.iniciado = false;
                            popup.setTitle("Pagado");
                            popup.setMessage("El servicio ha sido Pagado");
                            popup.setPositiveButton("Ok", null);
                            popup.show();
                            menu();
                        }
                    });
                } else if (resultsRequestSOAP.toString().equals("NO")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "El servicio no ha sido pagado", Toast.LENGTH_LONG).show();
                        }
                    });

                } else if (resultsRequestSOAP.toString().equals("ERROR")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "Error al aceptar el pago por favor vuela a intentarlo.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (Exception e) {
                runOnUiThread(new Runnable() {

                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error asegurese de tener datos", Toast.LENGTH_LONG).show();
                        dia.cancel();
                    }
                });
            }

        }
    }

    /**
     * Accepts the service offered to this mobile; OK marks the driver busy and shows the
     * assigned-service details already held in servicefin.
     */
    public class AceptarServicio extends Thread {

        public AceptarServicio() {
        }

        public void detenElHilo() {
        }

        public void run() {
            try {
                SoapPrimitive resultsRequestSOAP = null;
                request = new SoapObject("http://tempuri.org/", "aceptarServicio");
                request.addProperty("movil", servicefin.isMovilLogin());
                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transporte = new HttpTransportSE(servicefin.URL, Timeout);
                try {
                    transporte.call("http://tempuri.org/aceptarServicio", envelope);
                    resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                dia.cancel();
                if (resultsRequestSOAP.toString().equals("OK")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            // asig is reset to 0 when the service is taken.
                            servicefin.asig = 0;
                            servicefin.estado = "O";
                            setContentView(R.layout.asignado);
                            servicefin.SetPantalla(R.layout.asignado);
                            TextView direcciontext = (TextView) findViewById(R.id.DirTxt);
                            TextView notatext = (TextView) findViewById(R.id.NoTxt);
                            TextView nombreusuario = (TextView) findViewById(R.id.txtNombre);
                            TextView convenioserv = (TextView) findViewById(R.id.txtempresa);
                            TextView celularserv = (TextView) findViewById(R.id.txtcelular);
                            direcciontext.setText(servicefin.isDireccion());
                            notatext.setText(servicefin.isNota());
                            nombreusuario.setText(servicefin.nombreusuario);
                            convenioserv.setText(servicefin.convenio);
                            celularserv.setText(servicefin.celular);

                        }
                    });
                } else if (resultsRequestSOAP.toString().equals("NO")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "Servicio reasignado", Toast.LENGTH_LONG).show();
                            servicefin.estado = "D";
                            setContentView(R.layout.inicio);
                            servicefin.SetPantalla(R.layout.inicio);
                            inicio();
                        }
                    });


                } else if (resultsRequestSOAP.toString().equals("ERROR")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "Error al aceptar el servicio.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (Exception e) {
                runOnUiThread(new Runnable() {

                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error asegurese de tener datos", Toast.LENGTH_LONG).show();
                        dia.cancel();
                    }
                });
            }

        }
    }

    /**
     * Sends a password recovery request for the email typed in the login form's mobile field.
     */
    public class recuperarcontra extends Thread {

        public recuperarcontra() {
        }

        public void detenElHilo() {
        }

        public void run() {
            try {
                SoapPrimitive resultsRequestSOAP = null;
                request = new SoapObject("http://tempuri.org/", "recuperar");
                final TextView celular = (TextView) findViewById(R.id.txtnumero1);
                // isValid runs first, so an empty field already fails here and gets the invalid
                // email toast.
                if (!isValid(celular.getText().toString())) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "E-mail Invalido", Toast.LENGTH_LONG).show();
                        }
                    });
                    dia.cancel();
                } else if (celular.getText().toString().equals("")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "Digite un email", Toast.LENGTH_LONG).show();
                        }
                    });
                    dia.cancel();
                } else {
                    request.addProperty("numero", celular.getText().toString());
                    envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE transporte = new HttpTransportSE(servicefin.URL, Timeout);
                    try {
                        transporte.call("http://tempuri.org/recuperar", envelope);
                        resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }
                    dia.cancel();
                    if (resultsRequestSOAP.toString().equals("OK")) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                Toast.makeText(Mobile1Activity.this, "Se envio Satisfactoriamente un correo a su E-mail con la contraseña", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else if (resultsRequestSOAP.toString().equals("NO")) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                Toast.makeText(Mobile1Activity.this, "No Existe cuenta con este email " + celular.getText(), Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                Toast.makeText(Mobile1Activity.this, "Error al enviar el correo", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any failure only cancels the dialog, without a toast.
                dia.cancel();
            }

        }
    }

    /**
     * Rejects the offered service; OK and N both set the driver available and return home.
     */
    public class RechazarHilo extends Thread {

        public RechazarHilo() {
        }

        public void detenElHilo() {
        }

        public void run() {
            try {
                SoapPrimitive resultsRequestSOAP = null;
                request = new SoapObject("http://tempuri.org/", "rechazarServicio");
                request.addProperty("movil", servicefin.isMovilLogin());
                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transporte = new HttpTransportSE(servicefin.URL, Timeout);
                try {
                    transporte.call("http://tempuri.org/rechazarServicio", envelope);
                    resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                dia.cancel();
                if (resultsRequestSOAP.toString().equals("OK")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            servicefin.estado = "D";
                            setContentView(R.layout.inicio);
                            servicefin.SetPantalla(R.layout.inicio);
                            inicio();
                        }
                    });
                } else if (resultsRequestSOAP.toString().equals("N")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            servicefin.estado = "D";
                            setContentView(R.layout.inicio);
                            servicefin.SetPantalla(R.layout.inicio);
                            inicio();
                        }
                    });


                } else if (resultsRequestSOAP.toString().equals("ERROR")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "Error al rechazar el servicio.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (Exception e) {
                runOnUiThread(new Runnable() {

                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error asegurese de tener datos", Toast.LENGTH_LONG).show();
                        dia.cancel();
                    }
                });
            }

        }
    }

    /**
     * Confirms the running service; on OK, and only while the driver is busy with an address other
     * than "NO", the service is saved locally as Confirmado and the paid-service screen is shown.
     */
    public class ConfirmarServicio extends Thread {

        public ConfirmarServicio() {
        }

        public void detenElHilo() {
        }

        public void run() {
            try {
                SoapPrimitive resultsRequestSOAP = null;
                request = new SoapObject("http://tempuri.org/", "confirmarservicio");
                request.addProperty("movil", servicefin.isMovilLogin());
                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transporte = new HttpTransportSE(servicefin.URL, Timeout);
                try {
                    transporte.call("http://tempuri.org/confirmarservicio", envelope);
                    resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                dia.cancel();

                if (resultsRequestSOAP.toString().equals("OK")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            TextView direcciontext = (TextView) findViewById(R.id.DirTxt);
                            TextView notatext = (TextView) findViewById(R.id.NoTxt);
                            if (servicefin.isEstado().equals("O")
                                    && servicefin.isDireccion() != "NO") {

                                // The local int dia declared below shadows the static
                                // ProgressDialog field inside this block.
                                Date d = new Date();
                                Calendar c = Calendar.getInstance();
                                c.setTime(d); // Seteamos la hora
                                int hh = c.get(Calendar.HOUR_OF_DAY);
                                int mm = c.get(Calendar.MINUTE);
                                int ss = c.get(Calendar.SECOND);
                                String Hora = String.valueOf(hh) + ":" + String.valueOf(mm) + ":" + String.valueOf(ss);
                                String diac = "";
                                if (c.get(Calendar.DAY_OF_MONTH) < 10) {
                                    diac = "0" + String.valueOf(c.get(Calendar.DAY_OF_MONTH));
                                } else {
                                    diac = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
                                }

                                // Builds a yyyymmdd integer: Calendar.MONTH is zero-based, so a 0
                                // is prepended while the index is below 9; for the 5th of March
                                // the month index 2 gives "0"+"3" and the day gives "05", so year
                                // YYYY yields YYYY0305, while October (index 9) adds no 0 and
                                // gives "10".
                                int dia = Integer.parseInt(c.get(Calendar.YEAR) + (c.get(Calendar.MONTH) < 9 ? "0" : "") + (c.get(Calendar.MONTH) + 1) + diac);

                                try {

                                    dbHelper = new DBAdapter(context);
                                    dbHelper.open();
                                    // The stored text is
                                    // address;neighbourhood;note;Confirmado;d/m/yyyy h:m:s;mobile,
                                    // with the time fields not zero-padded, so 9 h 5 min 3 s
                                    // becomes "9:5:3".
                                    dbHelper.createServicios(dia, servicefin.isDir() + ";" + servicefin.isBarrio() + ";" + servicefin.isNota() + ";" + "Confirmado;" + c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR) + " " + Hora + ";" + servicefin.isMovil());
                                    dbHelper.close();
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                                // The catch repeats the same screen switch, so the paid-service
                                // screen is attempted whether or not setting confirmado and
                                // switching succeed the first time.
                                try {
                                    servicefin.confirmado = true;
                                    setContentView(R.layout.serviciopagado);
                                    servicefin.SetPantalla(R.layout.serviciopagado);
                                } catch (Exception e) {
                                    setContentView(R.layout.serviciopagado);
                                    servicefin.SetPantalla(R.layout.serviciopagado);
                                }
                            }
                        }
                    });


                } else if (resultsRequestSOAP.toString().equals("NO")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            AlertDialog.Builder popup = new AlertDialog.Builder(Mobile1Activity.this);
                            popup.setTitle("Iniciar");
                            popup.setMessage("El servicio no ha sido iniciado");
                            popup.setPositiveButton("Ok", null);
                            popup.show();
                        }
                    });


                } else if (resultsRequestSOAP.toString().equals("ERROR")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "Error al confirmar el servicio.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (Exception e) {
                runOnUiThread(new Runnable() {

                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error asegurese de tener datos", Toast.LENGTH_LONG).show();
                        dia.cancel();
                    }
                });
            }

        }
    }

    /**
     * Notifies the server that the driver has arrived; OK sets servicefin.llego, which
     * clicknegativo requires before it will report a negative service.
     */
    public class llegueServicio extends Thread {

        public llegueServicio() {
        }

        public void detenElHilo() {
        }

        public void run() {
            try {
                SoapPrimitive resultsRequestSOAP = null;
                request = new SoapObject("http://tempuri.org/", "LLegueServicio");
                request.addProperty("movil", servicefin.isMovilLogin());

                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE transporte =
                        new HttpTransportSE(servicefin.URL, Timeout);
                try {
                    transporte.call("http://tempuri.org/LLegueServicio", envelope);
                    resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                dia.cancel();
                if (resultsRequestSOAP.toString().equals("OK")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            servicefin.llego = true;
                            AlertDialog.Builder popup = new AlertDialog.Builder(Mobile1Activity.this);
                            popup.setTitle("enlazapp");
                            popup.setMessage("Notificacion Enviada");
                            popup.setPositiveButton("Ok", null);
                            popup.show();

                        }
                    });

                } else if (resultsRequestSOAP.toString().equals("N")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                        }
                    });


                } else if (resultsRequestSOAP.toString().equals("ERROR")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "Error al iniciar el servicio.", Toast.LENGTH_LONG).show();
                        }
                    });


                }
            } catch (Exception e) {
                runOnUiThread(new Runnable() {

                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error asegurese de tener datos", Toast.LENGTH_LONG).show();
                        dia.cancel();
                    }
                });
            }

        }
    }

    /**
     * Polls carreraActiva for this mobile and moves the app to the screen matching the server's
     * state of the pending service; every failure, including a null reply, is swallowed without a
     * message.
     */
    public class activohilo extends Thread {

        public activohilo() {
        }

        public void detenElHilo() {
        }

        public void run() {
            try {
                SoapObject resultsRequestSOAP = null;
                request = new SoapObject("http://tempuri.org/", "carreraActiva");
                request.addProperty("movil", servicefin.isMovil());
                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE transporte = new HttpTransportSE(servicefin.URL, Timeout);
                try {
                    transporte.call("http://tempuri.org/carreraActiva", envelope);
                    resultsRequestSOAP = (SoapObject) envelope.getResponse();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                String estadoserv = "";
                listcumplido.clear();
                // Per row, properties 0 to 6 are address, neighbourhood, date, mobile, note,
                // service id and state, and the customer name, company and phone are read by name;
                // later rows overwrite servicefin's fields, so the last row decides the state.
                for (int i = 0; i < resultsRequestSOAP.getPropertyCount(); i++) {
                    try {
                        String barrio = "";
                        cumplidos c1 = new cumplidos();
                        SoapObject res = (SoapObject) resultsRequestSOAP.getProperty(i);
                        // "anyType{}" is the text this reply gives for an empty value, so such
                        // fields fall back to an empty neighbourhood, no mobile or an empty note.
                        if (!res.getPropertyAsString(1).toString().equals("anyType{}")) {
                            barrio = res.getPropertyAsString(1).toString();
                        }
                        c1.direccion = res.getPropertyAsString(0).toString() + " " + barrio.toString();
                        c1.fecha = res.getPropertyAsString(2).toString();
                        if (!res.getPropertyAsString(3).toString().equals("anyType{}")) {
                            c1.movil = res.getPropertyAsString(3).toString();
                        }
                        if (!res.getPropertyAsString(4).toString().equals("anyType{}")) {
                            c1.nota = res.getPropertyAsString(4).toString();
                        } else {
                            c1.nota = "";
                        }
                        servicefin.nombreusuario = res.getPropertyAsString("nombreusuario").toString();
                        servicefin.convenio = res.getPropertyAsString("convenio").toString();
                        servicefin.celular = res.getPropertyAsString("celular").toString();
                        servicefin.idcarrera = res.getPropertyAsString(5).toString();
                        estadoserv = res.getPropertyAsString(6).toString();
                        servicefin.direccion = c1.direccion;
                        servicefin.Barrio = barrio;
                        servicefin.nota = c1.nota;
                        servicefin.cancelado = false;
                        listcumplido.add(c1);
                    } catch (final Exception ex) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

                if (listcumplido.size() > 0 ) {
                    if (estadoserv.equals("OK")) {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                dia.cancel();

                                // For OK the screen is switched and recorded on the UI thread, and
                                // the address is spoken with QUEUE_FLUSH so any earlier queued
                                // speech is dropped.
                                servicefin.SetPantalla(R.layout.servicio);
                                setContentView(R.layout.servicio);
                                runOnUiThread(new Runnable() {

                                    public void run() {
                                        TextView servicioText = (TextView) findViewById(R.id.barrioservicio);
                                        servicioText.setText(servicefin.direccion
                                                + ",  Nota: " + servicefin.nota.toString());
                                        tts.speak("Servicio Enlazapp, " + servicefin.direccion, TextToSpeech.QUEUE_FLUSH, null);
                                    }
                                });
                            }
                        });
                    }

                    if (estadoserv.equals("A")) {
                        servicefin.SetPantalla(R.layout.asignado);
                        runOnUiThread(new Runnable() {

                            public void run() {
                                setContentView(R.layout.asignado);
                                servicefin.estado = "O";
                                servicefin.SetPantalla(R.layout.asignado);
                                TextView direcciontext = (TextView) findViewById(R.id.DirTxt);
                                TextView notatext = (TextView) findViewById(R.id.NoTxt);
                                direcciontext.setText(servicefin.isDireccion());
                                notatext.setText(servicefin.isNota());
                                TextView nombreusuario = (TextView) findViewById(R.id.txtNombre);
                                TextView convenioserv = (TextView) findViewById(R.id.txtempresa);
                                TextView celularserv = (TextView) findViewById(R.id.txtcelular);
                                direcciontext.setText(servicefin.isDireccion());
                                notatext.setText(servicefin.isNota());
                                nombreusuario.setText(servicefin.nombreusuario);
                                convenioserv.setText(servicefin.convenio);
                                celularserv.setText(servicefin.celular);
                            }
                        });


                    }
                    // L also sets llego, which enables the negative-service action.
                    if (estadoserv.equals("L")) {
                        servicefin.estado = "O";

                        servicefin.SetPantalla(R.layout.asignado);

                        servicefin.llego = true;
                        runOnUiThread(new Runnable() {

                            public void run() {
                                setContentView(R.layout.asignado);
                                servicefin.SetPantalla(R.layout.asignado);
                                TextView direcciontext = (TextView) findViewById(R.id.DirTxt);
                                TextView notatext = (TextView) findViewById(R.id.NoTxt);
                                direcciontext.setText(servicefin.isDireccion());
                                notatext.setText(servicefin.isNota());
                                TextView nombreusuario = (TextView) findViewById(R.id.txtNombre);
                                TextView convenioserv = (TextView) findViewById(R.id.txtempresa);
                                TextView celularserv = (TextView) findViewById(R.id.txtcelular);
                                direcciontext.setText(servicefin.isDireccion());
                                notatext.setText(servicefin.isNota());
                                nombreusuario.setText(servicefin.nombreusuario);
                                convenioserv.setText(servicefin.convenio);
                                celularserv.setText(servicefin.celular);
                            }
                        });
                    }
                    if (estadoserv.equals("I")) {
                        servicefin.estado = "O";
                        servicefin.SetPantalla(R.layout.servicioactivo);
                        servicefin.llego = true;
                        servicefin.iniciado = true;
                        runOnUiThread(new Runnable() {

                            public void run() {
                                setContentView(R.layout.servicioactivo);
                                servicefin.SetPantalla(R.layout.servicioactivo);
                            }
                        });


                    }

                    // C sets all three flags and shows the paid-service screen, where
                    // clickaceptarPago will ask the server to accept the payment.
                    if (estadoserv.equals("C")) {
                        servicefin.estado = "O";
                        servicefin.SetPantalla(R.layout.serviciopagado);
                        servicefin.llego = true;
                        servicefin.iniciado = true;
                        servicefin.confirmado = true;
                        runOnUiThread(new Runnable() {

                            public void run() {
                                setContentView(R.layout.serviciopagado);
                                servicefin.SetPantalla(R.layout.serviciopagado);
                            }
                        });


                    }
                    // Closes a dialog left showing by the login that started this poll.
                    if (dia.isShowing()) {
                        dia.cancel();
                    }
                }

            } catch (Exception c) {
            }
        }
    }

    /**
     * Reports the service as negative; on OK, while the driver is busy with an address other than
     * "NO", the service is stored locally as Negativo and the driver returns home as Disponible.
     */
    public class negativoServicio extends Thread {

        public negativoServicio() {
        }

        public void detenElHilo() {
        }

        public void run() {
            try {
                SoapPrimitive resultsRequestSOAP = null;
                request = new SoapObject("http://tempuri.org/", "negativoServicio");
                request.addProperty("movil", servicefin.isMovilLogin());

                envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE transporte =
                        new HttpTransportSE(servicefin.URL, Timeout);
                try {
                    transporte.call("http://tempuri.org/negativoServicio", envelope);
                    resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                dia.cancel();

                if (resultsRequestSOAP.toString().equals("OK")) {
                    runOnUiThread(new Runnable() {

                        public void run() {

                            final TextView direcciontext = (TextView) findViewById(R.id.DirTxt);
                            TextView notatext = (TextView) findViewById(R.id.NoTxt);
                            if (servicefin.estado.equals("O")
                                    && servicefin.isDireccion() != "NO") {

                                Date d = new Date();
                                Calendar c = Calendar.getInstance();
                                c.setTime(d); // Seteamos la hora
                                int hh = c.get(Calendar.HOUR_OF_DAY);
                                int mm = c.get(Calendar.MINUTE);
                                int ss = c.get(Calendar.SECOND);
                                String Hora = String.valueOf(hh) + ":" + String.valueOf(mm) + ":" + String.valueOf(ss);
                                String diac = "";
                                if (c.get(Calendar.DAY_OF_MONTH) < 10) {
                                    diac = "0" + String.valueOf(c.get(Calendar.DAY_OF_MONTH));
                                } else {
                                    diac = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
                                }
                                // Same yyyymmdd key as in ConfirmarServicio, held in a local int
                                // that shadows the static dialog field.
                                int dia = Integer.parseInt(c.get(Calendar.YEAR) + (c.get(Calendar.MONTH) < 9 ? "0" : "") + (c.get(Calendar.MONTH) + 1) + diac);
                                try {
                                    dbHelper = new DBAdapter(context);
                                    dbHelper.open();
                                    dbHelper.createServicios(dia, servicefin.isDir() + ";" + servicefin.isBarrio() + ";" + servicefin.isNota() + ";" + "Negativo;" + c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR) + " " + Hora +";" + servicefin.isMovil());
                                    dbHelper.close();
                                } catch (Exception e) {
                                }
                                try {
                                    servicefin.estado = "D";
                                    direcciontext.setText("");
                                    notatext.setText("");
                                    // Setting the address to "NO" is what the guards in this class
                                    // test, so the same service cannot be recorded twice.
                                    servicefin.SetDir("NO");
                                    servicefin.SetNota("");
                                    setContentView(R.layout.inicio);
                                    servicefin.SetPantalla(R.layout.inicio);
                                    Button button = (Button) findViewById(R.id.btndes);
                                    final TextView estadotext = (TextView) findViewById(R.id.estado);
                                    TextView movtxt = (TextView) findViewById(R.id.txtmovil);
                                    Button btn = (Button) findViewById(R.id.btndes);
                                    btn.setText("Disponible");
                                    estadotext.setText("Disponible");
                                    movtxt.setText(servicefin.isMovil());
                                    menu();
                                    Toast.makeText(getApplicationContext(), "Servicio Negativo", 10000).show();
                                } catch (Exception e) {
                                    setContentView(R.layout.inicio);
                                }
                            }
                        }
                    });
                } else if (resultsRequestSOAP.toString().equals("N")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                        }
                    });


                } else if (resultsRequestSOAP.toString().equals("ERROR")) {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), "Error al terminar el servicio.", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    final String mensaje = resultsRequestSOAP.toString();
                    runOnUiThread(new Runnable() {

                        public void run() {
                            Toast.makeText(getApplicationContext(), mensaje.toString(), Toast.LENGTH_LONG).show();
                        }
                    });

                }
            } catch (Exception e) {
                runOnUiThread(new Runnable() {

                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error asegurese de tener datos", Toast.LENGTH_LONG).show();
                        dia.cancel();
                    }
                });
            }

        }
    }

    /**
     * Runs on the Timer thread every 5 seconds while the activity is in the foreground and turns
     * the command left in servicefin.comando into screen changes, always through runOnUiThread.
     */
    class SimpleTimerTask4 extends TimerTask {

        @Override
        public void run() {
            // "L" is cleared at once; an assigned screen moves to the active-service screen, and
            // the active or paid screen has fare, time and distance refreshed, with the distance
            // followed by " Km".
            if (servicefin.comando == "L") {
                servicefin.comando = "";
                if (servicefin.Ispantalla() == R.layout.asignado) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            setContentView(R.layout.servicioactivo);
                            servicefin.SetPantalla(R.layout.servicioactivo);
                        }
                    });
                }
                // This test reads the screen recorded right now, before any runnable posted just
                // above has executed on the UI thread.
                if (servicefin.Ispantalla() == R.layout.servicioactivo
                        || servicefin.Ispantalla() == R.layout.serviciopagado) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                final TextView txttiempo = (TextView) findViewById(R.id.txttiempo);
                                final TextView tarifa = (TextView) findViewById(R.id.txttarifa);
                                final TextView dist = (TextView) findViewById(R.id.txtdistancia);
                                try {
                                    tarifa.setText(servicefin.tar);
                                    txttiempo.setText(servicefin.tiempo);
                                    dist.setText(String.valueOf(servicefin.distrecorrida) + " Km");
                                } catch (Exception c) {
                                    setContentView(R.layout.servicioactivo);
                                    Toast.makeText(Mobile1Activity.this, c.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception c) {
                                Toast.makeText(Mobile1Activity.this, c.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                }

            }
            // "AS" shows the offered-service screen; comando is cleared only after the screen is
            // built, so a failure leaves it set and the next tick retries.
            if (servicefin.comando == "AS") {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            setContentView(R.layout.servicio);
                            servicio();
                            servicefin.comando = "";
                        } catch (Exception c) {
                        }

                    }
                });
            }
            // "AR" asks whether to take the reservation at servicefin.direccionReserva and clears
            // the command once the dialog is shown; Si starts AceptarReserva.
            if (servicefin.comando == "AR") {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Mobile1Activity.this);
                            builder.setMessage("Reserva, Direccion: " + servicefin.direccionReserva)
                                    .setCancelable(false)
                                    .setPositiveButton("Si",
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int id) {
                                            AceptarReserva acp = new AceptarReserva();
                                            acp.start();
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                            servicefin.comando = "";
                        } catch (Exception c) {
                        }

                    }
                });
            }
            // "PG" shows the paid-service screen through clickpagado and clears the command
            // afterwards.
            if (servicefin.comando == "PG") {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            clickpagado();
                            servicefin.comando = "";
                        } catch (Exception c) {
                        }

                    }
                });
            }
        }
    }
}
