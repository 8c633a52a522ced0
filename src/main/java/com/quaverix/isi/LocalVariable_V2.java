/*
 * Holds process-wide static slots for raw reply text and a selected tab index, plus plain row
 * classes that each carry one record as public fields, almost all of them Strings. Most rows are
 * built with the implicit no-arg constructor and then filled through setters or by assigning the
 * public fields directly; eventObj is the exception and is built only through its constructor.
 * Lists of rows can then be sorted with the nested Comparator classes. Every comparator hands its
 * key to LocalVariable.compareText or LocalVariable.compareNumbers and negates the result when its
 * direction flag is set. Several rows nest lists of other rows, such as booths holding exhibitors
 * and sub-booths, or agenda items holding children, so the data can form trees.
 */
package com.quaverix.isi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Data shared by the v2 screens: the JSON replies the storage_v2 adapters and StorageService_v2
 * hand to a screen, the selected business matching tab, and one class per kind of row the screens
 * list, filled through its setters. Comparators use the helpers of LocalVariable.
 */
public class LocalVariable_V2 {

    /**
     * Static, so every reader in the process shares one value, and a later assignment replaces the
     * earlier one with nothing to guard concurrent access. Each of these result slots stays null
     * until it is first assigned, so a reader that runs before the write gets null, not empty
     * text.
     */
    public static String abstractListResult;
    public static String abstractTopicListResult;
    public static String agendaResult;
    public static String boothResult;
    public static String eventListResult;
    public static String exhibitorDetailResult;
    /**
     * The filter reply and the listing reply are kept in separate slots, so storing one leaves the
     * other's text as it was.
     */
    public static String exhibitorListingFilterResult;
    public static String exhibitorListingResult;
    public static String floorPlanListResult;
    /**
     * As an int field it starts at 0, so index 0 is in effect before anything assigns it. No range
     * check is made here, so any code that reads it must cope with whatever value was last
     * written.
     */
    public static int selectedFragment;

    /**
     * One author of an abstract, with that author's own form answers. The class and its list
     * element type are both Serializable, so an author and its list can go through Java
     * serialization. No serialVersionUID is declared, so the JVM derives one from the class shape,
     * and adding or removing a field stops older serialized copies from reading back.
     */
    public static class abstractAuthorObj implements Serializable {
        public String authorName, authorEmail, authorTypeName;
        /**
         * Null until setAbstractFormObjs runs, so readers must test for null before iterating, not
         * just for an empty list.
         */
        public ArrayList<abstractFormObj> abstractFormObjs;

        /**
         * Stores the caller's list reference, not a copy, so later changes to that list show
         * through this author.
         */
        public void setAbstractFormObjs(ArrayList<abstractFormObj> abstractFormObjs) { this.abstractFormObjs = abstractFormObjs; }
        public void setAuthorEmail(String authorEmail) { this.authorEmail = authorEmail; }
        public void setAuthorName(String authorName) { this.authorName = authorName; }
        public void setAuthorTypeName(String authorTypeName) { this.authorTypeName = authorTypeName; }
    }

    /**
     * One field-and-answer pair from a submitted form. fieldTypeId is kept as text, so any test on
     * the field type compares strings, not numbers.
     */
    public static class abstractFormObj implements Serializable {
        public String fieldTypeId, name, value;

        public void setFieldTypeId(String fieldTypeId) { this.fieldTypeId = fieldTypeId; }
        public void setName(String name) { this.name = name; }
        public void setValue(String value) { this.value = value; }
    }

    /**
     * One abstract with its session timing, topic and submitter, plus nested author and
     * form-answer lists. All three types in this tree are Serializable, so an abstract can be
     * serialized whole with its authors and answers.
     */
    public static class abstractObj implements Serializable {
        /**
         * Every scalar is a String, including id and the session times, so numeric ordering comes
         * only from the comparators below, which pass these fields to
         * LocalVariable.compareNumbers.
         */
        public String abstractDescription, abstractTitle, id, sessionStartTime, topicName, venue,
                formId, isDeleted, sessionEndTime, submitterEmail, submitterName,
                titleWithoutSymbol, topicId;
        public ArrayList<abstractAuthorObj> abstractAuthorObjs;
        public ArrayList<abstractFormObj> abstractFormObjs;

        /**
         * Keeps the given list by reference, as every list setter in this class does, so the
         * abstract and the caller share one list.
         */
        public void setAbstractAuthorObjs(ArrayList<abstractAuthorObj> abstractAuthorObjs) {
            this.abstractAuthorObjs = abstractAuthorObjs;
        }
        public void setAbstractFormObjs(ArrayList<abstractFormObj> abstractFormObjs) { this.abstractFormObjs = abstractFormObjs; }
        public void setAbstractTitle(String abstractTitle) { this.abstractTitle = abstractTitle; }
        public void setFormId(String formId) { this.formId = formId; }
        public void setId(String id) { this.id = id; }
        public void setIsDeleted(String isDeleted) { this.isDeleted = isDeleted; }
        public void setSessionEndTime(String sessionEndTime) { this.sessionEndTime = sessionEndTime; }
        public void setSessionStartTime(String sessionStartTime) { this.sessionStartTime = sessionStartTime; }
        public void setSubmitterEmail(String submitterEmail) { this.submitterEmail = submitterEmail; }
        public void setSubmitterName(String submitterName) { this.submitterName = submitterName; }
        /**
         * Nothing here derives this field from abstractTitle, so callers set both. CompareName
         * reads only abstractTitle and never this field.
         */
        public void setTitleWithoutSymbol(String titleWithoutSymbol) { this.titleWithoutSymbol = titleWithoutSymbol; }
        public void setTopicId(String topicId) { this.topicId = topicId; }
        public void setTopicName(String topicName) { this.topicName = topicName; }
        public void setVenue(String venue) { this.venue = venue; }

