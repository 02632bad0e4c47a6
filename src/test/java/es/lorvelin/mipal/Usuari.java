package es.lorvelin.mipal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the user under Robolectric: starts the app from its launcher, opens each screen the app
 * starts, hands results back as Android does, and taps views, list rows and dialogs.
 */
final class Usuari {

    private Usuari() {
    }

    /** Starts the app from SplashScreen and returns the Main it opens. */
    static Main obreApp() throws InterruptedException {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        Intent next = null;
        // the timer thread starts Main and then finishes the splash: wait for both
        for (int i = 0; i < 100 && (next == null || !splash.isFinishing()); i++) {
            Thread.sleep(20);
            if (next == null) {
                next = shadowOf(splash).getNextStartedActivity();
            }
        }
        assertNotNull("SplashScreen opens nothing", next);
        assertTrue(splash.isFinishing());
        return (Main) obre(next);
    }

    static Activity obre(Intent intent) {
        Activity activity = pantalla(intent).get();
        idle();
        return activity;
    }

    private static ActivityController<? extends Activity> pantalla(Intent intent) {
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen that from started last and turns the phone, so Android recreates it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T giraSeguent(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        ActivityController<? extends Activity> pantalla = pantalla(intent);
        idle();
        pantalla.recreate();
        idle();
        return (T) pantalla.get();
    }

    /** Opens the screen that from started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T seguent(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        return (T) obre(intent);
    }

    /** Hands the result of the finished screen called back to caller. */
    static void torna(Activity caller, Activity called) {
        assertTrue(called + " has not finished", called.isFinishing());
        shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(),
                shadowOf(called).getResultIntent());
        idle();
    }

    /** Brings activity back to the front, as when the screen it opened closes (pause to resume). */
    static void repren(Activity activity) {
        android.app.Instrumentation inst = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
        inst.callActivityOnPause(activity);
        inst.callActivityOnStop(activity);
        inst.callActivityOnRestart(activity);
        inst.callActivityOnStart(activity);
        inst.callActivityOnResume(activity);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clica(View view) {
        assertTrue(view.isShown() || view.getVisibility() == View.VISIBLE);
        view.performClick();
        idle();
    }

    static void clica(Activity activity, int id) {
        clica(activity.findViewById(id));
    }

    static void clicaLlarg(View view) {
        view.performLongClick();
        idle();
    }

    /** The row at position of the RecyclerView id, laid out as on a phone screen. */
    static View fila(Activity activity, int id, int position) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** The row of the RecyclerView id whose view textId shows text. */
    static View fila(Activity activity, int id, int textId, String text) {
        for (int i = 0; i < files(activity, id); i++) {
            View row = fila(activity, id, i);
            if (text(row, textId).equals(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static int files(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        return list.getAdapter().getItemCount();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the field id of the activity. */
    static String camp(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts that the view nom shows in each row of the RecyclerView list. */
    static List<String> noms(Activity activity, int list, int nom) {
        List<String> noms = new ArrayList<>();
        for (int i = 0; i < files(activity, list); i++) {
            noms.add(text(fila(activity, list, i), nom));
        }
        return noms;
    }

    /** The drawable resource that the ImageView id of a row shows. */
    static int imatge(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static Dialog dialeg() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertTrue("dialog not shown", dialog.isShowing());
        return dialog;
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the dialog on screen. */
    static void boto(int which) {
        Dialog dialog = dialeg();
        Button button = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    /** Sets the date (month from 0) on the date dialog on screen and confirms it. */
    static void data(int year, int month, int day) {
        ((android.app.DatePickerDialog) dialeg()).updateDate(year, month, day);
        boto(android.content.DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the item with this text in the list dialog on screen. */
    static void tria(String text) {
        Dialog dialog = dialeg();
        ListView list = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getListView()
                : ((android.support.v7.app.AlertDialog) dialog).getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(text)) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** The text of the snackbar shown on the activity, or null. */
    static String snackbar(Activity activity) {
        idle();
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
