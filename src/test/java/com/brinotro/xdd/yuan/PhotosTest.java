/*
 * Drives the app's photo screens under Robolectric through the AppDriver rule, then checks each
 * result on the screen and in what XddServer, PhotoApi and NoteEditApi report the server holds.
 * Pictures reach the phone through photoOnPhone, which writes a one-colour JPEG and registers it
 * with PhoneMediaStore. pickFromGallery then takes such a picture through the chooser's pick and
 * crop. openOlderCover is the shared start of two cover tests and leaves the album size in
 * coverCount for them to check titles against. The server lookups wrap checked exceptions, so the
 * helpers and the conditions given to runUntil need no throws clause.
 */
package com.brinotro.xdd.yuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.api.ImageUploadRequest;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Album;
import com.brinotro.xdd.yuan.entity.ImageEntry;
import com.brinotro.xdd.yuan.entity.Photo;
import com.brinotro.xdd.yuan.ui.activity.AlbumsListActivity;
import com.brinotro.xdd.yuan.ui.activity.CameraActivity;
import com.brinotro.xdd.yuan.ui.activity.CropImageActivity;
import com.brinotro.xdd.yuan.ui.activity.FilterImageActivity;
import com.brinotro.xdd.yuan.ui.activity.GalleryCoverIconActivity;
import com.brinotro.xdd.yuan.ui.activity.GalleryImageActivity;
import com.brinotro.xdd.yuan.ui.activity.HomeActivity;
import com.brinotro.xdd.yuan.ui.activity.ImageChooseActivity;
import com.brinotro.xdd.yuan.ui.activity.ImageSelectActivity;
import com.brinotro.xdd.yuan.ui.activity.PhotoGridActivity;
import com.brinotro.xdd.yuan.ui.activity.PhotoViewActivity;
import com.brinotro.xdd.yuan.ui.activity.ProfileEditActivity;
import com.brinotro.xdd.yuan.ui.activity.PublishActivity;
import com.brinotro.xdd.yuan.ui.activity.SchoolProfileEditActivity;
import com.brinotro.xdd.yuan.ui.activity.SystemCoversActivity;
import com.brinotro.xdd.yuan.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import xddserver.NoteEditApi;
import xddserver.PhotoApi;
import xddserver.XddServer;

