package com.norralix.brand2019.model;

/**
 * A meeting booked on a time slot (table meetingsSlot).
 */
public class MeetingSlot extends Meeting {
}
