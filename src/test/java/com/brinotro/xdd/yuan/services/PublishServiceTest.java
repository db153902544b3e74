/*
 * Drives PublishService under Robolectric against an address where nothing listens, so each upload
 * fails. signIn stores an active account with its profile, resets the service and registers a
 * receiver that records every ACTION_PROGRESS broadcast as "status noteId". Drafts are saved
 * through NoteStore, the service is started, and the main looper is idled until the service stops
 * itself. The test checks the sending order, that failed drafts stay failed across runs, and that
 * cancelTask lets one failed draft be sent again while the others still wait.
 */
package com.brinotro.xdd.yuan.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Account;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.entity.Profile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** PublishService sends the saved drafts oldest first and keeps those the server did not take. */
@RunWith(RobolectricTestRunner.class)
public class PublishServiceTest {

    /** The statuses broadcast, as "status id". */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void signIn() {
        // Nothing listens here, so every upload fails at once.
        XddApp.apiBaseUrl = "https://localhost:1/2/";
        Account account = new Account("u1", "token");
        account.status = Account.STATUS_ACTIVE;
        AccountDao.insert(account);
        Profile profile = new Profile();
        profile.id = "u1";
        ProfileStore.insertProfile(profile);
        AccountDao.clearCurrentAccount();
        // Failure marks, status codes and the publishing note id are read through static methods,
        // so state left by an earlier test is cleared first.
        PublishService.reset();
        XddApp.appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int status = intent.getIntExtra(PublishService.EXTRA_STATUS, -1);
                // Status 5 broadcasts are left out, so events holds only the statuses the
                // assertions compare.
                if (status != 5) {
                    events.add(status + " " + intent.getStringExtra(PublishService.EXTRA_NOTE_ID));
                }
            }
        }, new IntentFilter(PublishService.ACTION_PROGRESS));
    }

    /** Saved as PublishActivity saves a text draft. */
    private static Note saveDraft(long time) throws Exception {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(time);
        // The time passed in is the draft's Calendar; the sending order follows it and not the
        // order of the saves.
        Note note = new Note(Note.TYPE_TEXT, 0, 0, null, null, "text " + time, null, null, 0, null,
                null, 0f, 0f, false, now, null, true, 0, -1, 0L, null, true, false);
        NoteStore.save(note);
        return note;
    }

    /** Starts the service and lets its queue run to its end. */
    private static void runQueue() throws InterruptedException {
        ServiceController<PublishService> controller =
                Robolectric.buildService(PublishService.class).create().startCommand(0, 1);
        // Polls at most 1000 times, 10 ms apart, about ten seconds; each pass idles the main
        // looper so broadcasts reach the receiver, and the loop ends as soon as the service has
        // called stopSelf.
        for (int i = 0; i < 1000 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the queue did not finish within that time.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void sendsOldestFirstAndHoldsFailuresUntilCancelled() throws Exception {
        // The newer draft is saved first, so oldest-first sending cannot come from the save order.
        Note newer = saveDraft(1700000002000L);
        Note older = saveDraft(1700000001000L);

        runQueue();

        // The older draft's status 1 and 3 both come before the newer draft's first broadcast, so
        // one draft ends before the next starts.
        assertEquals("1 " + older.id, events.get(0));
        assertEquals("3 " + older.id, events.get(1));
        assertEquals("1 " + newer.id, events.get(2));
        assertEquals("3 " + newer.id, events.get(3));
        assertTrue(PublishService.isFailed(older.id));
        assertNotEquals(0, PublishService.getStatusCode(older.id));
        assertNull(PublishService.getPublishingNoteId());

        // A failed draft waits; cancelTask lets the next start send it again.
        events.clear();
        // Only the older draft is cleared; the newer one stays failed, so the second run
        // broadcasts for the older draft alone.
        PublishService.cancelTask(older.id);
        assertFalse(PublishService.isFailed(older.id));
        runQueue();
        assertEquals("[1 " + older.id + ", 3 " + older.id + "]", events.toString());
        assertTrue(PublishService.isFailed(newer.id));
    }
}
