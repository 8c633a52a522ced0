/*
 * Holds state shared across the process and the row types the screens list. Static strings and tab
 * indexes can be read and overwritten from anywhere; they start as null or 0 and keep the last
 * value assigned. Each nested row class copies a chosen subset of its constructor arguments into
 * public fields, or fills them later through setters. Most row classes carry one or two
 * Comparators built on two shared helpers: compareText for names and titles, and compareNumbers
 * for orders, ids, positions and times. Every comparator takes one boolean that negates its
 * result, but the flag means descending in some classes and ascending or newestFirst in others, so
 * passing true can give opposite orders.
 */
package com.quaverix.isi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Data shared by the v1 screens: the JSON replies a screen hands to StorageService, the selected
 * tab of the tabbed screens, and one class per kind of row the screens list. The fields are public
 * and read directly by the adapters. A constructor takes a row in the order its callers pass it
 * and keeps the values the screens read back.
 */
public class LocalVariable {

    /**
     * Static, so one copy serves every caller in the process, and so does each of the string
     * fields below it. All of them stay null until some code assigns them, so a reader must handle
     * null before parsing or comparing the value.
     */
    public static String abstractInfo;
    public static String agendaInfo;
    public static String agendaListInfo;
    public static String exhibitorInfo;
    public static String itineraryInfo;
    public static String matchMakingInfo;
    public static String pollingInfo;
    public static String speakerInfo;
    /**
     * This field and the other selected index fields below are static ints. They start at 0 and
     * hold whatever index was last written, so any later reader sees that value until someone
     * overwrites it.
     */
    public static int selectedAgendaTab;
    public static int selectedFullItineraryTab;
    public static int selectedItineraryTab;
    public static int selectedPendingMatchmaking;
    public static int selectedSessionListTab;

    /** Alphabetical order ignoring case; a missing value sorts first. */
    static int compareText(String a, String b) {
        // Handles null before calling compareToIgnoreCase, which would throw on a null argument.
        // Two nulls are equal (0), a null first argument returns -1 and a null second argument
        // returns 1, so missing values gather at the front of an ascending sort.
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        // Case is ignored, so "apple" sorts before "Banana". Plain compareTo would put "Banana"
        // first because every uppercase letter has a lower char value than every lowercase one.
        // Strings that differ only in case, such as "Lee" and "lee", compare equal and keep their
        // input order under a stable sort.
        return a.compareToIgnoreCase(b);
    }

    /**
     * Numeric order for text holding a number (orders, ids, positions, epoch time stamps). Other
     * text compares as text: for the "yyyy-MM-dd HH:mm:ss" dates and time stamps the server sends,
     * that is time order. A number sorts before text.
     */
    static int compareNumbers(String a, String b) {
        // Both values are parsed once, up front. A null Double means the text is null or is not a
        // number, and this choice decides which of the three branches below applies.
        Double x = toNumber(a), y = toNumber(b);
        // Both values parsed, so they are compared as doubles. For example "9" and "10" give 9.0 <
        // 10.0, so "9" comes first. Compared as text, "10" would come first because '1' < '9'.
        // Whole numbers above 2^53 cannot all be held exactly in a double, so two such ids that
        // differ only in their lowest digits can compare equal here.
        if (x != null && y != null) return Double.compare(x, y);
        // Exactly one side parsed. The numeric side returns -1 when it is the first argument and 1
        // when it is the second, so numbers always come ahead of non-numeric text and ahead of
        // null. For "3" against "abc" this returns -1.
        if (x != null || y != null) return x != null ? -1 : 1;
        // Neither side parsed, which includes null, the empty string and any text with letters,
        // dashes or spaces. These fall back to case-insensitive text order. Nulls come before text
        // here but after numbers in the branch above, so the full ascending order is numbers, then
        // nulls, then text.
        return compareText(a, b);
    }

    /**
     * Returns the parsed value, or null when the text cannot be read as a double. That null is the
     * signal compareNumbers uses to choose text order instead.
     */
    private static Double toNumber(String s) {
        try {
            // Null short-circuits to null without calling valueOf. The trim lets a padded value
            // such as " 7 " parse as 7.0. Double.valueOf also accepts forms such as "1e3"
            // (1000.0), "NaN" and "Infinity", and Double.compare sorts NaN above every other
            // number.
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            // The empty string and text such as "12:30" both land here and are treated as text by
            // the caller.
            return null;
        }
    }

    /** Sorts by date or time stamp, earliest first; descending reverses it. */
    public static class CompareTimeStampString implements Comparator<String> {
        /**
         * True flips the sign of every result, so the whole order reverses. Values that compared
         * equal still return 0.
         */
        private final boolean descending;
        public CompareTimeStampString(boolean descending) { this.descending = descending; }
        @Override
        public int compare(String a, String b) {
            // Takes raw strings rather than row objects, so it can sort a plain list of date or
            // time stamp texts, for example keys gathered from rows.
            int result = compareNumbers(a, b);
            return descending ? -result : result;
        }
    }

    /**
     * Keeps six of its seven arguments; abstractId is taken but not stored, so an author object
     * does not record which abstract it belongs to.
     */
    public static class AbstractAuthorObj {
        public String authorId, authorType, authorSalutation, authorFirstName, authorMiddleName,
                authorLastName;

        /**
         * Every parameter is a String, so the compiler cannot catch two arguments swapped by a
         * caller. The position of each argument alone decides which field it lands in.
         */
        public AbstractAuthorObj(String authorId, String abstractId, String authorType,
                String authorSalutation, String authorFirstName, String authorMiddleName,
                String authorLastName) {
            this.authorId = authorId;
            this.authorType = authorType;
            this.authorSalutation = authorSalutation;
            this.authorFirstName = authorFirstName;
            this.authorMiddleName = authorMiddleName;
            this.authorLastName = authorLastName;
        }
    }

    public static class AbstractObj {
        /**
         * Only ten of the sixteen constructor arguments end up in these fields. startDateFilter is
         * the last constructor argument, so it is easy to shift by one when adding or removing a
         * column in the caller.
         */
        public String abstractId, abstractTitle, abstractTopicTitle, abstractThemeTitle, abstractType,
                abstractKeyword, mainAuthor, coAuthor, presentingAuthor, startDateFilter;

        /**
         * The ids, abstractTitleNoSymbol, startDate, startTime and location are accepted but not
         * stored. Code that needs them after construction must read them from the source row
         * instead of from this object.
         */
        public AbstractObj(String abstractId, String abstractTitle, String abstractTitleNoSymbol,
                String abstractTopicId, String abstractTopicTitle, String abstractThemeId,
                String abstractThemeTitle, String abstractType, String abstractKeyword,
                String mainAuthor, String coAuthor, String presentingAuthor, String startDate,
                String startTime, String location, String startDateFilter) {
            this.abstractId = abstractId;
            this.abstractTitle = abstractTitle;
            this.abstractTopicTitle = abstractTopicTitle;
            this.abstractThemeTitle = abstractThemeTitle;
            this.abstractType = abstractType;
            this.abstractKeyword = abstractKeyword;
            this.mainAuthor = mainAuthor;
            this.coAuthor = coAuthor;
            this.presentingAuthor = presentingAuthor;
            this.startDateFilter = startDateFilter;
        }

        /** Sorts by abstract title, A to Z; descending reverses it. */
        public static class CompareAbstractTitle implements Comparator<AbstractObj> {
            private final boolean descending;
            public CompareAbstractTitle(boolean descending) { this.descending = descending; }
            @Override
            public int compare(AbstractObj a, AbstractObj b) {
                // Null titles compare as less than any title, so they lead in ascending order and
                // trail when descending is true.
                int result = compareText(a.abstractTitle, b.abstractTitle);
                return descending ? -result : result;
            }
        }
    }

