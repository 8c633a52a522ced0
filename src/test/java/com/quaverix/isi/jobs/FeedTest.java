/*
 * Drives the older event hub's activity feed and its home-page social feed under Robolectric, then
 * checks the screen, the on-device feed database, started intents and dialogs after each user
 * action. Most tests open the feed with openFeed and find a post with row. row walks the
 * fragment's static RecyclerView one position at a time, because only laid-out rows have view
 * holders. ShadowFacebookDialog replaces the Facebook dialog's show so the share test can read the
 * content the app builds. Its static field outlives a single test, so that test clears it before
 * the tap that should fill it.
 */
package com.quaverix.isi.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.SharePhotoContent;
import com.quaverix.isi.R;
import com.quaverix.isi.Screens;
import com.quaverix.isi.activity.ActivityFeedMICEFragment;
import com.quaverix.isi.activity.EventDetailActivity;
import com.quaverix.isi.storage.ActivityFeedMiceDBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The activity feed and the home page's social-media feed of the older hub. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FeedTest.ShadowFacebookDialog.class)
public class FeedTest {

    /** Keeps what the app hands to a Facebook dialog's show(), in place of opening Facebook. */
    @Implements(FacebookDialogBase.class)
    public static class ShadowFacebookDialog {
        /**
         * Holds the argument of the last show call and stays null until one happens. It is static
         * because Robolectric makes a separate shadow for each dialog object, so the test can only
         * reach the value through the class.
         */
        static Object shown;

        /**
         * Replaces FacebookDialogBase.show(Object) for every dialog while this shadow is
         * configured on the test class, so no Facebook screen is started.
         */
        @Implementation
        protected void show(Object content) {
            shown = content;
        }
    }

    /** Alice's hub of event 1 with its "Activity Feeds" page open. */
    private static EventDetailActivity openFeed() throws Exception {
        // Signs in with the seed attendee's credentials and opens event 1, whose feed holds the
        // posts these tests look for by their text.
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        // Moves to the feed page by its menu title.
        Screens.openOldPage(hub, "Activity Feeds");
        return hub;
    }

