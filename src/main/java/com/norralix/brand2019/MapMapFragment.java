package com.norralix.brand2019;

/**
 * The map of attendees. It is the bubble map: DetailAttendeeActivity's "map" branch pages through
 * allAttendees, the attendees that MeetmapFragment loads.
 */
public class MapMapFragment extends MeetmapFragment {
}