    /**
     * Serializable, so it can travel inside an EngagementSurveyObj when a survey is serialized. Of
     * the four constructor arguments only dependencyId is kept.
     */
    public static class EngagementDependencyObj implements Serializable {
        public String dependencyId;

        public EngagementDependencyObj(String surveyId, String dependencyId,
                String dependencySurveyTitle, String dependencySurveyDescription) {
            this.dependencyId = dependencyId;
        }
    }

    /**
     * Unlike the survey, question and dependency classes, this one does not implement
     * Serializable. Java serialization of an EngagementObj therefore throws
     * NotSerializableException, while its surveys can be serialized one by one.
     */
    public static class EngagementObj {
        public String engagementName;
        public ArrayList<EngagementSurveyObj> engagementSurveyObjs;

        public EngagementObj(String engagementId, String engagementName,
                String engagementDescription, ArrayList<EngagementSurveyObj> engagementSurveyObjs) {
            this.engagementName = engagementName;
            // The list is stored by reference, not copied, so later changes a caller makes to that
            // ArrayList show up through engagementSurveyObjs.
            this.engagementSurveyObjs = engagementSurveyObjs;
        }
    }

    /**
     * Serializable as a whole: both list fields are ArrayLists whose element classes also
     * implement Serializable, so a survey together with its dependencies and questions can be
     * written out in one step. None of these classes declares serialVersionUID, so the JVM derives
     * one from the class shape, and changing the fields changes it.
     */
    public static class EngagementSurveyObj implements Serializable {
        public String surveyId, surveyOrder, surveyTitle;
        public ArrayList<EngagementDependencyObj> engagementDependencyObjs;
        public ArrayList<EngagementSurveyQuestionObj> engagementSurveyQuestionObjs;
        public String surveySubType, urlLink;

        public EngagementSurveyObj(String engagementId, String surveyId, String surveyOrder,
                String surveyTitle, String surveyDescription, String surveyType,
                ArrayList<EngagementDependencyObj> engagementDependencyObjs,
                ArrayList<EngagementSurveyQuestionObj> engagementSurveyQuestionObjs,
                String surveySubType, String urlLink) {
            this.surveyId = surveyId;
            this.surveyOrder = surveyOrder;
            this.surveyTitle = surveyTitle;
            // Both lists are kept by reference, as passed. A null list stays null and must be
            // checked before iterating.
            this.engagementDependencyObjs = engagementDependencyObjs;
            this.engagementSurveyQuestionObjs = engagementSurveyQuestionObjs;
            this.surveySubType = surveySubType;
            this.urlLink = urlLink;
        }

        /** Sorts by survey order, lowest first; descending reverses it. */
        public static class ComparesurveyOrderStamp implements Comparator<EngagementSurveyObj> {
            private final boolean descending;
            public ComparesurveyOrderStamp(boolean descending) { this.descending = descending; }
            @Override
            public int compare(EngagementSurveyObj a, EngagementSurveyObj b) {
                // Orders compare numerically when both parse, so order "2" comes before order
                // "10". A survey whose order is missing or not numeric sorts after every numbered
                // survey.
                int result = compareNumbers(a.surveyOrder, b.surveyOrder);
                return descending ? -result : result;
            }
        }
    }

    public static class EngagementSurveyQuestionObj implements Serializable {
        /**
         * questionCompulsory and questionAnswer are kept as raw strings, with no parsing to
         * boolean, so readers compare the text themselves. questionOrder and surveyId are accepted
         * by the constructor but not stored.
         */
        public String questionId, questionType, questionTitle, questionCompulsory, questionOptions, questionAnswer;

        public EngagementSurveyQuestionObj(String surveyId, String questionId, String questionType,
                String questionTitle, String questionCompulsory, String questionOrder,
                String questionOptions, String questionAnswer) {
            this.questionId = questionId;
            this.questionType = questionType;
            this.questionTitle = questionTitle;
            this.questionCompulsory = questionCompulsory;
            this.questionOptions = questionOptions;
            this.questionAnswer = questionAnswer;
        }
    }

    /**
     * Serializable with only String fields, so each instance can be serialized directly. Twelve of
     * the eighteen constructor arguments are kept.
     */
    public static class MatchingAppointmentObj implements Serializable {
        public String attendeeId, attendeeFullName, attendeePosition, attendeeCompanyName,
                attendeePhoto, timeSlotId, timeSlotDateTime, appointmentId, requestorMessage,
                status, direction, ratingId;

        public MatchingAppointmentObj(String attendeeId, String attendeeFirstName,
                String attendeeMiddleName, String attendeeLastName, String attendeeFullName,
                String attendeePosition, String attendeeCompanyName, String attendeePhoto,
                String timeSlotId, String timeSlotDateTime, String appointmentId,
                String requestorMessage, String appointmentStatus, String requestDateTime,
                String lastUpdateDateTime, String direction, String ratingId, String ratingValue) {
            this.attendeeId = attendeeId;
            this.attendeeFullName = attendeeFullName;
            this.attendeePosition = attendeePosition;
            this.attendeeCompanyName = attendeeCompanyName;
            this.attendeePhoto = attendeePhoto;
            this.timeSlotId = timeSlotId;
            this.timeSlotDateTime = timeSlotDateTime;
            this.appointmentId = appointmentId;
            this.requestorMessage = requestorMessage;
            // The field name differs from the parameter: the thirteenth argument,
            // appointmentStatus, becomes status. requestDateTime, lastUpdateDateTime and
            // ratingValue, which follow it, are not stored.
            status = appointmentStatus;
            this.direction = direction;
            this.ratingId = ratingId;
        }

        /** Sorts by time slot date time, earliest first when ascending, the reverse otherwise. */
        public static class CompareTimeStamp implements Comparator<MatchingAppointmentObj> {
            /**
             * Here true keeps the natural order (earliest first), the reverse of the descending
             * flag used by classes such as agendaObj.
             */
            private final boolean ascending;
            public CompareTimeStamp(boolean ascending) { this.ascending = ascending; }
            @Override
            public int compare(MatchingAppointmentObj a, MatchingAppointmentObj b) {
                // A time slot value that is purely numeric compares as a number. One that holds a
                // date with dashes, spaces or colons compares as case-insensitive text, which is
                // time order only when every value uses the same fixed-width layout.
                int result = compareNumbers(a.timeSlotDateTime, b.timeSlotDateTime);
                return ascending ? result : -result;
            }
        }
    }

    public static class MatchingArchiveAttendeeObj {
        /**
         * The company field is spelled attendeeComapanyName, and readers must use that spelling.
         * Writing attendeeCompanyName does not compile for this class.
         */
        public String archiveId, attendeeId, attendeeFullName, attendeePosition,
                attendeeComapanyName, attendeePhoto;

        public MatchingArchiveAttendeeObj(String archiveId, String attendeeId, String firstName,
                String middleName, String lastName, String fullName, String position,
                String companyName, String photo) {
            this.archiveId = archiveId;
            this.attendeeId = attendeeId;
            // The sixth argument, fullName, is stored; firstName, middleName and lastName are
            // accepted but dropped, so only the full name is available for display and sorting.
            attendeeFullName = fullName;
            attendeePosition = position;
            attendeeComapanyName = companyName;
            attendeePhoto = photo;
        }

        /** Sorts by attendee full name, A to Z when ascending, the reverse otherwise. */
        public static class CompareNameStamp implements Comparator<MatchingArchiveAttendeeObj> {
            private final boolean ascending;
            public CompareNameStamp(boolean ascending) { this.ascending = ascending; }
            @Override
            public int compare(MatchingArchiveAttendeeObj a, MatchingArchiveAttendeeObj b) {
                // Sorting uses only the full name, so two attendees with the same name in
                // different case compare equal.
                int result = compareText(a.attendeeFullName, b.attendeeFullName);
                return ascending ? result : -result;
            }
        }
    }

