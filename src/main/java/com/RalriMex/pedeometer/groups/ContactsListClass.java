/*
 * One app-wide contact list, held in a static final field.
 */
package com.RalriMex.pedeometer.groups;

import java.util.ArrayList;

public class ContactsListClass {
    public static final ArrayList<ContactObject> phoneList = new ArrayList<>();
}