    /** The feed row showing the text, laid out. */
    private static View row(String text) throws Exception {
        // The list is read from a static field of the fragment, so it belongs to the fragment
        // created most recently. After the page is reopened, callers must call row again to get
        // views from the new list.
        RecyclerView list = ActivityFeedMICEFragment.recycleView;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled into view and laid out before its holder is requested.
            // Without this, findViewHolderForAdapterPosition returns null for rows never drawn,
            // and posts further down would never be found.
            list.scrollToPosition(i);
            Screens.settle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Rows without a feed_detail view, such as headers or load-more cards, fail the null
            // check and are skipped. The text must match exactly; containing it is not enough.
            if (holder != null && holder.itemView.findViewById(R.id.feed_detail) != null
                    && ((TextView) holder.itemView.findViewById(R.id.feed_detail)).getText().toString().equals(text)) {
                return holder.itemView;
            }
        }
        // The failure message includes the activity's visible text, showing which posts were on
        // screen when the wanted one was missing.
        throw new AssertionError("no post " + text + ": " + Screens.visibleText((Activity) list.getContext()));
    }

    /**
     * Creates a post with text and a gallery picture, then checks that it shows with its image and
     * that the post and a media row are stored locally.
     */
    @Test
    public void postWithPhotoShowsInFeed() throws Exception {
        EventDetailActivity hub = openFeed();
        String shown = Screens.visibleText(hub);
        // A seed post being visible shows the feed loaded before a new post is added.
        assertTrue(shown, shown.contains("Visit us at booth A01."));
        // The create button is reached through a static field of the fragment, not through a view
        // lookup.
        ActivityFeedMICEFragment.actionButtonCreateNewFeed.performClick();
        Screens.settle();
        ((EditText) hub.findViewById(R.id.new_feed_edit_text)).setText("Coffee at hall B");
        // Opens the add-photo bottom sheet. Its gallery choice starts an activity for a result,
        // which is answered a few lines below.
        hub.findViewById(R.id.upload_image_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottom_sheet_add_photo).performClick();
        // the gallery's answer: a small picture
        File picked = new File(hub.getFilesDir(), "picked.png");
        // Writes a real 16 by 12 PNG so the app has a decodable file behind the URI.
        // try-with-resources closes the stream before the app reads the file.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers with the intent the app actually started, so the pending request and its request
        // code are matched. The result carries the file URI the way a gallery reply would.
        shadowOf(hub).receiveResult(shadowOf(hub).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // Submits through the options menu item, not a button in the layout.
        shadowOf(hub).clickMenuItem(R.id.create_new_submit);
        Screens.settle();
        View post = row("Coffee at hall B");
        // the uploaded picture, loaded back from the backend's media address
        ImageView photo = post.findViewById(R.id.feed_media);
        // The picture loads asynchronously. The loop polls up to 40 times at 50 ms, about two
        // seconds at most, and settles each round so callbacks can run.
        for (int i = 0; i < 40 && photo.getDrawable() == null; i++) {
            Thread.sleep(50);
            Screens.settle();
        }
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertTrue(photo.getDrawable() != null);
        // kept on the device: the post and its picture's row
        SQLiteDatabase db = hub.openOrCreateDatabase(ActivityFeedMiceDBAdapter.ACTIVITY_FEED_DB_NAME, 0, null);
        // The join returns a row only if a media row refers to a post's feed_id, so the result
        // shows the picture was recorded against the new post. stringForQuery returns the first
        // row's first column.
        assertEquals("Coffee at hall B", DatabaseUtils.stringForQuery(db, "select feeds from activityFeedTable f join "
                + "activityFeedMediaTable m on m.event_activity_feed_id = f.feed_id", null));
    }

    /** Taking the photo hands the camera app a content address of the app's own file, which it may write. */
    @Test
    public void takingAPhotoHandsTheCameraAContentAddress() throws Exception {
        EventDetailActivity hub = openFeed();
        // The camera permission is granted up front so no permission request stands between the
        // tap and the capture intent.
        shadowOf(hub.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers a camera activity for ACTION_IMAGE_CAPTURE so the shadow package manager finds
        // an app that resolves the capture intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(hub.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ActivityFeedMICEFragment.actionButtonCreateNewFeed.performClick();
        Screens.settle();
        hub.findViewById(R.id.upload_image_layout).performClick();
        // Chooses taking a picture in the bottom sheet that the upload tap opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottom_sheet_take_pic).performClick();
        Intent capture = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // EXTRA_OUTPUT is where the camera app writes the photo. A content scheme and the app's
        // fileprovider authority show it is a FileProvider URI, not a file: path.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(hub.getPackageName() + ".fileprovider", output.getAuthority());
    }

    @Test
    public void commentAndLikeShowOnPost() throws Exception {
        EventDetailActivity hub = openFeed();
        View post = row("Visit us at booth A01.");
        // Tapping the heart adds a like from the signed-in attendee.
        post.findViewById(R.id.feed_bottom_view_fav_layout).performClick();
        Screens.touch(post.findViewById(R.id.feed_bottom_view_comment_icon)); // the comment area's own part
        Dialog comments = ShadowDialog.getLatestDialog();
        ((EditText) comments.findViewById(R.id.add_new_comment_edit_text)).setText("See you there");
        // Sends the typed comment. The same dialog then lists it, as the next assertion checks in
        // its decor view's text.
        comments.findViewById(R.id.submit_appointment_icon).performClick();
        Screens.settle();
        assertTrue(Screens.text(comments.getWindow().getDecorView()), Screens.text(comments.getWindow().getDecorView()).contains("See you there"));
        // the page again, as fetched anew
        Screens.openOldPage(hub, "Activity Feeds");
        // The earlier row view belonged to the replaced fragment, so the post is looked up again
        // in the new list.
        post = row("Visit us at booth A01.");
        String counts = ((TextView) post.findViewById(R.id.feed_total_like)).getText() + " "
                + ((TextView) post.findViewById(R.id.feed_total_comment)).getText();
        // Two likes means one like existed before and the tap added another. One comment is the
        // one just sent. The like and comment labels are joined with a single space.
        assertEquals("2 likes 1 comments", counts);
        post.findViewById(R.id.feed_total_like).performClick();
        String likers = Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The likers dialog must name both the attendee who liked earlier and the signed-in
        // attendee.
        assertTrue(likers, likers.contains("Bob") && likers.contains("Alice Tan"));
        post.findViewById(R.id.feed_total_comment).performClick();
        String comments2 = Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Comment rows show the author's name and the text separated by " | ".
        assertTrue(comments2, comments2.contains("Alice Tan | See you there"));
    }

    @Test
    public void shareGivesFacebookThePostsPhoto() throws Exception {
        EventDetailActivity hub = openFeed();
        row("Visit us at booth A01.").findViewById(R.id.feed_bottom_view_share_layout).performClick();
        // Cleared after the share sheet opens and before the Facebook choice, so a value left by
        // another test cannot make this one pass.
        ShadowFacebookDialog.shown = null;
        ShadowDialog.getLatestDialog().findViewById(R.id.share_facebook_layout).performClick();
        Screens.settle();
        // If show was never reached this is null and the next line fails. If show got content
        // other than photo content, the cast fails here.
        SharePhotoContent content = (SharePhotoContent) ShadowFacebookDialog.shown;
        // the post's picture, from the backend's media address
        assertEquals(1, content.getPhotos().size());
        // The photo must carry a decoded bitmap, not only an address.
        assertTrue(content.getPhotos().get(0).getBitmap() != null);
    }

    @Test
    public void loadMoreOnEmptyFeedKeepsPage() throws Exception {
        // Travel Tech Summit has no posts: only the header and the load-more card are listed
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "2");
        Screens.openOldPage(hub, "Activity Feeds");
        RecyclerView list = ActivityFeedMICEFragment.recycleView;
        // Two items means the header and the load-more card, with no posts.
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is the load-more card. It is scrolled into view so a holder exists to click.
        list.scrollToPosition(1);
        Screens.settle();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adapter_load_more_card_view).performClick();
        Screens.settle();
        // The same count after the tap shows that loading more on an empty feed neither adds nor
        // removes items.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void homePageShowsSocialMediaFeed() throws Exception {
        // Opening event 1 lands on the home page, whose list uses the same
        // activity_feed_recycle_view id as the feed.
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        RecyclerView list = hub.findViewById(R.id.activity_feed_recycle_view);
        StringBuilder shown = new StringBuilder();
        View tweet = null;
        // Visits every item, gathering its text for the assertion message and the checks. It also
        // keeps the first item that has a twitter_cv card.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Screens.settle();
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            shown.append(Screens.text(item)).append(" | ");
            // Once a tweet card is found, later items do not replace it.
            tweet = tweet != null ? tweet : item.findViewById(R.id.twitter_cv);
        }
        // the event's tag #ITBAsia and channel UC-ITBASIA, not the other event's
        assertTrue(shown.toString(), shown.toString().contains("Packed hall for the keynote #ITBAsia")
                && shown.toString().contains("ITB Asia 2026 teaser") && shown.toString().contains("Sunset at the show #ITBAsia"));
        // the tweet opens under its author's screen name
        shadowOf(hub).clearNextStartedActivities();
        // The started-activity queue was cleared just before, so the intent read next is the one
        // this tap starts, not one from opening the event.
        tweet.performClick();
        assertEquals("https://twitter.com/itbasia/status/1181", shadowOf(hub).getNextStartedActivity().getDataString());
    }

    @Test
    public void ownLikeIsTakenBackAndEmptyPostRefused() throws Exception {
        EventDetailActivity hub = openFeed();
        // Alice already likes Bob's post: tapping the heart takes the like back
        row("Great opening keynote!").findViewById(R.id.feed_bottom_view_fav_layout).performClick();
        // Settles before reopening the page so the refetched counts reflect the tap.
        Screens.settle();
        Screens.openOldPage(hub, "Activity Feeds");
        // Zero likes shows the tap removed the attendee's existing like instead of adding a second
        // one.
        assertEquals("0 likes", ((TextView) row("Great opening keynote!").findViewById(R.id.feed_total_like)).getText().toString());
        ActivityFeedMICEFragment.actionButtonCreateNewFeed.performClick();
        Screens.settle();
        // Submits with the text field left empty and no picture chosen.
        shadowOf(hub).clickMenuItem(R.id.create_new_submit);
        Screens.settle();
        assertEquals(hub.getString(R.string.empty_feed), ShadowToast.getTextOfLatestToast());
        // The field staying enabled shows the form is left open for editing after the refusal
        // toast.
        assertTrue(hub.findViewById(R.id.new_feed_edit_text).isEnabled());
    }
}
