/*
 * Starts MainActivity from an empty intent and waits for the Parse installation to be saved. It
 * then prints every visible text on screen and draws the decor view into target/screenshot.png.
 * NATIVE graphics mode lets Robolectric render real pixels for the screenshot.
 */
package com.weltatra.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseInstallation;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test suite): starts the app from its manifest
 * against the local backend, prints the texts on the screen and saves target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        MainActivity activity = start(new Intent());
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // Unlike AppStartTest, this does not wait for a device token, so it prints null if no
        // token has arrived yet.
        waitFor(() -> installation.getObjectId() != null && !installation.isDirty());
        System.out.println("Installation " + installation.getObjectId() + " saved with token " + installation.getDeviceToken());

        View root = activity.getWindow().getDecorView();
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so the walk stops here. Only non-empty TextViews
        // are printed, depth first in layout order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("Screen: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
