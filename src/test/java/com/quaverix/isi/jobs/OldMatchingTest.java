package com.quaverix.isi.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.isi.R;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertEquals;

import com.quaverix.isi.Screens;
import com.quaverix.isi.activity.EventDetailActivity;
import com.quaverix.isi.activity.MatchMakingFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older matchmaking, itinerary meetings, social matching and group chat (issue 21: J26, J27, J33). */
@RunWith(RobolectricTestRunner.class)
public class OldMatchingTest {

    @Test
    public void matchmakingListsAttendees() throws Exception {
        EventDetailActivity hub = Screens.openOldEvent("alice@example.com", "alice123", "1");
        Fragment page = Screens.openOldPage(hub, "Matchmaking\n(Networking)");
        assertTrue(String.valueOf(page), page instanceof MatchMakingFragment2);
        RecyclerView list = page.getView().findViewById(R.id.match_making_2_recycle_view);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.match_matching_cv).performClick();
        Screens.settle();
        Dialog profile = ShadowDialog.getLatestDialog();
        profile.findViewById(R.id.pop_social_matching_send_layout).performClick();
        Screens.settle();
        Dialog slots = ShadowDialog.getLatestDialog();
        System.out.println("SHOWN " + Screens.visibleText(hub) + " DIALOG " + text(slots.getWindow().getDecorView()));
        ListView rows = slots.findViewById(R.id.pop_match_matching_time_slot_list_view);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ((EditText) slots.findViewById(R.id.pop_social_matching_message_editText)).setText("Tour packages");
        slots.findViewById(R.id.pop_match_time_slot_action_layout).performClick();
        Screens.settle();
        assertEquals(hub.getString(R.string.success_submit_appointment), ShadowToast.getTextOfLatestToast());
        Fragment meetings = Screens.openOldPage(hub, "Meeting Schedule");
        System.out.println("MEET " + Screens.visibleText(hub));
    }

    private static String text(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) out.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(text(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }
}
