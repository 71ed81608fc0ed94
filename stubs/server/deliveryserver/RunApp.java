/*
 * The run: the app as a driver starts it, here, with Robolectric standing in for the Android
 * device and DeliveryServer for the delivery server. It does the host's part and no more: it
 * creates Picasso's provider (Android does that from the manifest) and stores the driver's token
 * as sign-in would (sign-in is not part of this app's orders part). Then it starts MainActivity,
 * lets the requests finish, prints the texts that the screen shows and saves a PNG of it.
 *
 *   mvn test -Dtest=RunApp [-Ddata=stubs/orders.json]
 */
package deliveryserver;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.JsonParser;
import com.lanlador.khudarjidriver.activities.MainActivity;
import com.orhanobut.hawk.Hawk;
import com.squareup.picasso.PicassoProvider;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h760dp")
public class RunApp {

    /** One server for the JVM: APIConstants reads its address once, when it loads. */
    public static DeliveryServer server;

    @Test
    public void run() throws Exception {
        Path data = Path.of(System.getProperty("data", "stubs/orders.json"));
        MainActivity activity = start(data, JsonParser.parseString(Files.readString(data))
                .getAsJsonObject().get("token").getAsString());
        waitFor(() -> Hawk.get("lookupData") != null);
        View screen = activity.getWindow().getDecorView();
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-run.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/app-run.png");
    }

    /**
     * Loads the data into the server, stores the driver's token, creates Picasso's provider and
     * starts MainActivity, then waits for its first requests.
     */
    public static MainActivity start(Path data, String token) throws IOException {
        server().load(data);
        Application app = RuntimeEnvironment.getApplication();
        Hawk.init(app).build();
        Hawk.put("access_token", token);
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        return activity;
    }

    /** The server, started on a free port the first time, and the app pointed at it. */
    public static DeliveryServer server() throws IOException {
        if (server == null) {
            server = new DeliveryServer(0);
            System.setProperty("api.domain", server.baseUrl());
        }
        return server;
    }

    /**
     * Runs the main looper, where the HTTP answers arrive, until no request is pending (the app
     * shows a progress dialog for each) and done holds; ten seconds at most.
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (!loading() && done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not settle");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof SweetAlertDialog
                    && ((SweetAlertDialog) dialog).getAlertType() == SweetAlertDialog.PROGRESS_TYPE) {
                return true;
            }
        }
        return false;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
