/*
 * Before start, two contacts go into the device provider, one with an email and one without. Each
 * page is chosen without a smooth scroll and the looper is idled once. The whole decor view is
 * then measured, laid out and drawn into a bitmap; native graphics mode makes that drawing real.
 * The fragment at the same index as the pager page supplies the texts.
 */
package com.wellatec.dualphone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import host.DeviceProvider;

/**
 * The start (README): runs the app from its launcher, then for each of the five pages writes a
 * PNG of the screen to target/screens/ and prints the texts it shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        DeviceProvider device = Host.device();
        Host.addContact(device, "Anna Smith", "5550101", "anna@mail.example");
        Host.addContact(device, "Bob Jones", "5550102", null);
        MainActivity main = Host.startApp();
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        File dir = new File("target/screens");
        // The folder is relative to the working directory, and the result of mkdirs is ignored; an
        // existing folder is simply reused.
        dir.mkdirs();
        for (int page = 0; page < 5; page++) {
            pager.setCurrentItem(page, false);
            Host.waitFor(() -> true);
            View screen = main.getWindow().getDecorView();
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File(dir, "page" + page + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            StringBuilder texts = new StringBuilder();
            collectTexts(main.getSupportFragmentManager().getFragments().get(page).getView(), texts);
            System.out.println(png + ":" + texts);
        }
    }

    /**
     * Walks the views depth first and skips any view that is not VISIBLE along with all of its
     * children. Buttons are TextViews, so their labels are printed too, and empty texts are left
     * out.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
