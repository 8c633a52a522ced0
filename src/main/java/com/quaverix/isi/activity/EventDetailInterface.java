/*
 * Declares callbacks a host implements so a caller can switch the event detail screen to a chosen
 * section. Apart from setSelection, which takes only an index, every method takes the same three
 * arguments in the same order: the menu entry that was picked, a string, and the attendee's
 * details. Because of that shared shape, a caller holding one menu entry and one attendee object
 * can forward them to whichever section the entry names without building different data for each
 * target.
 */
package com.quaverix.isi.activity;

import com.quaverix.isi.LocalVariable_V2.attendeeDetailObj;
import com.quaverix.isi.LocalVariable_V2.eventMenuObj;

public interface EventDetailInterface {


        /**
         * Receives only an int index, with no menu entry or attendee data, unlike every other
         * method here.
         */
        void setSelection(int i);

        void MainPageFragment(eventMenuObj _eventMenuObjs, String mIntent, attendeeDetailObj _attendeeDetailObjs);

        void AgendaFragment(eventMenuObj _eventMenuObjs, String mIntent, attendeeDetailObj _attendeeDetailObjs);

        void LiveQuestionFragment(eventMenuObj _eventMenuObjs, String mIntent, attendeeDetailObj _attendeeDetailObjs);

        void FavouriteFragment(eventMenuObj _eventMenuObjs, String mIntent, attendeeDetailObj _attendeeDetailObjs);

        void ProfileFragment(eventMenuObj _eventMenuObjs, String mIntent, attendeeDetailObj _attendeeDetailObjs);

        void MatchmakingFragment(eventMenuObj _eventMenuObjs, String mIntent, attendeeDetailObj _attendeeDetailObjs);

        void SponsorFragment(eventMenuObj _eventMenuObjs, String mIntent, attendeeDetailObj _attendeeDetailObjs);

        void ArticleFragment(eventMenuObj _eventMenuObjs, String mIntent, attendeeDetailObj _attendeeDetailObjs);

        void PollingFragment(eventMenuObj _eventMenuObjs, String mIntent, attendeeDetailObj _attendeeDetailObjs);

        void SpeakerFragment(eventMenuObj _eventMenuObjs, String mIntent, attendeeDetailObj _attendeeDetailObjs);

        void ExhibitorFragment(eventMenuObj _eventMenuObjs, String mIntent, attendeeDetailObj _attendeeDetailObjs);

        void NoteFragment(eventMenuObj _eventMenuObjs, String mIntent, attendeeDetailObj _attendeeDetailObjs);

        void AbstractFragment(eventMenuObj _eventMenuObjs, String mIntent, attendeeDetailObj _attendeeDetailObjs);

        void NotificationFragment(eventMenuObj _eventMenuObjs, String mIntent, attendeeDetailObj _attendeeDetailObjs);

        /**
         * Takes the same menu entry, string and attendee data as the section methods; what gets
         * opened is left to the implementer.
         */
        void ExternalLink(eventMenuObj _eventMenuObjs, String mIntent, attendeeDetailObj _attendeeDetailObjs);

        void FloorPlanFragment(eventMenuObj _eventMenuObjs, String mIntent, attendeeDetailObj _attendeeDetailObjs);

        void EngagementFragment(eventMenuObj _eventMenuObjs, String mIntent, attendeeDetailObj _attendeeDetailObjs);

        void SocialMatching(eventMenuObj _eventMenuObjs, String mIntent, attendeeDetailObj _attendeeDetailObjs);

        void getCertificate(eventMenuObj _eventMenuObjs, String mIntent, attendeeDetailObj _attendeeDetailObjs);
}