        /** Sorts by abstract title, A to Z; descending reverses it. */
        public static class CompareName implements Comparator<abstractObj> {
            /**
             * Set once in the constructor, so one comparator instance always sorts in one
             * direction; sorting the other way needs a second instance.
             */
            private final boolean descending;
            public CompareName(boolean descending) { this.descending = descending; }
            @Override
            public int compare(abstractObj a, abstractObj b) {
                // compareText decides the sign. A tie returns 0, and negating 0 still gives 0, so
                // a stable sort keeps tied abstracts in their input order in both directions.
                int result = LocalVariable.compareText(a.abstractTitle, b.abstractTitle);
                // Negating flips the order: if compareText ranks a before b with -1, descending
                // returns 1, so b sorts first.
                return descending ? -result : result;
            }
        }

        /** Sorts by id, lowest first; descending reverses it. */
        public static class CompareNumber implements Comparator<abstractObj> {
            private final boolean descending;
            public CompareNumber(boolean descending) { this.descending = descending; }
            @Override
            public int compare(abstractObj a, abstractObj b) {
                // The ids are Strings, so this line relies on compareNumbers. Swapping in
                // String.compareTo would rank "10" before "9" by character order.
                int result = LocalVariable.compareNumbers(a.id, b.id);
                return descending ? -result : result;
            }
        }

        /** Sorts by session start time, earliest first; descending reverses it. */
        public static class CompareSessionStartTime implements Comparator<abstractObj> {
            private final boolean descending;
            public CompareSessionStartTime(boolean descending) { this.descending = descending; }
            @Override
            public int compare(abstractObj a, abstractObj b) {
                // Session start times go through compareNumbers, not compareText, so their order
                // depends on how that helper reads the text, not on character order.
                int result = LocalVariable.compareNumbers(a.sessionStartTime, b.sessionStartTime);
                return descending ? -result : result;
            }
        }
    }

    /**
     * One topic for abstracts. abstractObj carries topicId and topicName as text, not a reference
     * to this class, so the two are matched only by value.
     */
    public static class abstractTopicObj implements Serializable {
        public String id, name, order, type;

        public void setId(String id) { this.id = id; }
        public void setName(String name) { this.name = name; }
        public void setOrder(String order) { this.order = order; }
        public void setType(String type) { this.type = type; }

        /** Sorts by order, lowest first; descending reverses it. */
        public static class CompareOrder implements Comparator<abstractTopicObj> {
            private final boolean descending;
            public CompareOrder(boolean descending) { this.descending = descending; }
            @Override
            public int compare(abstractTopicObj a, abstractTopicObj b) {
                // order is text. For two topics with order "2" and "10", compareNumbers decides
                // which comes first, and descending negates that answer for the pair.
                int result = LocalVariable.compareNumbers(a.order, b.order);
                return descending ? -result : result;
            }
        }
    }

    /**
     * One advertisement slot. duration, order and campaignTypeId are all text, so any arithmetic
     * on duration needs the reader to parse it first.
     */
    public static class advertisementObj implements Serializable {
        public String campaignTypeId, duration, id, imageURL, order, parameter, redirect, type,
                eventId;

        public void setCampaignTypeId(String campaignTypeId) { this.campaignTypeId = campaignTypeId; }
        public void setDuration(String duration) { this.duration = duration; }
        public void setEventId(String eventId) { this.eventId = eventId; }
        public void setId(String id) { this.id = id; }
        public void setImageURL(String imageURL) { this.imageURL = imageURL; }
        public void setOrder(String order) { this.order = order; }
        public void setParameter(String parameter) { this.parameter = parameter; }
        public void setRedirect(String redirect) { this.redirect = redirect; }
        public void setType(String type) { this.type = type; }

        /** Sorts by order, lowest first; descending reverses it. */
        public static class CompareOrder implements Comparator<advertisementObj> {
            private final boolean descending;
            public CompareOrder(boolean descending) { this.descending = descending; }
            @Override
            public int compare(advertisementObj a, advertisementObj b) {
                // Topics with equal order return 0 whether or not descending is set, so flipping
                // the direction does not reorder ties.
                int result = LocalVariable.compareNumbers(a.order, b.order);
                return descending ? -result : result;
            }
        }
    }

    /**
     * One agenda item that can hold child items, which makes a tree. Unlike abstractObj it does
     * not implement Serializable, so it cannot be written with ObjectOutputStream, and neither can
     * venueAgendaObj, which lists it.
     */
    public static class agendaObj {
        public String agendaCategory, agendaCategoryColor, agendaID, angedaCategoryFontColor,
                attendeeType, description, endDate, eventID, fromDate, location, name, parameter,
                parentID, showInMobile;
        /**
         * A plain boolean that starts false, unlike the String flags such as showInMobile, so
         * testing it needs no text comparison; its setter is named setFav.
         */
        public boolean isFav;
        /**
         * Null until setChildren runs, and a leaf item may keep it null, so tree walks must test
         * for null as well as for an empty list. Nothing here checks for cycles, so a recursive
         * walk depends on the data really forming a tree.
         */
        public ArrayList<agendaObj> children;

        public void setAgendaCategory(String agendaCategory) { this.agendaCategory = agendaCategory; }
        public void setAgendaCategoryColor(String agendaCategoryColor) { this.agendaCategoryColor = agendaCategoryColor; }
        public void setAgendaID(String agendaID) { this.agendaID = agendaID; }
        public void setAngedaCategoryFontColor(String angedaCategoryFontColor) {
            this.angedaCategoryFontColor = angedaCategoryFontColor;
        }
        public void setAttendeeType(String attendeeType) { this.attendeeType = attendeeType; }
        public void setChildren(ArrayList<agendaObj> children) { this.children = children; }
        public void setDescription(String description) { this.description = description; }
        public void setEndDate(String endDate) { this.endDate = endDate; }
        public void setEventID(String eventID) { this.eventID = eventID; }
        public void setFav(boolean fav) { isFav = fav; }
        public void setFromDate(String fromDate) { this.fromDate = fromDate; }
        public void setLocation(String location) { this.location = location; }
        public void setName(String name) { this.name = name; }
        public void setParameter(String parameter) { this.parameter = parameter; }
        /**
         * parentID is text and is not tied to the children list, so code that builds the tree has
         * to keep the two consistent itself.
         */
        public void setParentID(String parentID) { this.parentID = parentID; }
        public void setShowInMobile(String showInMobile) { this.showInMobile = showInMobile; }

