package com.norrorix.work.store;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Steps a user takes: tap a view or a text, open the screen the last tap started; a tall screen shows whole pages. */
@Config(qualifiers = "w360dp-h2000dp")
public abstract class FlowTestBase extends StoreTestBase {

    /** Taps the nearest clickable view around the text shown under root. */
    protected static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    protected static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the activity that from started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            return (T) Robolectric.buildActivity(
                    (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** A picture file placed on the device (the MediaStore of Robolectric is empty). */
    protected static File placePicture() {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** Crops the picture in the UserClipActivity that from started and saves the crop. */
    protected static void crop(Activity from) {
        Activity clip = next(from);
        await(() -> clip.findViewById(R.id.operate_view).getVisibility() == View.VISIBLE);
        click(clip.findViewById(R.id.operate_view));
        await(clip::isFinishing);
    }

    /** The user as the server has it now (an SMS-code login answers the whole record). */
    protected static JSONObject serverUser(String mobile) {
        try {
            post("c=sendMessage&a=sendSms&mobile=" + mobile);
            return new JSONObject(post("c=User&a=loginByMobile&mobile=" + mobile + "&code=" + server.smsCode(mobile)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
