/*
 * Shows a grid of photos: either an album passed in, or the cover (type 1) or icon (type 0) photos
 * of the current profile or of a student. onCreate validates the extras and picks the title. It
 * sets the left button mode by whether the profile is the student or in charge of them, seeds
 * covers and icons from PhotoStore, and then fetches from the server. loadPhotos sends a
 * PhotosRequest over an after/before time window and adds the results to the adapter. Scrolling to
 * the end calls loadMore for photos older than the last item. Results from request 10 remove
 * deleted photos or fetch newer ones, and results from request 20 either reload or start an
 * upload. hasMore and loadingMore gate paging, and lock serializes loadMore.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ImageUploadRequest;
import com.brinotro.xdd.yuan.api.PhotosRequest;
import com.brinotro.xdd.yuan.data.PhotoStore;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Album;
import com.brinotro.xdd.yuan.entity.Photo;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.PhotoAdapter;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class PhotoGridActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {

    TitleActionBar titleBar;

    Album album;

    private GridView photoGrid;

    PhotoAdapter photoAdapter;

    TextView emptyText;

    /**
     * 1 for covers, 0 for icons, -1 when the extra is missing, or the album's own type.
     */
    int type;

    String studentId;

    /**
     * Either "cover" or "icon", set only when no album is given; it selects the photo kind in
     * userPhotosInRange.
     */
    String kind;

    int pendingIndex;

    /**
     * Cleared once a load of older photos returns nothing, which stops further paging.
     */
    boolean hasMore = true;

    /**
     * Guards the check-and-set of loadingMore in loadMore.
     */
    private Object lock = new Object();

    List<Photo> photos = new ArrayList<Photo>();

    /**
     * Set when an older page is requested and cleared on a successful load, so scroll callbacks
     * don't stack requests.
     */
    boolean loadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_grid_activity);

        // The base class sets this flag when the layout could not be applied; nothing else here
        // would find its views.
        if (contentViewFailed) {
            return;
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            album = (Album) extras.getSerializable("com.brinotro.xdd.yuan.Object");
            type = extras.getInt("com.brinotro.xdd.yuan.Type", -1);
            studentId = extras.getString("com.brinotro.xdd.medal_grid.student_id");
        }

        // type 1: covers, type 0: icons
        if (album == null && type != 1 && type != 0) {
            finish();
            return;
        }

        // An album's owner and type override the extras; the title shows its count, as in
        // "Trip(12)".
        if (album != null) {
            studentId = album.owner;
            pendingTitle = album.name + "(" + album.count + ")";
            type = album.type;
        } else {
            if (type == 1) {
                pendingTitle = getString(R.string.photo_grid_title_covers);
                kind = "cover";
            } else if (type == 0) {
                // A given student id gets the portrait title, and the user's own photos get the
                // icon title.
                pendingTitle = studentId != null
                        ? getString(R.string.photo_grid_title_portrait)
                        : getString(R.string.photo_grid_title_icon);
                kind = "icon";
            }
        }

        // Stays 3 unless the grid shows covers or icons that the profile may manage: its own,
        // those of a student in its charge, or any when no student is given; those get 1.
        int leftType = 3;

        if (type == 1 || type == 0) {
            Profile profile = ProfileStore.getCurrentProfile();
            // Covers and icons are tied to the current profile, so without one the screen closes.
            if (profile == null) {
                // 异常
                finish();
                return;
            }

            if (studentId != null) {
                if (profile.id.equals(studentId) || profile.isChargeOf(studentId)) {
                    leftType = 1;
                }
            } else {
                leftType = 1;
            }
        }

        // Falls back to a back label when the caller passed neither title text nor a title image.
        if (title == null && titlePicId <= 0) {
            title = getString(R.string.common_back);
        }

        titleBar = (TitleActionBar) findViewById(R.id.title_bar);
        // The last argument puts the add-photo image on the right button, which onButtonClicked
        // handles.
        titleBar.configure(leftType, title, titlePicId, pendingTitle, 0, null,
                R.drawable.add_photo);

        titleBar.setActionListener(this);

        emptyText = (TextView) findViewById(R.id.no_photo_description);

        photoGrid = (GridView) findViewById(R.id.photo_list);

        // Request 10 is answered by the gallery. Result type 1 carries the deleted urls, and type
        // 2 asks for newer photos.
        photoGrid.setOnItemClickListener(new PhotoGridItemClickListener(this));

        hasMore = true;

        photoAdapter = new PhotoAdapter(type, studentId);

        // Album grids start empty here and are filled only by loadPhotos.
        if (type == 1) {
            photos = PhotoStore.findByOwnerAndAlbum(studentId, "cover");
        } else if (type == 0) {
            photos = PhotoStore.findByOwnerAndAlbum(studentId, "icon");
        }

        // For an album grid this adds the initial empty list.
        photoAdapter.addPhotos(photos, 0);

        photoGrid.setAdapter(photoAdapter);

        photoGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Fires on every scroll callback while the last cell is visible, for example first
                // 12 plus visible 8 against a total of 20; loadMore's flags stop this from
                // starting repeated loads.
                if (totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });

        // The first fetch has no time bounds.
        loadPhotos((Calendar) null, (Calendar) null);
    }

    void updateAlbumTitle() {
        // Uses the adapter's count rather than album.count, so the title tracks what is loaded and
        // what was deleted.
        pendingTitle = album.name + "(" + photoAdapter.getCount() + ")";
        titleBar.setTitleText(pendingTitle);
    }

    /**
     * Call sites pass after as item 0's lastModified to fetch newer photos, before as the last
     * item's lastModified to fetch older ones, and both null for the first load.
     */
    void loadPhotos(final Calendar after, final Calendar before) {
        final PhotosRequest photosRequest;

        if (album != null) {
            photosRequest = PhotosRequest.photosInAlbum(album.id, after, before);
        } else {
            Profile profile = ProfileStore.getCurrentProfile();
            String student = null;

            // only pass the student when viewing a student in the user's charge
            if (studentId != null && studentId.length() > 0 && profile != null) {
                if (!studentId.equals(profile.id)) {
                    if (profile.isChargeOf(studentId)) {
                        student = studentId;
                    }
                }
            }

            photosRequest = PhotosRequest.userPhotosInRange(kind,
                    after, before, student);
        }

        TaskRunner.TaskHandle photosTask = TaskRunner.run(photosRequest,
                new TaskRunner.Callback() {

                    @Override
                    public void onTaskSuccess() {
                        hideProgressDialog();
                        loadingMore = false;

                        // The field now holds only this batch, not the whole grid.
                        photos = photosRequest.photos;

                        if (photos != null && photos.size() > 0) {
                            photoAdapter.addPhotos(photos, 0);
                            photoAdapter.notifyDataSetChanged();
                        } else if (before != null) {
                            hasMore = false;
                        }

                        if (album != null) {
                            updateAlbumTitle();
                        }

                        // Swaps in the empty-state text whenever the adapter holds no photos,
                        // including after a failed deletion pass has emptied it.
                        if (photoAdapter.getCount() > 0) {
                            emptyText.setVisibility(View.GONE);
                            photoGrid.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.VISIBLE);
                            photoGrid.setVisibility(View.GONE);
                        }
                    }
                });

        showTaskDialog(R.string.photo_grid_loading_photos, photosTask,
                true);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The type and student id go back to the caller with RESULT_OK whenever the screen is left
        // this way.
        intent.putExtra("com.brinotro.xdd.yuan.Type", type);
        intent.putExtra("com.brinotro.xdd.medal_grid.student_id", studentId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onButtonClicked(int target) {
        switch (target) {
            case TitleActionBar.ClickTarget.TARGET_LEFT:
                onBackPressed();
                break;

            case TitleActionBar.ClickTarget.TARGET_RIGHT:
                Intent intent = new Intent(PhotoGridActivity.this,
                        ImageChooseActivity.class);
                if (type == 1) {
                    intent.putExtra("com.brinotro.xdd.yuan.Type", 0);

                } else if (type == 0) {
                    intent.putExtra("com.brinotro.xdd.yuan.Type", 1);
                    intent.putExtra("com.brinotro.xdd.imagechoose.camera.device.flag", 1);
                } else {
                    break;
                }

                Profile profile = ProfileStore.getCurrentProfile();

                // Same rule as in loadPhotos: a student id goes along only for a different student
                // in the profile's charge.
                if (studentId != null && studentId.length() > 0 && profile != null
                        && !studentId.equals(profile.id) && profile.isChargeOf(studentId)) {
                    intent.putExtra("com.brinotro.xdd.yuan.String", studentId);
                }

                intent.putExtra("com.brinotro.xdd.yuan.flag", true);

                startForResultWithTitleOrPic(intent,
                        20, pendingTitle,
                        pendingTitlePicId);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10: {
                    if (data != null) {
                        // This local type shadows the field, so it reads the result's kind, not
                        // the grid's type.
                        int type = data.getIntExtra("com.brinotro.xdd.yuan.Type", 0);
                        if (type == 1) {
                            // urls of the photos deleted in the photo view
                            List<String> photoList = data.getStringArrayListExtra("com.brinotro.xdd.yuan.Object");

                            PhotoAdapter adapter = this.photoAdapter;

                            if (photoList != null && photoList.size() > 0) {
                                List<Photo> photos = adapter.photos;

                                if (photos != null) {
                                    // Removal goes through the iterator so the list can shrink
                                    // during the walk.
                                    Iterator<Photo> iterator = photos.iterator();

                                    while (iterator.hasNext()) {
                                        Photo photo = iterator.next();
                                        String url = photo.url;

                                        if (photoList.contains(url)) {
                                            iterator.remove();
                                        }
                                    }
                                }
                            }

                            adapter.notifyDataSetChanged();
                        } else if (type == 2) {
                            // Item 0's lastModified becomes the after bound; an empty grid fetches
                            // nothing here.
                            if (photoAdapter.getCount() > 0) {
                                Photo photo = (Photo) photoAdapter.getItem(0);
                                Calendar start = photo.lastModified;
                                loadPhotos(start, null);
                            }
                        }
                    }
                }
                break;

                case 20: {
                    if (data != null) {
                        String path = data.getStringExtra("com.brinotro.xdd.yuan.String");
                        int dataType = data.getIntExtra("com.brinotro.xdd.yuan.Type", -1);

                        // A result of type 10 means a reload instead of an upload: photos newer
                        // than item 0, or everything when the grid is empty.
                        if (dataType == 10) {
                            if (photoAdapter.getCount() > 0) {
                                Photo photo = (Photo) photoAdapter.getItem(0);

                                Calendar start = photo.lastModified;

                                loadPhotos(start, null);
                            } else {
                                loadPhotos((Calendar) null, (Calendar) null);
                            }
                        } else {
                            // Covers upload with request type 0 and icons with 1; any other grid
                            // type leaves the switch without uploading.
                            int reqType = 0;
                            int resId = 0;

                            if (type == 1) {
                                resId = R.string.photo_uploading_cover;
                            } else if (type == 0) {
                                reqType = 1;
                                resId = R.string.photo_uploading_icon;
                            } else {
                                break;
                            }

                            ImageUploadRequest uploadRequest = null;
                            Profile profile = ProfileStore.getCurrentProfile();
                            // The two-argument form is used only when studentId is the profile's
                            // own id; any other value is passed on as the target.
                            if (profile != null && profile.id.equals(studentId)) {
                                uploadRequest = new ImageUploadRequest(reqType,
                                        path);
                            } else {
                                uploadRequest = new ImageUploadRequest(reqType,
                                        studentId, path);
                            }

                            // After an upload, photos newer than item 0 are fetched, or all of
                            // them into an empty grid; a failure shows the upload error.
                            TaskRunner.TaskHandle uploadTask = TaskRunner.run(uploadRequest,
                                    new PhotoGridUploadResultCallback(this));

                            // The dialog is shown before the task is registered with addTask.
                            showTaskDialog(resId, uploadTask, true);
                            addTask(uploadTask);
                        }
                    }
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * Under lock, returns at once while a load is running or after paging has ended. Otherwise it
     * asks for photos older than the last item and sets loadingMore; an empty grid or a null last
     * item starts nothing.
     */
    public final void loadMore() {
        synchronized (lock) {
            if (loadingMore) {
                return;
            }

            if (hasMore) {
                if (photoAdapter.getCount() > 0) {
                    final Photo photo = (Photo) photoAdapter.getItem(photoAdapter.getCount() - 1);

                    if (photo != null) {
                        loadPhotos((Calendar) null, photo.lastModified);
                        loadingMore = true;
                    }
                }
            }
        }
    }
}