        /** Sorts by from date, earliest first; descending reverses it. */
        public static class CompareTimeStamp implements Comparator<agendaObj> {
            private final boolean descending;
            public CompareTimeStamp(boolean descending) { this.descending = descending; }
            @Override
            public int compare(agendaObj a, agendaObj b) {
                // fromDate is a String compared with compareNumbers. With descending true the
                // latest start sorts first, and items with equal fromDate return 0 in either
                // direction.
                int result = LocalVariable.compareNumbers(a.fromDate, b.fromDate);
                return descending ? -result : result;
            }
        }
    }

    /**
     * One article record whose ids, flags and timestamps are all text. It has no comparator, so
     * any ordering is left to the caller.
     */
    public static class articleObj {
        public String appId, code, createTime, eventId, featured, id, language, layoutGroupId, menuId,
                name, permissionId, updateTime, value;

        public void setAppId(String appId) { this.appId = appId; }
        public void setCode(String code) { this.code = code; }
        public void setCreateTime(String createTime) { this.createTime = createTime; }
        public void setEventId(String eventId) { this.eventId = eventId; }
        public void setFeatured(String featured) { this.featured = featured; }
        public void setId(String id) { this.id = id; }
        public void setLanguage(String language) { this.language = language; }
        public void setLayoutGroupId(String layoutGroupId) { this.layoutGroupId = layoutGroupId; }
        public void setMenuId(String menuId) { this.menuId = menuId; }
        public void setName(String name) { this.name = name; }
        public void setPermissionId(String permissionId) { this.permissionId = permissionId; }
        public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
        public void setValue(String value) { this.value = value; }
    }

    /**
     * One attendee's details plus any extra name/value pairs. It is Serializable, and so is
     * nameValuePair, so the attendee and its pair list serialize together.
     */
    public static class attendeeDetailObj implements Serializable {
        public String attendeeId, attendeeTypeFunction, businessMatchingParticipantId, userCode,
                userId, attendeeFunctionId, userAttribute, userDisplayName, userEmail;
        /**
         * Null until setNameValuePairs runs. An ArrayList keeps duplicates, so the same name can
         * appear more than once, and a lookup by name gets whichever match it reaches first.
         */
        public ArrayList<nameValuePair> nameValuePairs;

        public void setAttendeeFunctionId(String attendeeFunctionId) { this.attendeeFunctionId = attendeeFunctionId; }
        public void setAttendeeId(String attendeeId) { this.attendeeId = attendeeId; }
        public void setAttendeeTypeFunction(String attendeeTypeFunction) { this.attendeeTypeFunction = attendeeTypeFunction; }
        public void setBusinessMatchingParticipantId(String businessMatchingParticipantId) {
            this.businessMatchingParticipantId = businessMatchingParticipantId;
        }
        public void setNameValuePairs(ArrayList<nameValuePair> nameValuePairs) { this.nameValuePairs = nameValuePairs; }
        public void setUserAttribute(String userAttribute) { this.userAttribute = userAttribute; }
        public void setUserCode(String userCode) { this.userCode = userCode; }
        public void setUserDisplayName(String userDisplayName) { this.userDisplayName = userDisplayName; }
        public void setUserEmail(String userEmail) { this.userEmail = userEmail; }
        public void setUserId(String userId) { this.userId = userId; }
    }

    /**
     * One row in an attendee list. It holds only flat text fields, with no nested lists and no
     * comparator.
     */
    public static class attendeeListObj {
        public String attendeeTypeName, username, attendeeTypeId, code, id, userEmail, userId;

        public void setAttendeeTypeId(String attendeeTypeId) { this.attendeeTypeId = attendeeTypeId; }
        public void setAttendeeTypeName(String attendeeTypeName) { this.attendeeTypeName = attendeeTypeName; }
        public void setCode(String code) { this.code = code; }
        public void setId(String id) { this.id = id; }
        public void setUserEmail(String userEmail) { this.userEmail = userEmail; }
        public void setUserId(String userId) { this.userId = userId; }
        public void setUsername(String username) { this.username = username; }
    }

    /**
     * Where one booth sits on one floor plan. coX, coY and the plan's width and height are text,
     * so drawing code must parse them before using them as numbers.
     */
    public static class boothLocationObj {
        public String coX, coY, floorPlanHeight, floorPlanId, floorPlanURL, floorPlanWidth, name,
                floorPlanName, id;

        public void setCoX(String coX) { this.coX = coX; }
        public void setCoY(String coY) { this.coY = coY; }
        public void setFloorPlanHeight(String floorPlanHeight) { this.floorPlanHeight = floorPlanHeight; }
        public void setFloorPlanId(String floorPlanId) { this.floorPlanId = floorPlanId; }
        public void setFloorPlanName(String floorPlanName) { this.floorPlanName = floorPlanName; }
        public void setFloorPlanURL(String floorPlanURL) { this.floorPlanURL = floorPlanURL; }
        public void setFloorPlanWidth(String floorPlanWidth) { this.floorPlanWidth = floorPlanWidth; }
        public void setId(String id) { this.id = id; }
        public void setName(String name) { this.name = name; }
    }

    /**
     * A booth with its exhibitors and nested sub-booths. Both lists hold Serializable types, so a
     * whole booth tree can go through Java serialization.
     */
    public static class boothObj implements Serializable {
        public String boothID, description, logo, name, type, code, eventID, parent;
        public ArrayList<exhibitorObj> exhibitorObjs;
        /**
         * Holds full boothObj rows, which can nest further. The parent text field is set
         * separately and is not linked to this list by anything here.
         */
        public ArrayList<boothObj> subBooths;

        public void setBoothID(String boothID) { this.boothID = boothID; }
        public void setCode(String code) { this.code = code; }
        public void setEventID(String eventID) { this.eventID = eventID; }
        public void setExhibitorObjs(ArrayList<exhibitorObj> exhibitorObjs) { this.exhibitorObjs = exhibitorObjs; }
        public void setName(String name) { this.name = name; }
        public void setParent(String parent) { this.parent = parent; }
        public void setSubBooths(ArrayList<boothObj> subBooths) { this.subBooths = subBooths; }
        public void setType(String type) { this.type = type; }