    /**
     * favoriteId, the first argument, is not stored, so the object cannot be matched back to its
     * favourite record by that id alone. attendeeId is kept.
     */
    public static class MatchingFavouriteAttendeeObj {
        public String attendeeId, attendeeFullName, attendeePosition, attendeeComapanyName,
                attendeePhoto;

        public MatchingFavouriteAttendeeObj(String favoriteId, String attendeeId,
                String attendeeFirstName, String attendeeMiddleName, String attendeeLastName,
                String attendeeFullName, String attendeePosition, String attendeeCompanyName,
                String attendeePhoto) {
            this.attendeeId = attendeeId;
            this.attendeeFullName = attendeeFullName;
            this.attendeePosition = attendeePosition;
            // Stores into the field spelled attendeeComapanyName, as in
            // MatchingArchiveAttendeeObj, so both classes share that spelling.
            attendeeComapanyName = attendeeCompanyName;
            this.attendeePhoto = attendeePhoto;
        }

        /** Sorts by attendee full name, A to Z when ascending, the reverse otherwise. */
        public static class CompareNameStamp implements Comparator<MatchingFavouriteAttendeeObj> {
            private final boolean ascending;
            public CompareNameStamp(boolean ascending) { this.ascending = ascending; }
            @Override
            public int compare(MatchingFavouriteAttendeeObj a, MatchingFavouriteAttendeeObj b) {
                int result = compareText(a.attendeeFullName, b.attendeeFullName);
                return ascending ? result : -result;
            }
        }
    }

    public static class MatchingTimeSlotobj {
        /**
         * Only the first four constructor arguments are kept. The slot status and all attendee
         * details passed after them are dropped.
         */
        public String timeSlotId, timeSlotDateTime, timeSlotDate, timeSlotTime;

        public MatchingTimeSlotobj(String timeSlotId, String timeSlotDateTime, String timeSlotDate,
                String timeSlotTime, String timeSlotStatus, String attendeeId,
                String attendeeFirstName, String attendeeMiddleName, String attendeeLastName,
                String attendeeFullName, String attendeePosition, String attendeeCompanyName,
                String attendeePhoto) {
            this.timeSlotId = timeSlotId;
            this.timeSlotDateTime = timeSlotDateTime;
            this.timeSlotDate = timeSlotDate;
            this.timeSlotTime = timeSlotTime;
        }

        /** Sorts by time slot date time, earliest first when ascending, the reverse otherwise. */
        public static class CompareNameStamp implements Comparator<MatchingTimeSlotobj> {
            private final boolean ascending;
            public CompareNameStamp(boolean ascending) { this.ascending = ascending; }
            @Override
            public int compare(MatchingTimeSlotobj a, MatchingTimeSlotobj b) {
                // The key is timeSlotDateTime, whatever the class name suggests. Slots with the
                // same value return 0 and keep their input order under a stable sort such as
                // Collections.sort.
                int result = compareNumbers(a.timeSlotDateTime, b.timeSlotDateTime);
                return ascending ? result : -result;
            }
        }
    }

    public static class SocialMatchingAttendeesObj {
        /**
         * Flags such as attendeeFravorited and attendeeArchived are kept as strings, not booleans,
         * so readers test their text themselves. The send, receive and exhibitor flags from the
         * constructor are not stored.
         */
        public String attendeeId, attendeeFirstName, attendeeLastName, attendeeFullName,
                attendeePhoto, attendeePosition, attendeeCompanyName, attendeeFravorited,
                attendeeArchived, attendeeEmail, badgeName;

        public SocialMatchingAttendeesObj(String attendeeId, String attendeeFirstName,
                String attendeeMiddleName, String attendeeLastName, String attendeeFullName,
                String attendeePhoto, String attendeePosition, String attendeeCompanyName,
                String attendeeSendRequest, String attendeeReceiveRequest, String attendeeFavorited,
                String attendeeArchived, String attendeeExhibitor, String attendeeEmail,
                String attendeeBadgeName) {
            this.attendeeId = attendeeId;
            this.attendeeFirstName = attendeeFirstName;
            this.attendeeLastName = attendeeLastName;
            this.attendeeFullName = attendeeFullName;
            this.attendeePhoto = attendeePhoto;
            this.attendeePosition = attendeePosition;
            this.attendeeCompanyName = attendeeCompanyName;
            // The field is spelled attendeeFravorited while the parameter is attendeeFavorited;
            // code reading the flag must use the field spelling.
            attendeeFravorited = attendeeFavorited;
            this.attendeeArchived = attendeeArchived;
            this.attendeeEmail = attendeeEmail;
            // The last argument, attendeeBadgeName, is stored as badgeName.
            badgeName = attendeeBadgeName;
        }

        /** Sorts by attendee full name, A to Z when ascending, the reverse otherwise. */
        public static class CompareNameStamp implements Comparator<SocialMatchingAttendeesObj> {
            private final boolean ascending;
            public CompareNameStamp(boolean ascending) { this.ascending = ascending; }
            @Override
            public int compare(SocialMatchingAttendeesObj a, SocialMatchingAttendeesObj b) {
                int result = compareText(a.attendeeFullName, b.attendeeFullName);
                return ascending ? result : -result;
            }
        }
    }

    public static class abstractInstitutionObj {
        /**
         * order is not set by the constructor and stays null until setupOrder is called. The city
         * argument is accepted but not stored.
         */
        public String id, name, department, country, order;

        public abstractInstitutionObj(String id, String name, String department, String city,
                String country) {
            this.id = id;
            this.name = name;
            this.department = department;
            this.country = country;
        }

        /**
         * Must be called before sorting with CompareOrder if the sort is meant to follow these
         * orders. Otherwise every order is null and the rows compare equal.
         */
        public void setupOrder(String order) { this.order = order; }

        /** Sorts by order, lowest first when ascending, the reverse otherwise. */
        public static class CompareOrder implements Comparator<abstractInstitutionObj> {
            private final boolean ascending;
            public CompareOrder(boolean ascending) { this.ascending = ascending; }
            @Override
            public int compare(abstractInstitutionObj a, abstractInstitutionObj b) {
                // An institution with a numeric order sorts ahead of one whose order is still
                // null. For example, orders "1", null and "2" sort ascending as "1", "2", null.
                int result = compareNumbers(a.order, b.order);
                return ascending ? result : -result;
            }
        }
    }

    public static class abstractTopicObj {
        public String topicTitle, themeTitle;

        public abstractTopicObj(String topicTitle, String themeTitle) {
            this.topicTitle = topicTitle;
            this.themeTitle = themeTitle;
        }
    }

    /**
     * The colour code is column 13 of the agenda row and the venue its location column; the
     * callers pass them fifth and sixth.
     */
    public static class agendaObj {
        /**
         * The venue field is agendaVenue, filled from the sixth constructor argument.
         * additionalInfo, eventId and description are accepted but not stored.
         */
        public String agendaTitle, agendaStartTime, agendaEndTime, agendaId, colorCode, agendaVenue;
        public boolean isFav;

        public agendaObj(String agendaTitle, String agendaStartTime, String agendaEndTime,
                String agendaId, String colorCode, String agendaVenue, Boolean isFav,
                String additionalInfo, String eventId, String description) {
            this.agendaTitle = agendaTitle;
            this.agendaStartTime = agendaStartTime;
            this.agendaEndTime = agendaEndTime;
            this.agendaId = agendaId;
            this.colorCode = colorCode;
            this.agendaVenue = agendaVenue;
            // The boxed Boolean parameter is unboxed into the primitive field, so passing null
            // throws NullPointerException here instead of leaving isFav unset.
            this.isFav = isFav;
        }

