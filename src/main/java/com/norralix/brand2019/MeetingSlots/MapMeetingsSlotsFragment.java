package com.norralix.brand2019.MeetingSlots;

import android.content.Context;

import com.norralix.brand2019.Meetings.MapMeetingsFragment;
import com.norralix.brand2019.R;
import com.norralix.brand2019.api.PreferencesApp;
import com.norralix.brand2019.dao.DAOFactory;
import com.norralix.brand2019.dao.MeetingsSlotsDAOImplem;
import com.norralix.brand2019.model.Meeting;
import com.norralix.brand2019.model.MeetingSlot;

import java.util.ArrayList;

/**
 * The user's meetings in the event's meeting slots (table meetingsSlot), refreshed from
 * meeting_slots_get_all on the first open and on pull-to-refresh: the meetings list over the slot
 * table. A row opens DetailMeetingSlotsActivity; when it reports a change the list is fetched again.
 */
public class MapMeetingsSlotsFragment extends MapMeetingsFragment {

    private final MeetingsSlotsDAOImplem meetingsSlotsDAOImplem = new DAOFactory().createMeetingsSlotsDAOImplem();

    public MapMeetingsSlotsFragment() {
    }

    @Override protected int layout() { return R.layout.fragment_map_meetings_slots; }
    @Override protected String action() { return "meeting_slots_get_all"; }
    @Override protected boolean isLoaded() { return PreferencesApp.getMeetSlotsOpen(getActivity()); }
    @Override protected void setLoaded() { PreferencesApp.setMeetSlotsOpen(getActivity(), true); }
    @Override protected Meeting newMeeting() { return new MeetingSlot(); }
    @Override protected void deleteStored() { meetingsSlotsDAOImplem.delete(eventDatabase); }
    @Override protected void store(Meeting meeting) { meetingsSlotsDAOImplem.insert((MeetingSlot) meeting, eventDatabase); }
    @Override protected ArrayList<MeetingSlot> selectStored() { return meetingsSlotsDAOImplem.select(eventDatabase); }
    @Override protected Class<?> detailActivity() { return DetailMeetingSlotsActivity.class; }

    /** As for meetings, and 3 is a completed meeting. */
    @Override
    protected String statusText(Context context, int status, String sender) {
        return status == 3 ? context.getString(R.string.meeting_completed) : super.statusText(context, status, sender);
    }
}