        /** Sorts by name, A to Z; descending reverses it. */
        public static class CompareBoothName implements Comparator<boothObj> {
            private final boolean descending;
            public CompareBoothName(boolean descending) { this.descending = descending; }
            @Override
            public int compare(boothObj a, boothObj b) {
                // Booths with the same name return 0, so their relative order after a stable sort
                // is the order they arrived in.
                int result = LocalVariable.compareText(a.name, b.name);
                return descending ? -result : result;
            }
        }
    }

    /**
     * One broadcast message with its read status and two timestamps, all kept as text.
     */
    public static class broadcastMessageObj implements Serializable {
        public String id, name, readStatus, update_timestamp, value, create_timestamp;

        public void setCreate_timestamp(String create_timestamp) { this.create_timestamp = create_timestamp; }
        public void setId(String id) { this.id = id; }
        public void setName(String name) { this.name = name; }
        public void setReadStatus(String readStatus) { this.readStatus = readStatus; }
        public void setUpdate_timestamp(String update_timestamp) { this.update_timestamp = update_timestamp; }
        public void setValue(String value) { this.value = value; }

        /** Sorts by update timestamp, newest first when newestFirst, the reverse otherwise. */
        public static class CompareUpdateTime implements Comparator<broadcastMessageObj> {
            /**
             * Plays the same role as the descending flag in the other comparators: true negates
             * the compareNumbers result.
             */
            private final boolean newestFirst;
            public CompareUpdateTime(boolean newestFirst) { this.newestFirst = newestFirst; }
            @Override
            public int compare(broadcastMessageObj a, broadcastMessageObj b) {
                // Orders on update_timestamp alone and never looks at create_timestamp, so two
                // messages with equal update times tie even if they were created at different
                // times.
                int result = LocalVariable.compareNumbers(a.update_timestamp, b.update_timestamp);
                return newestFirst ? -result : result;
            }
        }
    }

    /**
     * One booked appointment in a business matching slot, together with the attendee on it.
     * Check-in time, check-out time, rating and notShow are all text.
     */
    public static class businessMatchingAppointmentObj implements Serializable {
        public String activityName, appointmentId, attendeeId, attendeeTypeFunction, exhibitorBooth,
                notShow, rating, slotId, userCode, userId, username, attendeeTypeFormId,
                attendeeTypeId, attendeeTypeName, badgeAssign, checkOutTime, checkinTime, code,
                eventId, userEmail;

        public void setActivityName(String activityName) { this.activityName = activityName; }
        public void setAppointmentId(String appointmentId) { this.appointmentId = appointmentId; }
        public void setAttendeeId(String attendeeId) { this.attendeeId = attendeeId; }
        public void setAttendeeTypeFormId(String attendeeTypeFormId) { this.attendeeTypeFormId = attendeeTypeFormId; }
        public void setAttendeeTypeFunction(String attendeeTypeFunction) { this.attendeeTypeFunction = attendeeTypeFunction; }
        public void setAttendeeTypeId(String attendeeTypeId) { this.attendeeTypeId = attendeeTypeId; }
        public void setAttendeeTypeName(String attendeeTypeName) { this.attendeeTypeName = attendeeTypeName; }
        public void setBadgeAssign(String badgeAssign) { this.badgeAssign = badgeAssign; }
        public void setCheckOutTime(String checkOutTime) { this.checkOutTime = checkOutTime; }
        public void setCheckinTime(String checkinTime) { this.checkinTime = checkinTime; }
        public void setCode(String code) { this.code = code; }
        public void setEventId(String eventId) { this.eventId = eventId; }
        public void setExhibitorBooth(String exhibitorBooth) { this.exhibitorBooth = exhibitorBooth; }
        public void setNotShow(String notShow) { this.notShow = notShow; }
        public void setRating(String rating) { this.rating = rating; }
        public void setSlotId(String slotId) { this.slotId = slotId; }
        public void setUserCode(String userCode) { this.userCode = userCode; }
        public void setUserEmail(String userEmail) { this.userEmail = userEmail; }
        public void setUserId(String userId) { this.userId = userId; }
        public void setUsername(String username) { this.username = username; }
    }

    /**
     * One attendee in business matching listings. Its submittedData is a single String, while
     * socialMatchingObj has a field of the same name that is a list of nameValuePair, so the two
     * are not interchangeable.
     */
    public static class businessMatchingAttendeeObj {
        public String attendeeTypeName, businessMatchingId, country, organisation, position,
                userName, attendeeTypeFunction, code, exhibitorBoothName, id, locationName,
                submittedData, userEmail;

        public void setAttendeeTypeFunction(String attendeeTypeFunction) { this.attendeeTypeFunction = attendeeTypeFunction; }
        public void setAttendeeTypeName(String attendeeTypeName) { this.attendeeTypeName = attendeeTypeName; }
        public void setBusinessMatchingId(String businessMatchingId) { this.businessMatchingId = businessMatchingId; }
        public void setCode(String code) { this.code = code; }
        public void setCountry(String country) { this.country = country; }
        public void setExhibitorBoothName(String exhibitorBoothName) { this.exhibitorBoothName = exhibitorBoothName; }
        public void setId(String id) { this.id = id; }
        public void setLocationName(String locationName) { this.locationName = locationName; }
        public void setOrganisation(String organisation) { this.organisation = organisation; }
        public void setPosition(String position) { this.position = position; }
        public void setSubmittedData(String submittedData) { this.submittedData = submittedData; }
        public void setUserEmail(String userEmail) { this.userEmail = userEmail; }
        public void setUserName(String userName) { this.userName = userName; }

        /** Sorts by user name, A to Z; descending reverses it. */
        public static class CompareName implements Comparator<businessMatchingAttendeeObj> {
            private final boolean descending;
            public CompareName(boolean descending) { this.descending = descending; }
            @Override
            public int compare(businessMatchingAttendeeObj a, businessMatchingAttendeeObj b) {
                // Attendees are sorted on userName only, so two attendees with the same name
                // compare as equal whatever their organisation or country.
                int result = LocalVariable.compareText(a.userName, b.userName);
                return descending ? -result : result;
            }
        }
    }

    /**
     * One business matching participant, with separate first and last names and both an id and a
     * participantId.
     */
    public static class businessMatchingParticipantObj {
        public String companyName, country, firstName, lastName, participantId, id;