        /** Sorts by agenda start time, earliest first; descending reverses it. */
        public static class CompareTimeStamp implements Comparator<agendaObj> {
            private final boolean descending;
            public CompareTimeStamp(boolean descending) { this.descending = descending; }
            @Override
            public int compare(agendaObj a, agendaObj b) {
                // The key is the raw start time string: numeric when it parses, otherwise
                // case-insensitive text.
                int result = compareNumbers(a.agendaStartTime, b.agendaStartTime);
                return descending ? -result : result;
            }
        }
    }

    public static class attachmentObj {
        /**
         * All four arguments are stored in order, with no parsing of the type or URL.
         */
        public String id, attachmentName, attachmentType, attachmentURL;

        public attachmentObj(String id, String attachmentName, String attachmentType,
                String attachmentURL) {
            this.id = id;
            this.attachmentName = attachmentName;
            this.attachmentType = attachmentType;
            this.attachmentURL = attachmentURL;
        }
    }

    public static class attendeeObj {
        /**
         * No constructor, so every field starts null and is filled one by one through the setters
         * below. Nothing checks that all of them were set.
         */
        public String firstName, id, lastName, middleName, photoURL, username;

        public void setFirstName(String firstName) { this.firstName = firstName; }
        public void setId(String id) { this.id = id; }
        public void setLastName(String lastName) { this.lastName = lastName; }
        public void setMiddleName(String middleName) { this.middleName = middleName; }
        public void setPhotoURL(String photoURL) { this.photoURL = photoURL; }
        public void setUsername(String username) { this.username = username; }
    }

    public static class boothObj {
        public String boothId, boothDisplayName;
        /**
         * Positions are ints here, unlike cellObj, which keeps its positions as strings and parses
         * them only when sorting.
         */
        public int xPos, yPos;
        public String eventExhibitorId;

        public boothObj(String boothId, String boothDisplayName, int xPos, int yPos,
                String eventExhibitorId) {
            this.boothId = boothId;
            this.boothDisplayName = boothDisplayName;
            this.xPos = xPos;
            this.yPos = yPos;
            this.eventExhibitorId = eventExhibitorId;
        }
    }

    public static class businessMatchingRatingObj {
        public businessMatchingRatingObj(String column1, String column2, String column3,
                String column4, String column5) {
            // No screen reads a rating back yet, so the columns are not kept.
        }
    }

    public static class cellObj {
        /**
         * Positions are strings; cellId and cellType are accepted but not stored.
         */
        public String xPos, yPos;

        public cellObj(String cellId, String xPos, String yPos, String cellType) {
            this.xPos = xPos;
            this.yPos = yPos;
        }

        /** Sorts by x position, lowest first; descending reverses it. */
        public static class CompareXPos implements Comparator<cellObj> {
            private final boolean descending;
            public CompareXPos(boolean descending) { this.descending = descending; }
            @Override
            public int compare(cellObj a, cellObj b) {
                // Numeric comparison keeps "9" before "10". A position that is not a number sorts
                // after all numeric ones.
                int result = compareNumbers(a.xPos, b.xPos);
                return descending ? -result : result;
            }
        }

        /** Sorts by y position, lowest first; descending reverses it. */
        public static class CompareYPos implements Comparator<cellObj> {
            private final boolean descending;
            public CompareYPos(boolean descending) { this.descending = descending; }
            @Override
            public int compare(cellObj a, cellObj b) {
                int result = compareNumbers(a.yPos, b.yPos);
                return descending ? -result : result;
            }
        }
    }

    public static class certificateObj {
        /**
         * All five arguments are stored as passed.
         */
        public String certificateId, eventId, certificateName, certificateURL, certificatePath;

        public certificateObj(String certificateId, String eventId, String certificateName,
                String certificateURL, String certificatePath) {
            this.certificateId = certificateId;
            this.eventId = eventId;
            this.certificateName = certificateName;
            this.certificateURL = certificateURL;
            this.certificatePath = certificatePath;
        }

        /** Sorts by certificate name, A to Z; descending reverses it. */
        public static class CompareName implements Comparator<certificateObj> {
            private final boolean descending;
            public CompareName(boolean descending) { this.descending = descending; }
            @Override
            public int compare(certificateObj a, certificateObj b) {
                // Sorts on the name only; two certificates with names equal ignoring case return
                // 0.
                int result = compareText(a.certificateName, b.certificateName);
                return descending ? -result : result;
            }
        }
    }

    public static class contactObj {
        /**
         * contactType, the second constructor argument, is not stored; every other argument maps
         * to the field of the same name.
         */
        public String contactId, contactDescription, contactPhoneNumber, contactMobileNumber,
                contactFax, contactEmail, contactAddress1, contactAddress2, contactCity,
                contactPostalCode;

        public contactObj(String contactId, String contactType, String contactDescription,
                String contactPhoneNumber, String contactMobileNumber, String contactFax,
                String contactEmail, String contactAddress1, String contactAddress2,
                String contactCity, String contactPostalCode) {
            this.contactId = contactId;
            this.contactDescription = contactDescription;
            this.contactPhoneNumber = contactPhoneNumber;
            this.contactMobileNumber = contactMobileNumber;
            this.contactFax = contactFax;
            this.contactEmail = contactEmail;
            this.contactAddress1 = contactAddress1;
            this.contactAddress2 = contactAddress2;
            this.contactCity = contactCity;
            this.contactPostalCode = contactPostalCode;
        }

        /** Sorts by contact id, lowest first; descending reverses it. */
        public static class CompareId implements Comparator<contactObj> {
            private final boolean descending;
            public CompareId(boolean descending) { this.descending = descending; }
            @Override
            public int compare(contactObj a, contactObj b) {
                // The id is compared as a number when it parses, so contact "2" precedes contact
                // "11".
                int result = compareNumbers(a.contactId, b.contactId);
                return descending ? -result : result;
            }
        }
    }

    public static class drawerObj {
        /**
         * Only a plain holder: each constructor argument is copied into the field of the same
         * name, with no checks.
         */
        public String drawerTitle;
        public int drawerIcon;
        public boolean isReplaceImage;
        public String URL;
        public boolean isNewMessage;

        public drawerObj(String drawerTitle, int drawerIcon, boolean isReplaceImage, String URL,
                boolean isNewMessage) {
            this.drawerTitle = drawerTitle;
            this.drawerIcon = drawerIcon;
            this.isReplaceImage = isReplaceImage;
            this.URL = URL;
            this.isNewMessage = isNewMessage;
        }
    }

    public static class eventAdvertisementObj {
        /**
         * adId and eventId are not stored. The exhibitor id field is spelled exibitorId, matching
         * the parameter.
         */
        public String adImageURL, adWebsite, order, linkTo, exibitorId;

        public eventAdvertisementObj(String adId, String adImageURL, String adWebsite,
                String eventId, String order, String linkTo, String exibitorId) {
            this.adImageURL = adImageURL;
            this.adWebsite = adWebsite;
            this.order = order;
            this.linkTo = linkTo;
            this.exibitorId = exibitorId;
        }

        /** Sorts by order, lowest first; descending reverses it. */
        public static class CompareOrder implements Comparator<eventAdvertisementObj> {
            private final boolean descending;
            public CompareOrder(boolean descending) { this.descending = descending; }
            @Override
            public int compare(eventAdvertisementObj a, eventAdvertisementObj b) {
                // Ads whose order is missing or non-numeric fall after all numbered ads.
                int result = compareNumbers(a.order, b.order);
                return descending ? -result : result;
            }
        }
    }