/**
 * Photos, albums and covers through the server stand-in: the cover and icon albums
 * (PhotoGridActivity, GalleryCoverIconActivity: use again, delete, save), pictures chosen from the
 * phone's gallery and cropped (ImageChooseActivity, CropImageActivity), and the system covers of
 * the home cover's long press.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {

    /**
     * Every helper below reaches screens, views, clicks and the app's clock through this rule;
     * JUnit requires a rule field to be public and non-static.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * Fails at once unless sign-in lands on the home screen, then lets the app run 1000 ms more
     * before the test goes on.
     */
    private void signIn(String account, String password) throws Exception {
        assertTrue(app.signIn(account, password) instanceof HomeActivity);
        app.run(1000);
    }

    /** Waits for the screen's progress dialog, if any, to go. */
    /** A picture of one colour that the phone's camera took, in its media store. */
    private static Uri photoOnPhone(int color) throws Exception {
        // The file name carries the colour in hex, so 0xffff0000 gives IMG_ffff0000.jpg: two
        // colours never share a file, but the same colour twice writes over one file.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // The result of mkdirs is ignored because it is also false when the folder already exists.
        camera.mkdirs();
        File file = new File(camera, "IMG_" + Integer.toHexString(color) + ".jpg");
        // A fixed 400 by 300 size, unlike the 300 by 400 picture made by hand in the note test.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream os = new FileOutputStream(file)) {
            // Written inside try-with-resources, so the stream is closed and the JPEG complete
            // before the media store is told of it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // The returned content Uri is what the chooser is given and what pathOf resolves back to a
        // file path.
        return PhoneMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file);
    }

    /**
     * In the chooser's dialog, picks the picture in the phone's gallery app and takes the crop
     * as it is; returns to the screen that opened the chooser.
     */
    private void pickFromGallery(Uri picture) throws Exception {
        // After the pick and crop, follow waits up to 5000 ms for the screen that opened the
        // chooser to come back.
        app.pickAndCrop(picture);
        app.follow(5000);
    }

    private String title() {
        // The shared title bar's middle text, such as 封面 on the cover grid or a position like 2/3
        // in the gallery.
        return ((TextView) app.view(R.id.common_title_middle_tv)).getText().toString();
    }

    private GridView grid() {
        return app.view(R.id.photo_list);
    }

    private String gridUrl(int position) {
        // Grid items are Photo objects, and their url is what tests compare with the server's
        // record.
        return ((Photo) grid().getItemAtPosition(position)).url;
    }

    private java.util.List<String> gridUrls() {
        java.util.List<String> urls = new java.util.ArrayList<>();
        // grid() is looked up on each pass, so the list matches the grid shown at the time of the
        // call.
        for (int i = 0; i < grid().getCount(); i++) {
            urls.add(gridUrl(i));
        }
        return urls;
    }

    /** The cover the server holds for the user who signs in with this account. */
    private static String cover(String account) {
        return held(account, "cover");
    }

    private static String icon(String account) {
        return held(account, "icon");
    }

    /**
     * Reads one field of the user record the server keeps for the account; optString returns an
     * empty string rather than null when the field is absent.
     */
    private static String held(String account, String field) {
        try {
            return XddServer.user(account).optString(field);
        } catch (org.json.JSONException e) {
            // XddServer.user throws the checked JSONException, so it is rethrown unchecked and
            // cover and icon need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Two covers for the signed-in user, uploaded as the app does; the newer is in use. */
    private static void twoCovers() throws Exception {
        // Uploads go straight through ImageUploadRequest rather than the screens, using the file
        // path the media store holds; they run one after the other, so the second one is the
        // newer.
        new ImageUploadRequest(0, pathOf(photoOnPhone(0xffff0000))).execute();
        new ImageUploadRequest(0, pathOf(photoOnPhone(0xff0000ff))).execute();
    }

    private static String pathOf(Uri picture) {
        // Maps the content Uri back to its file by querying the DATA column; try-with-resources
        // closes the cursor.
        try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(picture, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** The note that the server holds with this text. */
    private static JSONObject heldNote(String text) {
        try {
            // Any exception from the lookup is wrapped unchecked, as in held, so the helper can be
            // called without a throws clause.
            return NoteEditApi.note(text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the cover album from the home tab's cover. */
    private void openCovers() throws Exception {
        // A tap on the home tab's cover image opens the cover grid, and settle runs before any
        // test reads that grid.
        app.click(R.id.cover_image);
        assertTrue(app.follow(5000) instanceof PhotoGridActivity);
        app.settle();
    }

    /** How many photos the covers album held when openOlderCover opened its second one. */
    private int coverCount;

    /**
     * The head, with two covers, opens her covers album and in it the older cover, second after
     * the one in use; returns the older one's url.
     */
    private String openOlderCover() throws Exception {
        // Signs in as the head account, which the other cover tests also use.
        signIn("13900000001", "yuan2024");
        twoCovers();
        // Read after both uploads, so this is the url of the newer cover.
        String inUse = cover("13900000001");
        openCovers();
        // Waits up to 10000 ms for at least two photos, with the one in use first; only then does
        // position 1 hold the older cover.
        assertTrue(app.runUntil(() -> grid().getCount() >= 2 && inUse.equals(gridUrl(0)), 10000));
        String older = gridUrl(1);
        // Callers check gallery titles against this value, such as 2/N after opening or 1/(N-1)
        // after a delete.
        coverCount = grid().getCount();

        // Clicks the child at position 1 with id 1; the gallery counts from 1, so its title reads
        // 2/coverCount.
        grid().performItemClick(grid().getChildAt(1), 1, 1);
        assertTrue(app.follow(3000) instanceof GalleryCoverIconActivity);
        return older;
    }

    @Test
    public void coverPickedFromThePhoneIsCroppedUploadedAndShown() throws Exception {
        signIn("13900000001", "yuan2024");
        openCovers();
        // The grid opened from the cover shows the cover album's title.
        assertEquals("封面", title());

        // On the cover grid, the title bar's right button opens the picture chooser.
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.follow(3000) instanceof ImageChooseActivity);
        pickFromGallery(photoOnPhone(0xffff0000));
        // Control returns to the grid, not to home.
        assertTrue(app.current instanceof PhotoGridActivity);
        // the cropped picture is the head's cover now, and the newest of her covers
        assertTrue(app.runUntil(() -> grid().getCount() > 0 && gridUrl(0).equals(cover("13900000001")), 20000));
        // Once the album holds a photo, the text for an empty album must be hidden.
        assertFalse(app.view(R.id.no_photo_description).isShown());
        // Gives the grid 500 ms more before the child views of its items are read.
        app.run(500);
        // Position 0 holds the cover in use, and only that cover shows the marker.
        assertEquals(View.VISIBLE, grid().getChildAt(0).findViewById(R.id.cur_icon_marker).getVisibility());
    }

    @Test
    public void olderCoverIsUsedAgainFromItsAlbum() throws Exception {
        String older = openOlderCover();
        // The gallery opened at the second photo reports it as 2 of the album's size.
        assertEquals("2/" + coverCount, title());
        // set_photo asks first, and 确定 confirms; the gallery then closes back to the grid.
        app.click(R.id.set_photo);
        assertTrue(app.clickText("确定"));
        assertTrue(app.follow(10000) instanceof PhotoGridActivity);
        app.settle();
        // The server's record now holds the older url as the cover.
        assertEquals(older, cover("13900000001"));
        // the grid reloads the one used again, now first and marked
        assertTrue(app.runUntil(() -> older.equals(gridUrl(0)), 10000));
        app.run(500);
        assertEquals(View.VISIBLE, grid().getChildAt(0).findViewById(R.id.cur_icon_marker).getVisibility());
        // The cover that was in use moves to position 1 and loses its marker.
        assertEquals(View.GONE, grid().getChildAt(1).findViewById(R.id.cur_icon_marker).getVisibility());
    }

    @Test
    public void coverNotInUseIsDeletedAndTheOneInUseSaved() throws Exception {
        String notInUse = openOlderCover();
        String inUse = cover("13900000001");
        // In the gallery, the title bar's right button deletes the photo shown once 确定 is pressed.
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.clickText("确定"));
        assertTrue(app.runUntil(() -> "照片已删除".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After photo 2 of N is deleted, the gallery moves to the cover in use, shown as 1 of N-1.
        assertEquals("1/" + (coverCount - 1), title());
        // the cover in use may not be deleted: its delete button is gone
        assertFalse(app.view(R.id.common_title_right_clickable).isShown());

        // saved on the phone's memory card, where the app keeps what it saves
        File saved = new File(StoragePaths.getAppExternalDir());
        // The test counts files before and after instead of looking for one name, so it does not
        // depend on the file name the save picks.
        int before = saved.list().length;
        app.click(R.id.save_photo);
        assertTrue(app.clickText("确定"));
        assertTrue(app.runUntil(() -> saved.list().length == before + 1, 10000));
        // The toast is the photo_saved string formatted with the same directory.
        assertEquals(app.current.getString(R.string.photo_saved, StoragePaths.getAppExternalDir()),
                ShadowToast.getTextOfLatestToast());

        // Checked against the server's own list of the head's cover album, not only against the
        // screen.
        assertFalse(PhotoApi.album("王丽华", "cover").contains(notInUse));
        // back in the album, and in the album as the server holds it
        app.current.onBackPressed();
        assertTrue(app.follow(3000) instanceof PhotoGridActivity);
        assertFalse(gridUrls().contains(notInUse));
        // A second back press goes home; reopening the album there loads it from the server again.
        app.current.onBackPressed();
        app.follow(3000);
        openCovers();
        app.run(500);
        // After reloading, the cover in use is still first.
        assertEquals(inUse, gridUrl(0));
        assertFalse(gridUrls().contains(notInUse));
    }

    @Test
    public void systemCoverChosenByTheCoversLongPress() throws Exception {
        signIn("13900000002", "zhang123");
        // A long press on the cover, not a tap, opens the chooser that offers 系统封面.
        app.view(R.id.cover_image).performLongClick();
        assertTrue(app.follow(3000) instanceof ImageChooseActivity);
        assertTrue(app.clickItem("系统封面"));
        assertTrue(app.follow(3000) instanceof SystemCoversActivity);
        app.settle();
        ViewGroup covers = app.view(R.id.gallery);
        // The system covers screen offers exactly three covers; the second one, at index 1, is
        // tapped.
        assertEquals(3, covers.getChildCount());
        app.tap(covers.getChildAt(1));
        // The right button sends the choice; the chooser then closes back to home, hence two
        // follows.
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.follow(10000) instanceof ImageChooseActivity);
        assertTrue(app.follow(3000) instanceof HomeActivity);

        // the second system cover is the teacher's cover now, and the first of her cover album
        String chosen = cover("13900000002");
        // The chosen system cover is held on the server as an http url.
        assertTrue(chosen.startsWith("http://"));
        // her cover album by its id, as the grid's album mode asks for it (nothing in the app opens that mode)
        Album album = new Album();
        album.id = PhotoApi.albumId("张敏", "cover");
        album.owner = XddServer.user("13900000002").getString("id");
        album.name = "封面";
        album.type = Album.TYPE_COVER;
        app.current.startActivity(new Intent(app.current, PhotoGridActivity.class).putExtra("com.brinotro.xdd.yuan.Object", album));
        assertTrue(app.follow(3000) instanceof PhotoGridActivity);
        // The teacher's album holds only the chosen cover.
        assertTrue(app.runUntil(() -> grid().getCount() == 1 && chosen.equals(gridUrl(0)), 10000));
        // In this mode the title adds the album's count, so one photo gives 封面(1).
        assertEquals("封面(1)", title());
        app.current.onBackPressed();
        assertTrue(app.follow(3000) instanceof HomeActivity);
        // Opened the usual way from home, the cover grid also starts with the chosen cover.
        openCovers();
        assertTrue(app.runUntil(() -> grid().getCount() > 0 && chosen.equals(gridUrl(0)), 10000));
    }

    @Test
    public void iconChangedFromTheProfile() throws Exception {
        signIn("13900000011", "chen6666");
        // Tab 4 is where the 个人资料 row is found.
        app.tab(4);
        app.run(1000);
        assertTrue(app.clickRow("个人资料"));
        assertTrue(app.follow(3000) instanceof ProfileEditActivity);
        app.settle();
        // The icon row opens the same grid screen as the covers, here working on icons.
        app.click(R.id.settings_click_icon);
        assertTrue(app.follow(3000) instanceof PhotoGridActivity);
        app.settle();
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.follow(3000) instanceof ImageChooseActivity);
        pickFromGallery(photoOnPhone(0xffff00ff));
        // Waits until the newest icon on the server heads the grid; the pick, crop and upload may
        // take up to 20000 ms.
        assertTrue(app.runUntil(() -> grid().getCount() > 0 && gridUrl(0).equals(icon("13900000011")), 20000));
        String icon = icon("13900000011");

        app.current.onBackPressed();
        assertTrue(app.follow(3000) instanceof ProfileEditActivity);
        // After returning, the profile kept on the phone also holds the new icon url.
        assertEquals(icon, com.brinotro.xdd.yuan.data.ProfileStore.getCurrentProfile().icon);
    }

    @Test
    public void coverUploadThatFailsShowsTheError() throws Exception {
        signIn("13900000001", "yuan2024");
        openCovers();
        app.click(R.id.common_title_right_clickable);
        app.follow(3000);
        // The picture is made and the chooser is already open before the server stops, so only the
        // upload meets the stopped server.
        Uri picture = photoOnPhone(0xff00ff00);
        AppDriver.stopServer();
        pickFromGallery(picture);
        // Allows up to 30000 ms for the failed upload to show its retry toast.
        assertTrue(app.runUntil(() -> "上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 30000));
        app.settle();
        // After a failed upload the user stays on the grid.
        assertTrue(app.current instanceof PhotoGridActivity);
    }

    /** 张敏 signs in, starts a class note and opens its picture picker. */
    private void teacherOpensThePicturePicker() throws Exception {
        signIn("13900000002", "zhang123");
        // compose starts a 班级动态 note and has to land on the publish screen.
        assertTrue(app.compose("班级动态") instanceof PublishActivity);
        app.click(R.id.picture_button);
        assertTrue(app.follow(3000) instanceof ImageSelectActivity);
        app.settle();
    }

    /** Taps the gallery's picture, once it has loaded, to show the floating bar. */
    private void showFloatingBar() throws Exception {
        // Taps up to 50 times and stops as soon as the save button shows over the picture; the
        // assert after the loop fails the test if it never appears.
        for (int t = 0; t < 50 && !app.shownOver(R.id.tv_save); t++) {
            app.tap(app.view(R.id.viewer));
        }
        assertTrue(app.shownOver(R.id.tv_save));
    }

    @Test
    public void pictureChosenFromAnotherAlbumAndFilteredForANote() throws Exception {
        // One picture goes in the camera folder and one, 300 by 400, in Pictures/Family, so Family
        // holds a single picture.
        photoOnPhone(0xffff0000);
        File family = new File(Environment.getExternalStorageDirectory(), "Pictures/Family/family.jpg");
        family.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff0000ff);
        try (FileOutputStream os = new FileOutputStream(family)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        PhoneMediaStore.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, family);
        teacherOpensThePicturePicker();

        // the phone's albums, and the pictures of the one chosen, after the chooser's own cell
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.follow(3000) instanceof AlbumsListActivity);
        app.run(500);
        // The albums list labels each album with its count after two spaces, so Family with one
        // picture reads "Family  (1)".
        assertTrue(app.clickItem("Family  (1)"));
        assertTrue(app.follow(3000) instanceof ImageSelectActivity);
        app.settle();
        GridView pictures = app.view(R.id.gv_camera_albums);
        // Two cells: the chooser's own cell at position 0 and Family's one picture at position 1.
        assertEquals(2, pictures.getCount());
        pictures.performItemClick(pictures.getChildAt(1), 1, 1);
        // With one picture selected, the confirm button counts one.
        assertEquals("确定(1)", ((TextView) app.view(R.id.btn_sure)).getText().toString());

        // one picture goes through the filters, and the note gets it filtered
        app.click(R.id.btn_sure);
        assertTrue(app.follow(3000) instanceof FilterImageActivity);
        // The 黑白 row picks that filter, and the filter screen's title then names it.
        assertTrue(app.clickRow("黑白"));
        app.settle();
        assertEquals("黑白", ((TextView) app.view(R.id.filter_image_title)).getText().toString());
        app.click(R.id.filter_image_save);
        // Saving the filter goes back through the select screen to the publish screen, hence two
        // follows.
        assertTrue(app.follow(10000) instanceof ImageSelectActivity);
        assertTrue(app.follow(3000) instanceof PublishActivity);
        GridView chosen = app.view(R.id.publish_image_grid);
        // The note's grid holds two items, with the chosen picture at position 0.
        assertEquals(2, chosen.getCount());
        ImageEntry entry = (ImageEntry) chosen.getItemAtPosition(0);
        // The entry keeps the Family file as its original path, records the filter index of 黑白,
        // and points actualPath at a separate file that must exist.
        assertEquals(family.getPath(), entry.originalPath);
        assertEquals(1, entry.filterIndex);
        assertTrue(new File(entry.actualPath).isFile());
        assertNotEquals(entry.originalPath, entry.actualPath);
    }

    @Test
    public void pickerOnAPhoneWithNoPicturesStillOffersTheCamera() throws Exception {
        teacherOpensThePicturePicker();
        // no albums: only the chooser's own cell, which opens the chooser
        GridView pictures = app.view(R.id.gv_camera_albums);
        assertEquals(1, pictures.getCount());
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        assertTrue(app.follow(3000) instanceof ImageChooseActivity);
    }

    @Test
    public void notePictureIsSavedAndAnotherDeletedInTheGallery() throws Exception {
        // Two camera pictures, which sit at positions 1 and 2 of the picker after the chooser's
        // own cell.
        photoOnPhone(0xffff0000);
        photoOnPhone(0xff00ff00);
        teacherOpensThePicturePicker();
        GridView pictures = app.view(R.id.gv_camera_albums);
        pictures.performItemClick(pictures.getChildAt(1), 1, 1);
        pictures.performItemClick(pictures.getChildAt(2), 2, 2);
        app.click(R.id.btn_sure);
        assertTrue(app.follow(3000) instanceof PublishActivity);
        app.type(R.id.note_edit, "今天的手工课作品");
        // Publishing the note returns to home.
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.follow(5000) instanceof HomeActivity);
        // Waits up to 30000 ms until home shows the note with both pictures and the server holds a
        // note with this text.
        assertTrue(app.runUntil(() -> {
            GridView grid = app.view(R.id.note_item_content_image);
            return grid != null && grid.getChildCount() == 2 && heldNote("今天的手工课作品") != null;
        }, 30000));

        GridView images = app.view(R.id.note_item_content_image);
        // The second picture of the note opens in the gallery.
        images.getChildAt(1).findViewById(R.id.grid_photo_item).performClick();
        assertTrue(app.follow(3000) instanceof GalleryImageActivity);
        showFloatingBar();
        File saved = new File(StoragePaths.getAppExternalDir());
        // The save is checked by the file count rising by one, as in the cover test.
        int before = saved.list().length;
        assertTrue(app.clickOver(R.id.tv_save));
        assertTrue(app.clickText("确定"));
        assertTrue(app.runUntil(() -> saved.list().length == before + 1, 10000));

        // The bar is brought back before delete, since the bar's buttons are clicked through
        // clickOver.
        showFloatingBar();
        // Unlike save, delete is not followed by a 确定 dialog.
        assertTrue(app.clickOver(R.id.tv_delete));
        // one picture left: its page dots go
        assertTrue(app.runUntil(() -> !app.view(R.id.page_flag).isShown(), 10000));
        // The server's note keeps one image.
        assertEquals(1, heldNote("今天的手工课作品").optJSONArray("images").length());
        app.current.onBackPressed();
        assertTrue(app.follow(3000) instanceof HomeActivity);
        // Back home, the note shows a single picture.
        assertTrue(app.runUntil(() -> ((GridView) app.view(R.id.note_item_content_image)).getChildCount() == 1, 10000));
    }

    @Test
    public void iconShownFullScreenByTheHomeTabsLongPress() throws Exception {
        signIn("13900000001", "yuan2024");
        // Uploaded outside the screens, so the home tab shows nothing of it until it is refreshed.
        new ImageUploadRequest(1, pathOf(photoOnPhone(0xffff8800))).execute();
        // the home tab's refresh brings the profile with its icon
        app.click(R.id.cover_refresh);
        app.run(300);
        // The app runs 300 ms after the refresh tap, then the test waits up to 20000 ms for the
        // refresh button to be shown again.
        assertTrue(app.runUntil(() -> app.view(R.id.cover_refresh).isShown(), 20000));
        // A long press on the user photo opens it full screen.
        app.view(R.id.cover_user_photo).performLongClick();
        assertTrue(app.follow(3000) instanceof PhotoViewActivity);
        // downloaded from the file server, then shown whole
        assertTrue(app.runUntil(() -> ((ImageView) app.view(R.id.photo_view)).getDrawable() != null, 10000));
        // Once the drawable is set, the progress bar is hidden.
        assertFalse(app.view(R.id.photo_view_progressbar).isShown());
        // A tap on the full-screen picture goes back to home.
        app.tap(app.view(R.id.photo_view));
        assertTrue(app.follow(3000) instanceof HomeActivity);
    }

    @Test
    public void cameraOpensFromTheChooserAndCancelGoesBack() throws Exception {
        signIn("13900000001", "yuan2024");
        openCovers();
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.follow(3000) instanceof ImageChooseActivity);
        // The 拍照 item opens the camera screen.
        assertTrue(app.clickItem("拍照"));
        assertTrue(app.follow(3000) instanceof CameraActivity);
        // the preview runs on the phone's back camera (Robolectric's camera takes no real picture)
        app.createSurfaces();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(app.view(R.id.camera_image).isShown());
        // Cancel goes back through the chooser to the grid, hence two follows.
        app.click(R.id.cancel);
        assertTrue(app.follow(3000) instanceof ImageChooseActivity);
        assertTrue(app.follow(3000) instanceof PhotoGridActivity);
    }

    @Test
    public void schoolIconChangedByTheHeadFromTheSchoolProfile() throws Exception {
        signIn("13900000001", "yuan2024");
        // For the head account, tab 3 holds the 幼儿园资料 row.
        app.tab(3);
        app.run(1000);
        assertTrue(app.clickRow("幼儿园资料"));
        assertTrue(app.follow(3000) instanceof SchoolProfileEditActivity);
        app.settle();
        // The school profile's icon row opens the grid, here for the school's icon.
        app.click(R.id.setting_profile_user_icn);
        assertTrue(app.follow(3000) instanceof PhotoGridActivity);
        app.settle();
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.follow(3000) instanceof ImageChooseActivity);
        pickFromGallery(photoOnPhone(0xff8800ff));
        // the school's icon on the server, not the head's
        assertTrue(app.runUntil(() -> PhotoApi.picture("阳光幼儿园", "icon").startsWith("http://"), 20000));
        String icon = PhotoApi.picture("阳光幼儿园", "icon");
        // The head's own icon stays empty.
        assertEquals("", PhotoApi.picture("王丽华", "icon"));
        app.settle();
        app.current.onBackPressed();
        assertTrue(app.follow(3000) instanceof SchoolProfileEditActivity);
        // On the phone, the user record behind the current school holds the new icon url too.
        assertEquals(icon, UserDao.getUser(SchoolDao.getSchoolById(AccountDao.getCurrentSchoolId()).userId).icon);
    }
}