        public void setCompanyName(String companyName) { this.companyName = companyName; }
        public void setCountry(String country) { this.country = country; }
        public void setFirstName(String firstName) { this.firstName = firstName; }
        public void setId(String id) { this.id = id; }
        public void setLastName(String lastName) { this.lastName = lastName; }
        public void setParticipantId(String participantId) { this.participantId = participantId; }

        /** Sorts by first name then last name, A to Z; descending reverses it. */
        public static class CompareOrder implements Comparator<businessMatchingParticipantObj> {
            private final boolean descending;
            public CompareOrder(boolean descending) { this.descending = descending; }
            @Override
            public int compare(businessMatchingParticipantObj a, businessMatchingParticipantObj b) {
                // First name is the primary key. For example, "Ann Lee" against "Bob Kim" is
                // settled here, and the last names are never read.
                int result = LocalVariable.compareText(a.firstName, b.firstName);
                // Only when the first names tie does the last name decide, as with "Ann Lee"
                // against "Ann Kim". If both names tie, the result stays 0.
                if (result == 0) result = LocalVariable.compareText(a.lastName, b.lastName);
                // The negation applies to the combined result, so descending reverses the
                // first-name order and the last-name tie-break together.
                return descending ? -result : result;
            }
        }
    }

    /**
     * One pending business matching invitation, holding the invited and inviting participant ids
     * as text alongside the user's details.
     */
    public static class businessMatchingPendingObj {
        public String attendeeType, exhibitorName, invitedParticipantId, participantId, userEmail,
                username, businessMatchingParticipantId, eventId, id, userId;

        public void setAttendeeType(String attendeeType) { this.attendeeType = attendeeType; }
        public void setBusinessMatchingParticipantId(String businessMatchingParticipantId) {
            this.businessMatchingParticipantId = businessMatchingParticipantId;
        }
        public void setEventId(String eventId) { this.eventId = eventId; }
        public void setExhibitorName(String exhibitorName) { this.exhibitorName = exhibitorName; }
        public void setId(String id) { this.id = id; }
        public void setInvitedParticipantId(String invitedParticipantId) { this.invitedParticipantId = invitedParticipantId; }
        public void setParticipantId(String participantId) { this.participantId = participantId; }
        public void setUserEmail(String userEmail) { this.userEmail = userEmail; }
        public void setUserId(String userId) { this.userId = userId; }
        public void setUsername(String username) { this.username = username; }
    }

    /**
     * One time slot in a business matching schedule. It carries the opposite attendee's details
     * and a list of the appointments booked in it.
     */
    public static class businessMatchingTimeSlotObj implements Serializable {
        public String appointmentId, description1, endTime, id, name, startTime, description2,
                notShow, oppositeAttendeeId, oppositeAttendeeName, rating, userCode;
        /**
         * All three flags start false, so a new slot reads as not free, not pending and without an
         * appointment until the setters run. A caller that never calls setIsFree leaves isFree
         * false.
         */
        public boolean hasPending, isFree, hasAppointment;
        /**
         * Null until setMatchingAppointmentObjs runs, and stored by reference. Its element type is
         * Serializable, so the slot serializes together with its appointments.
         */
        public ArrayList<businessMatchingAppointmentObj> matchingAppointmentObjs;

        public void setAppointmentId(String appointmentId) { this.appointmentId = appointmentId; }
        public void setDescription1(String description1) { this.description1 = description1; }
        public void setDescription2(String description2) { this.description2 = description2; }
        public void setEndTime(String endTime) { this.endTime = endTime; }
        public void setHasAppointment(boolean hasAppointment) { this.hasAppointment = hasAppointment; }
        public void setHasPending(boolean hasPending) { this.hasPending = hasPending; }
        public void setId(String id) { this.id = id; }
        public void setIsFree(boolean isFree) { this.isFree = isFree; }
        public void setMatchingAppointmentObjs(ArrayList<businessMatchingAppointmentObj> matchingAppointmentObjs) {
            this.matchingAppointmentObjs = matchingAppointmentObjs;
        }
        public void setName(String name) { this.name = name; }
        public void setNotShow(String notShow) { this.notShow = notShow; }
        public void setOppositeAttendeeId(String oppositeAttendeeId) { this.oppositeAttendeeId = oppositeAttendeeId; }
        public void setOppositeAttendeeName(String oppositeAttendeeName) { this.oppositeAttendeeName = oppositeAttendeeName; }
        public void setRating(String rating) { this.rating = rating; }
        public void setStartTime(String startTime) { this.startTime = startTime; }
        public void setUserCode(String userCode) { this.userCode = userCode; }

        /** Sorts by start time, earliest first; descending reverses it. */
        public static class CompareStartDateTimeStamp implements Comparator<businessMatchingTimeSlotObj> {
            private final boolean descending;
            public CompareStartDateTimeStamp(boolean descending) { this.descending = descending; }
            @Override
            public int compare(businessMatchingTimeSlotObj a, businessMatchingTimeSlotObj b) {
                // startTime is text passed to compareNumbers. Slots with equal start times return
                // 0, so a stable sort leaves them in input order.
                int result = LocalVariable.compareNumbers(a.startTime, b.startTime);
                return descending ? -result : result;
            }
        }
    }

    /**
     * One certificate's display name and URL, with no other state.
     */
    public static class certificateObj {
        public String certificateName, certificateURL;

        public void setCertificateName(String certificateName) { this.certificateName = certificateName; }
        public void setCertificateURL(String certificateURL) { this.certificateURL = certificateURL; }
    }

    /**
     * One field of an engagement form, ordered by its text order value. answered defaults to the
     * four-character text "null", not a null reference, so a test answered == null stays false
     * until setAnswered(null) is called.
     */
    public static class engagementFormFieldObj implements Serializable {
        /** "answered" once the user's submission holds the field; the polls never set it. */
        public String answered = "null";
        public String fieldIcon, fieldSpecialName, fieldTypeId, formId, id, isRequired,
                label, parameter, type, order, pageId, pageName, showInMobile;

