/*
 * Tests UserAmendActivity for a logged-in user. OnePicture is registered as the MediaStore
 * provider so that the gallery lists exactly one picture. The test edits sex, name and WeChat id
 * and turns the phone. It then picks and crops the picture through the gallery screens, saves, and
 * checks the server's user record. The last steps exercise a gallery fragment made visible before
 * it has views, and the removal of a picture that was never picked.
 */
package com.norrorix.work.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;

import com.norrorix.work.store.a.user.UserAmendActivity;
import com.norrorix.work.store.activity.MainActivity;
import com.norrorix.work.store.bean.DiyInfo;
import com.norrorix.work.store.bean.ImageInfo;
import com.norrorix.work.store.ui.gallery.ImageListFragment;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends StoreTestBase {

    /** The device's MediaStore holding one picture (Robolectric's has none). */
    public static class OnePicture extends ContentProvider {
        /**
         * Set by the test before the provider is registered; every query answers with this file.
         */
        static File picture;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor uses the caller's columns and adds one row, the path and the modified
            // time in seconds, so a query is expected to ask for two columns in that order.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {picture.getPath(), picture.lastModified() / 1000});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void profileTakesAnAvatarFromTheGalleryAndSavesOnTheServer() throws Exception {
        // The avatar before editing is kept to prove that saving replaces it.
        String before = login("13900000501").mAvatarImage;
        OnePicture.picture = placePicture();
        // Registered under MediaStore.AUTHORITY so the gallery's media queries reach OnePicture.
        Robolectric.setupContentProvider(OnePicture.class, MediaStore.AUTHORITY);
        MainActivity main = startMain();
        UserAmendActivity.start(main);
        Activity edited = next(main);
        assertTrue(texts(screen(edited)).contains("用户0501"));
        pick(edited, R.id.sex_view, 0);
        editIn(edited, R.id.name_view, "王五");
        // After the name is edited, the soft keyboard must be hidden.
        assertFalse(shadowOf(edited.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        editIn(edited, R.id.wx_view, "wang5");
        Activity amend = turn(edited); // the phone turns: the edits stay

        click(amend.findViewById(R.id.head_view));
        Activity gallery = next(amend);
        // "(1)" shows once the folder holding the single picture is listed.
        await(() -> find(screen(gallery), "(1)") != null);
        // Folders are listed by the name of the picture's parent directory.
        clickText(screen(gallery), OnePicture.picture.getParentFile().getName());
        Activity images = next(gallery);
        await(() -> screen(images).findViewById(R.id.item_view) != null);
        // The first item view is the only picture in the folder.
        click(screen(images).findViewById(R.id.item_view));
        crop(images);
        // Cropping finishes both gallery screens and hands the picture back to the profile screen.
        assertTrue(gallery.isFinishing() && images.isFinishing());
        assertTrue(texts(screen(amend)).containsAll(List.of("男", "王五", "wang5")));
        click(amend.findViewById(R.id.operate_view));
        await(amend::isFinishing);
        JSONObject user = serverUser("13900000501");
        // The server joins the saved fields as 王五 男 wang5.
        assertEquals("王五 男 wang5", user.getString("uname") + " " + user.getString("sex") + " " + user.getString("wx"));
        assertNotEquals(before, user.getString("headimg"));

        // a pager may say the gallery page is shown before its views exist; a picture that is
        // not in the picked list is removed without harm
        new ImageListFragment().setUserVisibleHint(true);
        ImageInfo notPicked = new ImageInfo();
        notPicked.mFilePath = OnePicture.picture.getPath();
        // The picture was never added to the picked list, so removing it must pass without error.
        DiyInfo.deleteImage(notPicked);
    }
}
