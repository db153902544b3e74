package com.brinotro.xdddev.image.album;

import android.database.Cursor;
import android.provider.MediaStore;

import com.brinotro.xdd.yuan.entity.ImageEntry;

import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Reads the rows of MediaStore's image cursor into albums: album (bucket) name to its images, newest
 * first, so the first image is the album's cover. Albums keep the order they are first met in.
 */
public final class AlbumCursorParser {

    private AlbumCursorParser() {
    }

    public static Map<String, LinkedList<ImageEntry>> parse(Cursor cursor) {
        Map<String, LinkedList<ImageEntry>> albums = new LinkedHashMap<String, LinkedList<ImageEntry>>();
        if (cursor == null) {
            return albums;
        }
        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int albumColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
        final Map<ImageEntry, Long> dates = new IdentityHashMap<ImageEntry, Long>();
        while (cursor.moveToNext()) {
            String path = cursor.getString(dataColumn);
            if (path == null || path.length() == 0) {
                continue;
            }
            ImageEntry entry = new ImageEntry();
            entry.id = cursor.getLong(idColumn);
            entry.originalPath = path;
            entry.actualPath = path;
            String album = albumColumn >= 0 ? cursor.getString(albumColumn) : null;
            if (album == null) {
                // Without a bucket name, the folder's name is the album.
                int end = path.lastIndexOf('/');
                int start = end > 0 ? path.lastIndexOf('/', end - 1) : -1;
                album = end > 0 ? path.substring(start + 1, end) : "";
            }
            dates.put(entry, dateColumn >= 0 ? cursor.getLong(dateColumn) : 0L);
            LinkedList<ImageEntry> images = albums.get(album);
            if (images == null) {
                images = new LinkedList<ImageEntry>();
                albums.put(album, images);
            }
            images.add(entry);
        }
        // Newest first; the same date falls back to the larger id, the later one added.
        Comparator<ImageEntry> newestFirst = new Comparator<ImageEntry>() {
            @Override
            public int compare(ImageEntry a, ImageEntry b) {
                int byDate = Long.compare(dates.get(b), dates.get(a));
                return byDate != 0 ? byDate : Long.compare(b.id, a.id);
            }
        };
        for (LinkedList<ImageEntry> images : albums.values()) {
            Collections.sort(images, newestFirst);
        }
        return albums;
    }
}