        public void setAnswered(String answered) { this.answered = answered; }
        public void setFieldIcon(String fieldIcon) { this.fieldIcon = fieldIcon; }
        public void setFieldSpecialName(String fieldSpecialName) { this.fieldSpecialName = fieldSpecialName; }
        public void setFieldTypeId(String fieldTypeId) { this.fieldTypeId = fieldTypeId; }
        public void setFormId(String formId) { this.formId = formId; }
        public void setId(String id) { this.id = id; }
        public void setIsRequired(String isRequired) { this.isRequired = isRequired; }
        public void setLabel(String label) { this.label = label; }
        public void setOrder(String order) { this.order = order; }
        public void setPageId(String pageId) { this.pageId = pageId; }
        public void setPageName(String pageName) { this.pageName = pageName; }
        public void setParameter(String parameter) { this.parameter = parameter; }
        public void setShowInMobile(String showInMobile) { this.showInMobile = showInMobile; }
        public void setType(String type) { this.type = type; }

        /** Sorts by order, lowest first; descending reverses it. */
        public static class CompareOrder implements Comparator<engagementFormFieldObj> {
            private final boolean descending;
            public CompareOrder(boolean descending) { this.descending = descending; }
            @Override
            public int compare(engagementFormFieldObj a, engagementFormFieldObj b) {
                // Fields with the same order value tie at 0, so fields from different pages that
                // share an order keep their input order under a stable sort.
                int result = LocalVariable.compareNumbers(a.order, b.order);
                return descending ? -result : result;
            }
        }
    }

    /**
     * One engagement form and its fields. The field list holds Serializable rows, so a form
     * serializes together with its fields.
     */
    public static class engagementFormObj implements Serializable {
        public String id, name, appId, engagementId, isDeleted;
        public ArrayList<engagementFormFieldObj> fieldObjs;

        public void setAppId(String appId) { this.appId = appId; }
        public void setEngagementId(String engagementId) { this.engagementId = engagementId; }
        public void setFieldObjs(ArrayList<engagementFormFieldObj> fieldObjs) { this.fieldObjs = fieldObjs; }
        public void setId(String id) { this.id = id; }
        public void setIsDeleted(String isDeleted) { this.isDeleted = isDeleted; }
        public void setName(String name) { this.name = name; }
    }

    /**
     * One engagement and its forms. It does not implement Serializable, although engagementFormObj
     * does, so only the forms and not the engagement itself can go through Java serialization.
     */
    public static class engagementObj {
        public String name, description, eventId, id, order, parameter, typeId, typeName;
        public ArrayList<engagementFormObj> engagementFormList;

        public void setDescription(String description) { this.description = description; }
        public void setEngagementFormList(ArrayList<engagementFormObj> engagementFormList) {
            this.engagementFormList = engagementFormList;
        }
        public void setEventId(String eventId) { this.eventId = eventId; }
        public void setId(String id) { this.id = id; }
        public void setName(String name) { this.name = name; }
        public void setOrder(String order) { this.order = order; }
        public void setParameter(String parameter) { this.parameter = parameter; }
        public void setTypeId(String typeId) { this.typeId = typeId; }
        public void setTypeName(String typeName) { this.typeName = typeName; }
    }

    /**
     * One menu entry. children is a single String, not a list of menu rows as agendaObj keeps, and
     * parentId is text too, so nothing in this class builds a menu tree.
     */
    public static class eventMenuObj implements Serializable {
        public String background, children, eventId, externalLink, homePage, icon, id,
                isRequiredLogin, mobileMenuTypeId, mobileMenuTypeName, name, order, parameter,
                parentId;

        public void setBackground(String background) { this.background = background; }
        public void setChildren(String children) { this.children = children; }
        public void setEventId(String eventId) { this.eventId = eventId; }
        public void setExternalLink(String externalLink) { this.externalLink = externalLink; }
        public void setHomePage(String homePage) { this.homePage = homePage; }
        public void setIcon(String icon) { this.icon = icon; }
        public void setId(String id) { this.id = id; }
        public void setIsRequiredLogin(String isRequiredLogin) { this.isRequiredLogin = isRequiredLogin; }
        public void setMobileMenuTypeId(String mobileMenuTypeId) { this.mobileMenuTypeId = mobileMenuTypeId; }
        public void setMobileMenuTypeName(String mobileMenuTypeName) { this.mobileMenuTypeName = mobileMenuTypeName; }
        public void setName(String name) { this.name = name; }
        public void setOrder(String order) { this.order = order; }
        public void setParameter(String parameter) { this.parameter = parameter; }
        public void setParentId(String parentId) { this.parentId = parentId; }
    }

    /**
     * One event summary. It declares a constructor and no setters, so Java gives it no no-arg
     * constructor, and every instance must come through the constructor below.
     */
    public static class eventObj {
        public String eventID, eventName, location, fromDate, endDate, status, logo;

        /**
         * Only eventID, eventName, location, fromDate, endDate, status and logo are stored on the
         * object. Since all fifteen parameters are Strings, passing two of them in swapped
         * positions still compiles and quietly stores the wrong values.
         */
        public eventObj(String eventID, String appId, String sequenceId, String eventName,
                String description, String code, String location, String parameter, String fromDate,
                String endDate, String categoryId, String isDeleted, String status, String logo,
                String isDisplay) {
            this.eventID = eventID;
            this.eventName = eventName;
            this.location = location;
            this.fromDate = fromDate;
            this.endDate = endDate;
            this.status = status;
            this.logo = logo;
        }
    }

    /**
     * One exhibitor in the listing screen. It combines company, booth position and floor plan
     * fields, and it does not implement Serializable.
     */
    public static class exhibitorListingObj {
        public String boothCoX, boothCoY, boothName, companyDescription, companyLogo, companyName,
                description, floorPlanHeight, floorPlanId, floorPlanURL, floorPlanWidth, iconURL,
                id, organiserName, submittedValue, type, attendeeTypeName, boothCode, boothParent,
                userEmail, username;
        /**
         * Null until set and stored by reference. submittedValueObj is not Serializable either, so
         * this list cannot go through Java serialization.
         */
        public ArrayList<submittedValueObj> submittedValueObjs;

