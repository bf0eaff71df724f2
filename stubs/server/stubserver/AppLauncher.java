// The start: runs the API stand-in server on loopback, points the app at it and launches
// MainActivity under Robolectric (the app's host), then prints the screen and saves a screenshot.
// Run with `mvn -B test -Dtest=AppLauncher` (see README); it is not one of the tests.
package stubserver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvitor.MainActivity;
import com.pelvitor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import module.retrofit.ApiClient;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            long end = System.currentTimeMillis() + 20000;
            RecyclerView grid = null;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
                if (grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0) {
                    break;
                }
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            // Gives Glide time to fetch and show the pictures from the server.
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("==== Pelvitor home screen (API stand-in at " + server.baseUrl() + ") ====");
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-screen.png");
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("==== screenshot: " + png.getAbsolutePath() + " ====");
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