    public static class eventInfoObj {
        /**
         * Stores all four arguments; order is kept as text and parsed only when CompareOrder runs.
         */
        public String informationId, informationHeader, informationContent, order;

        public eventInfoObj(String informationId, String informationHeader,
                String informationContent, String order) {
            this.informationId = informationId;
            this.informationHeader = informationHeader;
            this.informationContent = informationContent;
            this.order = order;
        }

        /** Sorts by order, lowest first; descending reverses it. */
        public static class CompareOrder implements Comparator<eventInfoObj> {
            private final boolean descending;
            public CompareOrder(boolean descending) { this.descending = descending; }
            @Override
            public int compare(eventInfoObj a, eventInfoObj b) {
                // Same rule as the other order comparators: numbers first by value, then nulls,
                // then any other text alphabetically.
                int result = compareNumbers(a.order, b.order);
                return descending ? -result : result;
            }
        }
    }

    /**
     * Built from an event row: title, times, id, icon, venue, banner, the attendee's code, names,
     * home page, web site and id, the venue's map position and place name, theme colour and
     * background image.
     */
    public static class eventObj {
        /**
         * Latitude and longitude are kept as strings, not parsed, so a reader must convert them
         * before using them as coordinates.
         */
        public String eventTitle, eventStartTime, eventEndTime, eventId, eventIconUrl, eventVenue,
                eventBanner, eventAttendeeCode, eventAttendeeFirstName, eventAttendeeMiddleName,
                eventAttendeeLastName, eventHomePage, eventWebSite, eventAttendeeId, eventLatitude,
                eventLongitude, eventPlaceName, eventThemeColor, eventBackgroundImage;

        public eventObj(String eventTitle, String eventStartTime, String eventEndTime,
                String eventId, String eventIconUrl, String eventVenue, String eventBanner,
                String eventAttendeeCode, String eventAttendeeFirstName,
                String eventAttendeeMiddleName, String eventAttendeeLastName, String eventHomePage,
                String eventWebSite, String eventAttendeeId, String eventLatitude,
                String eventLongitude, String eventPlaceName, String eventThemeColor,
                String eventBackgroundImage) {
            this.eventTitle = eventTitle;
            this.eventStartTime = eventStartTime;
            this.eventEndTime = eventEndTime;
            this.eventId = eventId;
            this.eventIconUrl = eventIconUrl;
            this.eventVenue = eventVenue;
            this.eventBanner = eventBanner;
            this.eventAttendeeCode = eventAttendeeCode;
            this.eventAttendeeFirstName = eventAttendeeFirstName;
            this.eventAttendeeMiddleName = eventAttendeeMiddleName;
            this.eventAttendeeLastName = eventAttendeeLastName;
            this.eventHomePage = eventHomePage;
            this.eventWebSite = eventWebSite;
            this.eventAttendeeId = eventAttendeeId;
            this.eventLatitude = eventLatitude;
            this.eventLongitude = eventLongitude;
            this.eventPlaceName = eventPlaceName;
            this.eventThemeColor = eventThemeColor;
            this.eventBackgroundImage = eventBackgroundImage;
        }

        /** Sorts by event start time, earliest first when ascending, the reverse otherwise. */
        public static class CompareTimeStamp implements Comparator<eventObj> {
            private final boolean ascending;
            public CompareTimeStamp(boolean ascending) { this.ascending = ascending; }
            @Override
            public int compare(eventObj a, eventObj b) {
                // Here true means earliest first, the reverse of agendaObj and sessionObj, whose
                // flag means descending.
                int result = compareNumbers(a.eventStartTime, b.eventStartTime);
                return ascending ? result : -result;
            }
        }
    }

    /**
     * The last three values are the sponsor's order, its type title (the theme the screen filters
     * on, kept as sponsorTitle) and the type's order.
     */
    public static class eventSponsorObj {
        /**
         * Only eight fields survive from sixteen constructor arguments; ids, codes, addresses,
         * image, contact numbers and email are dropped.
         */
        public String id, name, description, country, logo, order, sponsorTitle, typeOrder;

        public eventSponsorObj(String id, String sponsorTypeId, String code, String name,
                String description, String address1, String address2, String country, String image,
                String phone, String fax, String email, String logo, String sponsorOrder,
                String sponsorType, String typeOrder) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.country = country;
            this.logo = logo;
            order = sponsorOrder;
            sponsorTitle = sponsorType;
            this.typeOrder = typeOrder;
        }

        /** Sorts by order, lowest first; descending reverses it. */
        public static class CompareOrder implements Comparator<eventSponsorObj> {
            private final boolean descending;
            public CompareOrder(boolean descending) { this.descending = descending; }
            @Override
            public int compare(eventSponsorObj a, eventSponsorObj b) {
                // Compares the sponsor's own order only. Sponsors of different types with the same
                // order compare equal.
                int result = compareNumbers(a.order, b.order);
                return descending ? -result : result;
            }
        }