        public void setAttendeeTypeName(String attendeeTypeName) { this.attendeeTypeName = attendeeTypeName; }
        public void setBoothCoX(String boothCoX) { this.boothCoX = boothCoX; }
        public void setBoothCoY(String boothCoY) { this.boothCoY = boothCoY; }
        public void setBoothCode(String boothCode) { this.boothCode = boothCode; }
        public void setBoothName(String boothName) { this.boothName = boothName; }
        public void setBoothParent(String boothParent) { this.boothParent = boothParent; }
        public void setCompanyDescription(String companyDescription) { this.companyDescription = companyDescription; }
        public void setCompanyLogo(String companyLogo) { this.companyLogo = companyLogo; }
        public void setCompanyName(String companyName) { this.companyName = companyName; }
        public void setDescription(String description) { this.description = description; }
        public void setFloorPlanHeight(String floorPlanHeight) { this.floorPlanHeight = floorPlanHeight; }
        public void setFloorPlanId(String floorPlanId) { this.floorPlanId = floorPlanId; }
        public void setFloorPlanURL(String floorPlanURL) { this.floorPlanURL = floorPlanURL; }
        public void setFloorPlanWidth(String floorPlanWidth) { this.floorPlanWidth = floorPlanWidth; }
        public void setIconURL(String iconURL) { this.iconURL = iconURL; }
        public void setId(String id) { this.id = id; }
        public void setOrganiserName(String organiserName) { this.organiserName = organiserName; }
        public void setSubmittedValue(String submittedValue) { this.submittedValue = submittedValue; }
        public void setSubmittedValueObjs(ArrayList<submittedValueObj> submittedValueObjs) {
            this.submittedValueObjs = submittedValueObjs;
        }
        public void setType(String type) { this.type = type; }
        public void setUserEmail(String userEmail) { this.userEmail = userEmail; }
        public void setUsername(String username) { this.username = username; }

        /** Sorts by company name, A to Z; descending reverses it. */
        public static class CompareExhibitorName implements Comparator<exhibitorListingObj> {
            private final boolean descending;
            public CompareExhibitorName(boolean descending) { this.descending = descending; }
            @Override
            public int compare(exhibitorListingObj a, exhibitorListingObj b) {
                // Sorts on companyName only; organiserName and username play no part in the order.
                int result = LocalVariable.compareText(a.companyName, b.companyName);
                return descending ? -result : result;
            }
        }
    }

    /**
     * One exhibitor assigned to a booth. It is Serializable, which lets boothObj hold a list of
     * these and still serialize.
     */
    public static class exhibitorObj implements Serializable {
        public String attendeeID, attendeeTypeName, boothID, email, exhibitorID, username;

        public void setAttendeeID(String attendeeID) { this.attendeeID = attendeeID; }
        public void setAttendeeTypeName(String attendeeTypeName) { this.attendeeTypeName = attendeeTypeName; }
        public void setBoothID(String boothID) { this.boothID = boothID; }
        public void setEmail(String email) { this.email = email; }
        public void setExhibitorID(String exhibitorID) { this.exhibitorID = exhibitorID; }
        public void setUsername(String username) { this.username = username; }
    }

    /**
     * Public fields only, with no setters. timestamp is a long that defaults to 0, unlike the
     * String timestamps in the other rows, so it can be compared numerically without going through
     * LocalVariable.
     */
    public static class firebaseMessageClass {
        public String create_by, message_body;
        public long timestamp;
    }

    /**
     * One floor plan image with its size and order. Width and height are text, so they must be
     * parsed before use.
     */
    public static class floorPlanObj {
        public String imageURL, eventId, height, id, isDeleted, name, order, width;

        public void setEventId(String eventId) { this.eventId = eventId; }
        public void setHeight(String height) { this.height = height; }
        public void setId(String id) { this.id = id; }
        public void setImageURL(String imageURL) { this.imageURL = imageURL; }
        public void setIsDeleted(String isDeleted) { this.isDeleted = isDeleted; }
        public void setName(String name) { this.name = name; }
        public void setOrder(String order) { this.order = order; }
        public void setWidth(String width) { this.width = width; }

        /** Sorts by order, lowest first; descending reverses it. */
        public static class CompareOrder implements Comparator<floorPlanObj> {
            private final boolean descending;
            public CompareOrder(boolean descending) { this.descending = descending; }
            @Override
            public int compare(floorPlanObj a, floorPlanObj b) {
                // Plans that share an order value return 0, so flipping descending does not change
                // where tied plans sit relative to each other.
                int result = LocalVariable.compareNumbers(a.order, b.order);
                return descending ? -result : result;
            }
        }
    }

    /**
     * One live question thread. totalReply and createAt are text, and there is no comparator, so
     * any sorting by reply count or time is left to the caller.
     */
    public static class liveQuestionObj {
        public String createAt, name, username, value, id, latestReply, threadStatusTypeId, topicId,
                totalReply, userId;

        public void setCreateAt(String createAt) { this.createAt = createAt; }
        public void setId(String id) { this.id = id; }
        public void setLatestReply(String latestReply) { this.latestReply = latestReply; }
        public void setName(String name) { this.name = name; }
        public void setThreadStatusTypeId(String threadStatusTypeId) { this.threadStatusTypeId = threadStatusTypeId; }
        public void setTopicId(String topicId) { this.topicId = topicId; }
        public void setTotalReply(String totalReply) { this.totalReply = totalReply; }
        public void setUserId(String userId) { this.userId = userId; }
        public void setUsername(String username) { this.username = username; }
        public void setValue(String value) { this.value = value; }
    }

    /**
     * A single name/value pair of text. It is Serializable, so the rows that list it, such as
     * attendeeDetailObj, can serialize with their pairs.
     */
    public static class nameValuePair implements Serializable {
        public String name, value;

        public void setName(String name) { this.name = name; }
        public void setValue(String value) { this.value = value; }
    }

    /**
     * One poll. Its fields member is a single String, not a list of engagementFormFieldObj, so
     * turning it into form fields is left to the reader.
     */
    public static class pollingObj implements Serializable {
        public String fields, id, code, name;

        public void setCode(String code) { this.code = code; }
        public void setFields(String fields) { this.fields = fields; }
        public void setId(String id) { this.id = id; }
        public void setName(String name) { this.name = name; }
    }

