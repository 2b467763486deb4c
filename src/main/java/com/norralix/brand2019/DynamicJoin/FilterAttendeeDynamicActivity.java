package com.norralix.brand2019.DynamicJoin;

import com.norralix.brand2019.dynamicFilter.FilterAttendeeActivity;

/**
 * The attendee filter under its dynamic-join name: MapExploreFragment resets its
 * suggestedSelectedFinal, which is FilterAttendeeActivity's own static flag.
 */
public class FilterAttendeeDynamicActivity extends FilterAttendeeActivity {
}
