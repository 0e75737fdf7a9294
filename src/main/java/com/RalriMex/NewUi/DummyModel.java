package com.RalriMex.NewUi;

/**
 * Row model for the expandable reminder list; MyReminders only keeps an empty list of them.
 */
public class DummyModel {
}