    /**
     * One social matching request. Its submittedData is a list of nameValuePair, while the field
     * with the same name in businessMatchingAttendeeObj is a single String.
     */
    public static class socialMatchingObj {
        public String company, country, matchingSchedule, requestType, socialMatchingParticipantId,
                socialMatchingStatus, username, id, invitedParticipantID, participantId;
        /**
         * Null until setSubmittedData runs. nameValuePair is Serializable but this class is not,
         * so the list can serialize on its own but the request cannot.
         */
        public ArrayList<nameValuePair> submittedData;

        public void setCompany(String company) { this.company = company; }
        public void setCountry(String country) { this.country = country; }
        public void setId(String id) { this.id = id; }
        public void setInvitedParticipantID(String invitedParticipantID) { this.invitedParticipantID = invitedParticipantID; }
        public void setMatchingSchedule(String matchingSchedule) { this.matchingSchedule = matchingSchedule; }
        public void setParticipantId(String participantId) { this.participantId = participantId; }
        public void setRequestType(String requestType) { this.requestType = requestType; }
        public void setSocialMatchingParticipantId(String socialMatchingParticipantId) {
            this.socialMatchingParticipantId = socialMatchingParticipantId;
        }
        public void setSocialMatchingStatus(String socialMatchingStatus) { this.socialMatchingStatus = socialMatchingStatus; }
        public void setSubmittedData(ArrayList<nameValuePair> submittedData) { this.submittedData = submittedData; }
        public void setUsername(String username) { this.username = username; }
    }

    /**
     * One speaker profile. It is Serializable and holds no lists, so it serializes on its own
     * fields alone.
     */
    public static class speakerObj implements Serializable {
        public String id, organisation, profileDescription, profilePic, profilePosition, username,
                email;

        public void setEmail(String email) { this.email = email; }
        public void setId(String id) { this.id = id; }
        public void setOrganisation(String organisation) { this.organisation = organisation; }
        public void setProfileDescription(String profileDescription) { this.profileDescription = profileDescription; }
        public void setProfilePic(String profilePic) { this.profilePic = profilePic; }
        public void setProfilePosition(String profilePosition) { this.profilePosition = profilePosition; }
        public void setUsername(String username) { this.username = username; }

        /** Sorts by username, A to Z; descending reverses it. */
        public static class CompareName implements Comparator<speakerObj> {
            private final boolean descending;
            public CompareName(boolean descending) { this.descending = descending; }
            @Override
            public int compare(speakerObj a, speakerObj b) {
                // Speakers are sorted on username. Two speakers with the same username compare as
                // equal, even if their organisations differ.
                int result = LocalVariable.compareText(a.username, b.username);
                return descending ? -result : result;
            }
        }
    }

    /**
     * One sponsor with two sort keys. To group sponsors by type and then order them within each
     * type, chain CompareTypeOrder with CompareOrder through Comparator.thenComparing, since each
     * comparator alone ignores the other key.
     */
    public static class sponsorObj implements Serializable {
        public String description, imageURL, name, type, eventId, order, typeOrder;

        public void setDescription(String description) { this.description = description; }
        public void setEventId(String eventId) { this.eventId = eventId; }
        public void setImageURL(String imageURL) { this.imageURL = imageURL; }
        public void setName(String name) { this.name = name; }
        public void setOrder(String order) { this.order = order; }
        /**
         * Writes typeOrder, the field that CompareTypeOrder reads, so this call must be made for
         * type sorting to see a value.
         */
        public void setTypOrder(String typeOrder) { this.typeOrder = typeOrder; }
        public void setType(String type) { this.type = type; }

        /** Sorts by order, lowest first; descending reverses it. */
        public static class CompareOrder implements Comparator<sponsorObj> {
            private final boolean descending;
            public CompareOrder(boolean descending) { this.descending = descending; }
            @Override
            public int compare(sponsorObj a, sponsorObj b) {
                int result = LocalVariable.compareNumbers(a.order, b.order);
                return descending ? -result : result;
            }
        }

        /** Sorts by type order, lowest first; descending reverses it. */
        public static class CompareTypeOrder implements Comparator<sponsorObj> {
            private final boolean descending;
            public CompareTypeOrder(boolean descending) { this.descending = descending; }
            @Override
            public int compare(sponsorObj a, sponsorObj b) {
                // For example, if compareNumbers ranks a's typeOrder before b's with -1,
                // descending returns 1, so sponsor b's type comes first.
                int result = LocalVariable.compareNumbers(a.typeOrder, b.typeOrder);
                return descending ? -result : result;
            }
        }
    }

    public static class sponsorTypeObj {
    }

    /**
     * Only an id and a name. boothObj.subBooths holds full boothObj rows, not this class, so the
     * two are not interchangeable.
     */
    public static class subBoothObj {
        public String id, name;

        public void setId(String id) { this.id = id; }
        public void setName(String name) { this.name = name; }
    }

    /**
     * One submitted form value with its page and timestamps, all kept as text and without a
     * comparator.
     */
    public static class submittedValueObj {
        public String id, value, createTime, fieldTypeId, name, pageId, pageName, updateTime;

        public void setCreateTime(String createTime) { this.createTime = createTime; }
        public void setFieldTypeId(String fieldTypeId) { this.fieldTypeId = fieldTypeId; }
        public void setId(String id) { this.id = id; }
        public void setName(String name) { this.name = name; }
        public void setPageId(String pageId) { this.pageId = pageId; }
        public void setPageName(String pageName) { this.pageName = pageName; }
        public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
        public void setValue(String value) { this.value = value; }
    }

    /**
     * Groups agenda items under one venue, along with the colors used for it. Like agendaObj it is
     * not Serializable.
     */
    public static class venueAgendaObj {
        public String colorCode, fontColor, venue;
        /**
         * Null until setAgendaObjs runs, and stored by reference, so the same agendaObj rows may
         * also appear in other lists and any change to them shows in all of them.
         */
        public ArrayList<agendaObj> agendaObjs;

        public void setAgendaObjs(ArrayList<agendaObj> agendaObjs) { this.agendaObjs = agendaObjs; }
        public void setColorCode(String colorCode) { this.colorCode = colorCode; }
        public void setFontColor(String fontColor) { this.fontColor = fontColor; }
        public void setVenue(String venue) { this.venue = venue; }
    }
}