        /** Sorts by type order, lowest first; descending reverses it. */
        public static class CompareTypeOrder implements Comparator<eventSponsorObj> {
            private final boolean descending;
            public CompareTypeOrder(boolean descending) { this.descending = descending; }
            @Override
            public int compare(eventSponsorObj a, eventSponsorObj b) {
                // Groups sponsors by their type's order. To keep sponsors ordered within a type,
                // sort by CompareOrder first and then by CompareTypeOrder with a stable sort such
                // as Collections.sort, so ties in type order keep the earlier order.
                int result = compareNumbers(a.typeOrder, b.typeOrder);
                return descending ? -result : result;
            }
        }
    }

    public static class exhibitorCustomFieldObj {
        /**
         * The names differ from the constructor: fieldName goes to theme, fieldContent to fields
         * and ordering to order.
         */
        public String theme, fields, order;

        public exhibitorCustomFieldObj(String fieldName, String fieldContent, String ordering) {
            theme = fieldName;
            fields = fieldContent;
            order = ordering;
        }

        /** Sorts by order, lowest first; descending reverses it. */
        public static class CompareOrder implements Comparator<exhibitorCustomFieldObj> {
            private final boolean descending;
            public CompareOrder(boolean descending) { this.descending = descending; }
            @Override
            public int compare(exhibitorCustomFieldObj a, exhibitorCustomFieldObj b) {
                // Numeric order when both values parse, so field "3" comes before field "12".
                int result = compareNumbers(a.order, b.order);
                return descending ? -result : result;
            }
        }
    }

    /**
     * Built from an exhibitor row: name, description, id, logo, appointment time, type, type id
     * and type order.
     */
    public static class exhibitorObj {
        /**
         * typeId and the last constructor argument are not stored; type and typeOrder are.
         */
        public String exhibitorName, exhibitorDescription, exhibitorId, exhibitorLogo,
                exhibitorAppointmentTime, type, typeOrder;
        /**
         * These map fields, customFields and mainContactPerson start null and are set only through
         * the setters below, so a reader must check for null when a setter was never called.
         */
        public HashMap<String, String> categories;
        public String customFields;
        public HashMap<String, String> customFieldsMap;
        public HashMap<String, ArrayList<String>> industrySubInsustryMap;
        public String mainContactPerson;

        public exhibitorObj(String exhibitorName, String exhibitorDescription, String exhibitorId,
                String exhibitorLogo, String exhibitorAppointmentTime, String type, String typeId,
                String typeOrder, String unused) {
            this.exhibitorName = exhibitorName;
            this.exhibitorDescription = exhibitorDescription;
            this.exhibitorId = exhibitorId;
            this.exhibitorLogo = exhibitorLogo;
            this.exhibitorAppointmentTime = exhibitorAppointmentTime;
            this.type = type;
            this.typeOrder = typeOrder;
        }

        /**
         * Keeps the caller's map by reference, with no copy, so later changes to that HashMap show
         * through categories. The other map setters behave the same way.
         */
        public void setCategory(HashMap<String, String> category) { categories = category; }
        public void setCustomFields(String customFields) { this.customFields = customFields; }
        public void setCustomFieldsMap(HashMap<String, String> customFieldsMap) { this.customFieldsMap = customFieldsMap; }
        public void setIndustrySubInsustryMap(HashMap<String, ArrayList<String>> industrySubInsustryMap) {
            this.industrySubInsustryMap = industrySubInsustryMap;
        }
        public void setMainContactPerson(String mainContactPerson) { this.mainContactPerson = mainContactPerson; }

        /** Sorts by exhibitor name, A to Z; descending reverses it. */
        public static class CompareExhibitorName implements Comparator<exhibitorObj> {
            private final boolean descending;
            public CompareExhibitorName(boolean descending) { this.descending = descending; }
            @Override
            public int compare(exhibitorObj a, exhibitorObj b) {
                // Exhibitors with no name sort first in ascending order.
                int result = compareText(a.exhibitorName, b.exhibitorName);
                return descending ? -result : result;
            }
        }

        /** Sorts by type order, lowest first; descending reverses it. */
        public static class CompareTypeOrder implements Comparator<exhibitorObj> {
            private final boolean descending;
            public CompareTypeOrder(boolean descending) { this.descending = descending; }
            @Override
            public int compare(exhibitorObj a, exhibitorObj b) {
                // Type order compares numerically, so all exhibitors of type order "1" come before
                // those of "2", and ties return 0.
                int result = compareNumbers(a.typeOrder, b.typeOrder);
                return descending ? -result : result;
            }
        }
    }

    public static class feedCommentObj {
        /**
         * No constructor: every field starts null and is set directly by whoever builds the
         * comment.
         */
        public String comment, firstName, lastName, middleName, timestamp;
    }

    public static class feedFavObj {
        public String firstName, lastName, middleName;
    }

    public static class feedMediaObj {
        public String mediaId;
    }

    public static class feedObj {
        /**
         * No constructor: the strings and the three lists start null and isFav starts false. A
         * reader must check each list for null before iterating.
         */
        public String favId, feeds, firstName, id, isShown, lastName, middleName, timestamp;
        public boolean isFav;
        public ArrayList<feedCommentObj> commentObjs;
        public ArrayList<feedFavObj> favObjs;
        public ArrayList<feedMediaObj> feedMediaObjs;
    }

    public static class firebaseGroupClass {
        public String group_title;
    }

    public static class firebaseMessageClass {
        public String create_by, message_body;
        /**
         * A primitive long, so an unset timestamp reads as 0 rather than null.
         */
        public long timestamp;
    }

    public static class firebaseUserClass {
        public String user_id, full_name, photo_URL, username;

        /**
         * The setter name and the field differ: setFullName writes full_name and setId writes
         * user_id, so code reading the field directly must use the underscore names.
         */
        public void setFullName(String fullName) { full_name = fullName; }
        public void setId(String id) { user_id = id; }
        public void setPhotoURL(String photoURL) { photo_URL = photoURL; }
        public void setUsername(String username) { this.username = username; }
    }

    public static class firebaseUserListeningGroupClass {
        public String group_id;
        /**
         * Both timestamps are primitive longs that start at 0 until assigned.
         */
        public long last_edit_timestamp, last_seen_timestamp;
    }

    public static class fullItineraryObj {
        /**
         * agendaTitle, isAddedToMyItinerary, isPurchased and venue are accepted but not stored.
         */
        public String itemId, itemType, itemTypeId, itemTitle, itemStartTime, itemEndTime;

        public fullItineraryObj(String itemId, String itemType, String itemTypeId, String itemTitle,
                String agendaTitle, String itemStartTime, String itemEndTime,
                boolean isAddedToMyItinerary, String isPurchased, String venue) {
            this.itemId = itemId;
            this.itemType = itemType;
            this.itemTypeId = itemTypeId;
            this.itemTitle = itemTitle;
            this.itemStartTime = itemStartTime;
            this.itemEndTime = itemEndTime;
        }

        /** Sorts by item start time, earliest first when ascending, the reverse otherwise. */
        public static class CompareFullItineraryTime implements Comparator<fullItineraryObj> {
            private final boolean ascending;
            public CompareFullItineraryTime(boolean ascending) { this.ascending = ascending; }
            @Override
            public int compare(fullItineraryObj a, fullItineraryObj b) {
                // Here true means earliest first; false reverses the order.
                int result = compareNumbers(a.itemStartTime, b.itemStartTime);
                return ascending ? result : -result;
            }
        }
    }

    public static class fullScreenAdObj implements Serializable {
        /**
         * Serializable with String fields only; duration is accepted but not stored.
         */
        public String adType, adLink, adHyperLink, order;

        public fullScreenAdObj(String adType, String adLink, String duration, String adHyperLink,
                String order) {
            this.adType = adType;
            this.adLink = adLink;
            this.adHyperLink = adHyperLink;
            this.order = order;
        }

        /** Sorts by order, lowest first when ascending, the reverse otherwise. */
        public static class CompareOrder implements Comparator<fullScreenAdObj> {
            private final boolean ascending;
            public CompareOrder(boolean ascending) { this.ascending = ascending; }
            @Override
            public int compare(fullScreenAdObj a, fullScreenAdObj b) {
                // Ads with numeric orders come first by value, then any with a missing or
                // non-numeric order.
                int result = compareNumbers(a.order, b.order);
                return ascending ? result : -result;
            }
        }
    }

    public static class instagramObj {
        /**
         * id and createdTime are not stored, so these posts cannot be re-sorted by time after
         * construction.
         */
        public String imageURL, caption, link;

        public instagramObj(String id, String imageURL, String createdTime, String caption,
                String link) {
            this.imageURL = imageURL;
            this.caption = caption;
            this.link = link;
        }
    }

    public static class matchMakingAppointmentObj {
        /**
         * Only the dates, times, direction and status are kept; the ids, attendee name, time slot
         * id and remark are dropped.
         */
        public String startDate, startTime, endTime, direction, status;

        public matchMakingAppointmentObj(String appointmentId, String attendeeId,
                String attendeeFullName, String timeSlotId, String startDate, String startTime,
                String endTime, String direction, String status, String remark) {
            this.startDate = startDate;
            this.startTime = startTime;
            this.endTime = endTime;
            this.direction = direction;
            this.status = status;
        }
    }

    public static class matchMakingAttendeeObj {
        /**
         * title is filled from the position argument and photoURL from photo; email, phone numbers
         * and receiveRequest are not stored.
         */
        public String id, salutation, firstName, middleName, lastName, companyName, title, photoURL,
                regType;

        public matchMakingAttendeeObj(String id, String email, String salutation, String firstName,
                String middleName, String lastName, String companyName, String position,
                String workNumber, String mobileNumber, String receiveRequest, String photo,
                String regType) {
            this.id = id;
            this.salutation = salutation;
            this.firstName = firstName;
            this.middleName = middleName;
            this.lastName = lastName;
            this.companyName = companyName;
            title = position;
            photoURL = photo;
            this.regType = regType;
        }

        /** Sorts by first name then last name, A to Z when ascending, the reverse otherwise. */
        public static class CompareName implements Comparator<matchMakingAttendeeObj> {
            private final boolean ascending;
            public CompareName(boolean ascending) { this.ascending = ascending; }
            @Override
            public int compare(matchMakingAttendeeObj a, matchMakingAttendeeObj b) {
                // First name decides the order; last name is compared only when the first names
                // are equal ignoring case. For example ("Ann", "Lee") against ("ann", "Kim") ties
                // on the first name, so "Kim" comes first.
                int result = compareText(a.firstName, b.firstName);
                if (result == 0) result = compareText(a.lastName, b.lastName);
                // Negation reverses the combined result, so descending order also reverses the
                // last-name tie break.
                return ascending ? result : -result;
            }
        }
    }

    public static class matchMakingCommonTimeSlot {
        /**
         * eventId, description and status are not stored; the slot keeps only its id, date and
         * times.
         */
        public String timeSlotId, date, startTime, endTime;

        public matchMakingCommonTimeSlot(String timeSlotId, String eventId, String date,
                String startTime, String endTime, String description, String status) {
            this.timeSlotId = timeSlotId;
            this.date = date;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    /**
     * The id, type and type id are the columns MyItineraryFragment stores with
     * insertMyItineraryRow.
     */
    public static class myItineraryObj {
        /**
         * All six arguments are stored in the order passed, with no parsing.
         */
        public String myItineraryId, myItineraryType, myItineraryTypeId, myItineraryString,
                myItineraryStartTime, myItineraryEndTime;

        public myItineraryObj(String myItineraryId, String myItineraryType,
                String myItineraryTypeId, String myItineraryString, String myItineraryStartTime,
                String myItineraryEndTime) {
            this.myItineraryId = myItineraryId;
            this.myItineraryType = myItineraryType;
            this.myItineraryTypeId = myItineraryTypeId;
            this.myItineraryString = myItineraryString;
            this.myItineraryStartTime = myItineraryStartTime;
            this.myItineraryEndTime = myItineraryEndTime;
        }

        /**
         * Sorts by my itinerary start time, earliest first when ascending, the reverse otherwise.
         */
        public static class CompareMyItineraryTime implements Comparator<myItineraryObj> {
            private final boolean ascending;
            public CompareMyItineraryTime(boolean ascending) { this.ascending = ascending; }
            @Override
            public int compare(myItineraryObj a, myItineraryObj b) {
                // Only the start time is compared; entries starting at the same time keep their
                // input order under a stable sort.
                int result = compareNumbers(a.myItineraryStartTime, b.myItineraryStartTime);
                return ascending ? result : -result;
            }
        }
    }

    public static class myItineraryObj2 implements Serializable {
        /**
         * No constructor: every field starts null and hasNewMessage false until the setters run.
         * The class is Serializable and holds only Strings and a boolean, so it serializes
         * directly.
         */
        public String date, endTime, makingStatus, rating, receiverId, receiverName, remark,
                requesterBoothNumber, requesterCompany, requesterFirstName, requesterId,
                requesterLastName, requesterName, requesterPhoto, requesterPosition, startTime,
                text, type, typeId, typeTitle, makingType, typeCode, venue;
        public boolean hasNewMessage;

        public void setDate(String date) { this.date = date; }
        public void setEndTime(String endTime) { this.endTime = endTime; }
        public void setHasNewMessage(boolean hasNewMessage) { this.hasNewMessage = hasNewMessage; }
        public void setMakingStatus(String makingStatus) { this.makingStatus = makingStatus; }
        public void setMakingType(String makingType) { this.makingType = makingType; }
        public void setRating(String rating) { this.rating = rating; }
        public void setReceiverId(String receiverId) { this.receiverId = receiverId; }
        public void setReceiverName(String receiverName) { this.receiverName = receiverName; }
        public void setRemark(String remark) { this.remark = remark; }
        public void setRequesterBoothNumber(String requesterBoothNumber) { this.requesterBoothNumber = requesterBoothNumber; }
        public void setRequesterCompany(String requesterCompany) { this.requesterCompany = requesterCompany; }
        public void setRequesterFirstName(String requesterFirstName) { this.requesterFirstName = requesterFirstName; }
        public void setRequesterId(String requesterId) { this.requesterId = requesterId; }
        public void setRequesterName(String requesterName) { this.requesterName = requesterName; }
        public void setRequesterPhoto(String requesterPhoto) { this.requesterPhoto = requesterPhoto; }
        public void setRequesterPosition(String requesterPosition) { this.requesterPosition = requesterPosition; }
        /**
         * The setter is named setReuqesterLastName as it stands and writes requesterLastName;
         * callers must use that exact method name.
         */
        public void setReuqesterLastName(String requesterLastName) { this.requesterLastName = requesterLastName; }
        public void setStartTime(String startTime) { this.startTime = startTime; }
        public void setText(String text) { this.text = text; }
        public void setType(String type) { this.type = type; }
        public void setTypeCode(String typeCode) { this.typeCode = typeCode; }
        public void setTypeId(String typeId) { this.typeId = typeId; }
        public void setTypeTitle(String typeTitle) { this.typeTitle = typeTitle; }
        public void setVenue(String venue) { this.venue = venue; }

        /** Sorts by date then start time, earliest first when ascending, the reverse otherwise. */
        public static class CompareDate implements Comparator<myItineraryObj2> {
            private final boolean ascending;
            public CompareDate(boolean ascending) { this.ascending = ascending; }
            @Override
            public int compare(myItineraryObj2 a, myItineraryObj2 b) {
                // Date is compared first; start time is used only when the two dates compare
                // equal. For two entries with the same date, start times "900" and "1030" give 900
                // before 1030 when both parse as numbers.
                int result = compareNumbers(a.date, b.date);
                // When both dates are missing or non-numeric and equal ignoring case, the start
                // times alone decide the order.
                if (result == 0) result = compareNumbers(a.startTime, b.startTime);
                return ascending ? result : -result;
            }
        }

        /** Sorts by start time, earliest first when ascending, the reverse otherwise. */
        public static class CompareStartTime implements Comparator<myItineraryObj2> {
            private final boolean ascending;
            public CompareStartTime(boolean ascending) { this.ascending = ascending; }
            @Override
            public int compare(myItineraryObj2 a, myItineraryObj2 b) {
                // Ignores the date, so entries from different days that share a start time compare
                // equal.
                int result = compareNumbers(a.startTime, b.startTime);
                return ascending ? result : -result;
            }
        }
    }

    public static class pollingObj {
        /**
         * No constructor: all five fields start null and are filled through the setters, with
         * isVisible and order kept as text.
         */
        public String id, status, title, isVisible, order;

        public void setId(String id) { this.id = id; }
        public void setIsVisible(String isVisible) { this.isVisible = isVisible; }
        public void setOrder(String order) { this.order = order; }
        public void setStatus(String status) { this.status = status; }
        public void setTitle(String title) { this.title = title; }

        /** Sorts by order, lowest first when ascending, the reverse otherwise. */
        public static class ComparePollingOrder implements Comparator<pollingObj> {
            private final boolean ascending;
            public ComparePollingOrder(boolean ascending) { this.ascending = ascending; }
            @Override
            public int compare(pollingObj a, pollingObj b) {
                // Polls with numeric orders come first by value, then a null order, then
                // non-numeric text.
                int result = compareNumbers(a.order, b.order);
                return ascending ? result : -result;
            }
        }
    }

    public static class pushNotificationObj {
        /**
         * All five arguments are stored as passed; timestamp is kept as text.
         */
        public String notificationId, title, content, status, timestamp;

        public pushNotificationObj(String notificationId, String title, String content,
                String status, String timestamp) {
            this.notificationId = notificationId;
            this.title = title;
            this.content = content;
            this.status = status;
            this.timestamp = timestamp;
        }

        /** Sorts by timestamp, newest first when newestFirst, the reverse otherwise. */
        public static class CompareTimeStamp implements Comparator<pushNotificationObj> {
            private final boolean newestFirst;
            public CompareTimeStamp(boolean newestFirst) { this.newestFirst = newestFirst; }
            @Override
            public int compare(pushNotificationObj a, pushNotificationObj b) {
                int result = compareNumbers(a.timestamp, b.timestamp);
                // True negates the result, so larger values come first. For timestamps "200" and
                // "100", compareNumbers returns 1 and the negation gives -1, so "200" is listed
                // first.
                return newestFirst ? -result : result;
            }
        }
    }

    public static class questionObj {
        /**
         * questioner and status are not stored. numberOfVoter and isVotedByAttendee stay as
         * strings and are not parsed.
         */
        public String questionId, question, postTimestamp, numberOfVoter, isVotedByAttendee,
                questionerSalutation, questionerFirstName, questionerMiddleName, questionerLastName,
                askAsAnonymous;

        public questionObj(String questionId, String questioner, String question, String status,
                String postTimestamp, String numberOfVoter, String isVotedByAttendee,
                String questionerSalutation, String questionerFirstName,
                String questionerMiddleName, String questionerLastName, String askAsAnonymous) {
            this.questionId = questionId;
            this.question = question;
            this.postTimestamp = postTimestamp;
            this.numberOfVoter = numberOfVoter;
            this.isVotedByAttendee = isVotedByAttendee;
            this.questionerSalutation = questionerSalutation;
            this.questionerFirstName = questionerFirstName;
            this.questionerMiddleName = questionerMiddleName;
            this.questionerLastName = questionerLastName;
            this.askAsAnonymous = askAsAnonymous;
        }

        /** Sorts by post timestamp, newest first when newestFirst, the reverse otherwise. */
        public static class CompareTime implements Comparator<questionObj> {
            private final boolean newestFirst;
            public CompareTime(boolean newestFirst) { this.newestFirst = newestFirst; }
            @Override
            public int compare(questionObj a, questionObj b) {
                // With newestFirst true the larger post timestamp leads, as in
                // pushNotificationObj.
                int result = compareNumbers(a.postTimestamp, b.postTimestamp);
                return newestFirst ? -result : result;
            }
        }
    }

    /**
     * Built from a session row: title, id, start, end, venue, description, colour code, Q&A flag,
     * type, type id, then the agenda id.
     */
    public static class sessionObj {
        /**
         * isFavourite and sessionCalendar are not set by the constructor and stay null until their
         * setters run.
         */
        public String sessionTitle, sessionId, sessionStartTime, sessionEndTime, sessionVenue,
                colorCode, isFavourite, sessionCalendar;

        /**
         * description, enableQa, type, typeId and agendaId are accepted but not stored.
         */
        public sessionObj(String sessionTitle, String sessionId, String sessionStartTime,
                String sessionEndTime, String sessionVenue, String description, String colorCode,
                String enableQa, String type, String typeId, String agendaId) {
            this.sessionTitle = sessionTitle;
            this.sessionId = sessionId;
            this.sessionStartTime = sessionStartTime;
            this.sessionEndTime = sessionEndTime;
            this.sessionVenue = sessionVenue;
            this.colorCode = colorCode;
        }

        public void setSessionCalendar(String sessionCalendar) { this.sessionCalendar = sessionCalendar; }
        /**
         * The setter name differs from the field: setSessionFav writes isFavourite, which stays a
         * string.
         */
        public void setSessionFav(String sessionFav) { isFavourite = sessionFav; }

        /** Sorts by session start time, earliest first; descending reverses it. */
        public static class CompareTimeStamp implements Comparator<sessionObj> {
            private final boolean descending;
            public CompareTimeStamp(boolean descending) { this.descending = descending; }
            @Override
            public int compare(sessionObj a, sessionObj b) {
                // Here true means latest first, the opposite of the flag on
                // eventObj.CompareTimeStamp.
                int result = compareNumbers(a.sessionStartTime, b.sessionStartTime);
                return descending ? -result : result;
            }
        }
    }

    public static class speakerAgendaSessionObj {
        /**
         * No constructor: all six fields start null and are assigned directly by whoever builds
         * the object.
         */
        public String endTime, id, startTime, title, type, venue;
    }

    public static class speakerFileObj {
        public String speakerFileId, speakerFileName, speakerFilePath, speakerFileType;

        /**
         * speakerId is a boxed Long here and is not stored, so no unboxing happens and null is
         * accepted.
         */
        public speakerFileObj(String speakerFileId, Long speakerId, String speakerFileName,
                String speakerFilePath, String speakerFileType) {
            this.speakerFileId = speakerFileId;
            this.speakerFileName = speakerFileName;
            this.speakerFilePath = speakerFilePath;
            this.speakerFileType = speakerFileType;
        }
    }

    /**
     * Built from a speaker row: first, middle and last name, the full name, company, position,
     * id and photo.
     */
    public static class speakerObj {
        public String speakerFirstName, speakerName, speakerCompany, speakerPosition;
        /**
         * A primitive long, unlike the string ids elsewhere in this class; its default is 0 when
         * never set.
         */
        public long speakerId;
        public String speakerPhoto;

        /**
         * middleName and lastName are accepted but not stored. A caller passing a null Long for
         * speakerId gets a NullPointerException on unboxing into this long parameter.
         */
        public speakerObj(String speakerFirstName, String middleName, String lastName,
                String speakerName, String speakerCompany, String speakerPosition, long speakerId,
                String speakerPhoto) {
            this.speakerFirstName = speakerFirstName;
            this.speakerName = speakerName;
            this.speakerCompany = speakerCompany;
            this.speakerPosition = speakerPosition;
            this.speakerId = speakerId;
            this.speakerPhoto = speakerPhoto;
        }

        /** Sorts by speaker first name, A to Z; descending reverses it. */
        public static class CompareFirstName implements Comparator<speakerObj> {
            private final boolean descending;
            public CompareFirstName(boolean descending) { this.descending = descending; }
            @Override
            public int compare(speakerObj a, speakerObj b) {
                // Sorts on first name only; speakers with the same first name ignoring case
                // compare equal.
                int result = compareText(a.speakerFirstName, b.speakerFirstName);
                return descending ? -result : result;
            }
        }
    }

    public static class surveyQuestionObj {
        public String questionId, questionType;
        /**
         * The field is spelled quetionOption; it holds the JSONObject passed in, by reference.
         */
        public JSONObject quetionOption;

        public surveyQuestionObj(String questionId, String questionTitle, String placeHolder,
                String questionType, JSONObject questionOption) {
            this.questionId = questionId;
            this.questionType = questionType;
            // No copy is made, so later changes to the caller's JSONObject are visible here.
            // questionTitle and placeHolder are not stored.
            quetionOption = questionOption;
        }
    }

    public static class twitterFeedObj {
        /**
         * createdAt, twitterCreator and profileImageURL are accepted but not stored; the screen
         * name is the seventh, last argument.
         */
        public String twitterId, twitterText, twitterCreatorScreenName, twitterImageURL;

        public twitterFeedObj(String twitterId, String twitterText, String createdAt,
                String twitterCreator, String twitterImageURL, String profileImageURL,
                String twitterCreatorScreenName) {
            this.twitterId = twitterId;
            this.twitterText = twitterText;
            this.twitterCreatorScreenName = twitterCreatorScreenName;
            this.twitterImageURL = twitterImageURL;
        }
    }

    public static class youtubeFeedObj {
        /**
         * publishedAt is accepted but not stored, so these items cannot be sorted by time after
         * construction.
         */
        public String youtubeVideoId, youtubeTitle, youtubeDescription, youtubeCover;

        public youtubeFeedObj(String youtubeVideoId, String youtubeTitle, String youtubeDescription,
                String publishedAt, String youtubeCover) {
            this.youtubeVideoId = youtubeVideoId;
            this.youtubeTitle = youtubeTitle;
            this.youtubeDescription = youtubeDescription;
            this.youtubeCover = youtubeCover;
        }
    }
}
