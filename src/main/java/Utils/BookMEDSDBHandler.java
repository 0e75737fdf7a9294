/*
 * Defines the app's on-device SQLite schema as a single SQLiteOpenHelper subclass. String
 * constants name every table and column; onCreate builds the whole current layout in one pass, and
 * onUpgrade brings an older file forward through numbered steps. The framework picks the path on
 * the first open: an empty file goes through onCreate and is stamped with DATABASE_VERSION, while
 * a file with a lower stored version goes through onUpgrade. Several static methods return CREATE
 * TABLE text rather than running it, so onCreate and the upgrade steps execute the same
 * definition. A fresh file never runs onUpgrade, so each column a step adds also appears in the
 * matching CREATE statement in onCreate.
 */
package Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper calls onCreate or onUpgrade from the first getReadableDatabase or
 * getWritableDatabase call that finds the file empty or behind DATABASE_VERSION. Later opens of an
 * up-to-date file call neither. Every instance opens the same file named by DATABASE_NAME, so
 * separate instances read and write the same rows.
 */
public class BookMEDSDBHandler extends SQLiteOpenHelper {
    /**
     * Name of the file in the app's database directory. Every instance passes it to the
     * superclass, so all of them share one schema and one set of rows.
     */
    public static final String DATABASE_NAME = "GenieDB";
    /**
     * Version written into the file after onCreate or onUpgrade returns. A fresh file gets 15
     * straight from onCreate and runs no step. A file stored at 14 runs only the block guarded by
     * oldversion < 15. Raising this number with no new step in onUpgrade stamps older files with
     * the new number while leaving their tables unchanged.
     */
    private static final int DATABASE_VERSION = 15;
    Context con;

    //VendorTable
    public static final String TABLE_VENDOR_TABLE = "VendorTable";
    /**
     * These values are the column names stored in files that already exist, and onUpgrade never
     * renames a column. Changing a value therefore makes statements name a column that older files
     * lack. ActivityGuid is shared widely: it is the primary key of VendorTable,
     * homescreenactivities, activitydetails and useractivity. It is a not-null column in
     * activityinstances and a plain column in activityusers, attatchmentstable, orderTable,
     * orderitemsTable and the product list tables.
     */
    protected static final String KEY_ACTIVITY_ID = "ActivityGuid";
    protected static final String KEY_VENDOR_GUID = "VendorGuid";
    protected static final String KEY_VENDOR_NAME = "VendorName";
    protected static final String KEY_VENDOR_PHONE_NUMBER = "VendorPhoneNumber";
    protected static final String KEY_VENDOR_LOGO_BASE64 = "VendorLogo";
    protected static final String KEY_VENDOR_ADDRESS = "VendorAddress";
    //Key Information about user
    public static final String TABLE_USER_KEY_INFORMATION = "UserKeyDetails";
    /**
     * Also the key of settingstable, where it is autoincremented as well. The two tables number
     * their rows independently, so equal ids in them are not linked by the schema.
     */
    protected static final String KEY_USER_TABLE_ID = "UserTableId";
    /**
     * UserGuid is a column of activityusers and useractivity, not of UserKeyDetails, which stores
     * only the trimmed form below.
     */
    protected static final String KEY_USER_ID = "UserGuid";
    /**
     * UserGuidTrimmed has the same name in UserKeyDetails, activityinstances, activityusers and
     * useractivity, so a join can match rows across those tables on this column.
     */
    protected static final String KEY_USER_ID_TRIMMED = "UserGuidTrimmed";
    protected static final String KEY_DEVICE_ID = "DeviceID";
    /**
     * Declared INTEGER in UserKeyDetails. A string such as "1" written here is converted to the
     * number 1 by SQLite's integer affinity.
     */
    protected static final String KEY_IS_ZIBMI_USER = "IsZibMiUser";
    protected static final String KEY_IS_ZIBMI_COMMUNITY = "IsZibMiCommunity";
    protected static final String KEY_EMAIL_ADDRESS = "Email_Address";
    protected static final String KEY_DEVICE_UNIQUE_ID = "DeviceUniqueID";
    protected static final String KEY_PHONE_NUMBER = "PhoneNumber";
    protected static final String KEY_NICK_NAME = "NickName";
    protected static final String KEY_BACKEND_NAME = "BackEndName";
    protected static final String KEY_SHARED_SECRET = "SharedKey";
    protected static final String KEY_USER_PERSONAL_STATUS = "PersonalStatus";
    protected static final String KEY_USER_PROFILE_PICTURE = "ProfilePicture";
    protected static final String KEY_PROFILE_ADDRESS = "Profile_Address";
    protected static final String KEY_PROFILE_CITY = "Profile_City";
    protected static final String KEY_USER_COUNTRY = "country";
    protected static final String KEY_USER_PINCODE = "pincode";
    protected static final String KEY_USER_LANDMARK = "landmark";
    protected static final String KEY_USER_GENDER = "gender";
    protected static final String KEY_USER_BLOOD_GROUP = "bloodgroup";
    protected static final String KEY_USER_BLOOD_PRESSURE = "bloodpressure";
    protected static final String KEY_USER_DOB = "dob";
    /**
     * The columns from gender through bmiweight are all TEXT, so their values compare as strings.
     * A systolic of "120" sorts before "90" because '1' is less than '9'. Numeric filters or
     * ordering on these columns need a CAST in the query.
     */
    protected static final String KEY_USER_SYSTOLIC = "systolic";
    protected static final String KEY_USER_DIASTOLIC = "diastolic";
    protected static final String KEY_USER_BMI_HEIGHT = "bmiheight";
    protected static final String KEY_USER_BMI_WEIGHT = "bmiweight";
    protected static final String KEY_PROFILE_STATE = "Profile_State";
    /**
     * Public and shared: contactimage is a column of both UserKeyDetails and activityusers.
     */
    public static final String KEY_IMAGE_URI = "contactimage";
    /**
     * Declared TEXT, so a number written here comes back as a string unless the cursor reads it
     * with getInt.
     */
    protected static final String KEY_ALARM_COUNT = "AlarmCount";
    /**
     * Present in onCreate. Older files receive it at step 10 through updateOrderTabl86.
     */
    protected static final String KEY_USER_HEALTHISSUS = "UserHealthIsuues";
    protected static final String KEY_PASSWORD_SALT = "PasswoedSalt";


    //Home Screen Activities
    public static final String TABLE_USER_HOME_SCREEN_ACTIVITIES = "homescreenactivities";
    protected static final String KEY_PARENT_ACTIVITY_ID = "ParentActivityGuid";
    /**
     * Declared INTEGER in homescreenactivities and activitydetails but TEXT in orderitemsTable and
     * the five product list tables. The same name holds a number in some tables and a string in
     * others.
     */
    protected static final String KEY_ACTIVITY_IS_BACKEND_PERSISTANCE_REQUIRED = "IsActivityPersistanceRequired";
    protected static final String KEY_ACTIVITY_NAME = "ActivityName";
    protected static final String KEY_ACTIVITY_NAME_IS_UPATED = "IsActivityNameUpated";
    protected static final String KEY_ACTIVITY_ICON = "ActivityIcon";
    protected static final String KEY_ACTIVITY_ICON_IS_UPATED = "IsActivityIconUpdated";
    protected static final String KEY_ACTIVITY_TYPE = "ActivityType";
    protected static final String KEY_ACTIVITY_DESCRIPTION = "ActivityDescription";
    protected static final String KEY_ACTIVITY_DESCRIPTION_IS_UPATED = "IsActivityDescriptionUpated";
    protected static final String KEY_IS_INVITED = "IsInvited";
    protected static final String KEY_IS_INVITED_IS_UPATED = "IsInvitedIsUpdated";
    protected static final String KEY_ADD_PARENT_USERS = "AddOnlyParentUsers";
    protected static final String KEY_USER_TYPE = "UserType";
    /**
     * INTEGER column, so SQL ordering and arithmetic on it work numerically.
     */
    protected static final String KEY_UNREAD_MESSAGES = "UnReadMessages";
    protected static final String KEY_LAST_MESSAGE_BY_IS_UPDATED = "IsLastMessageByUpdated";
    protected static final String KEY_LAST_MESSAGE_IS_UPDATED = "IsLastMessageUpdated";
    protected static final String KEY_LAST_MESSAGE_TIME_IS_UPDATED = "IsLastMessageTimeUpdated";
    protected static final String KEY_LAST_MESSAGE = "LastMessage";
    protected static final String KEY_LAST_MESSAGE_BY = "LastMessageBy";
    /**
     * LastMessageTime is TEXT. Ordering by it compares characters, which matches time order only
     * when every value uses the same fixed-width format.
     */
    protected static final String KEY_LAST_MESSAGE_TIME = "LastMessageTime";
    protected static final String KEY_LAST_MESSAGE_TYPE = "LastMessageType";
    protected static final String KEY_PARTICIPANT_COUNT_IS_UPDATED = "ParticipantCountIsUpdated";
    protected static final String KEY_PARTICIPANT_COUNT = "ParticipantCount";
    /**
     * The column is TEXT, so an inserted 999 and 1000 are stored as "999" and "1000", and ORDER BY
     * puts "1000" first.
     */
    protected static final String KEY_TIME_STAMP_LONG = "TimeStampLong";
    protected static final String KEY_IS_REPEAT_ACTIVITY = "IsRepeatActivity";
    protected static final String KEY_IS_RECURRING_ACTIVITY = "IsRecurringActivity";
    protected static final String KEY_IS_RECURRING_ACTIVITY_UPDATED = "IsIsRecurringActivityUpdated";
    /**
     * Public. StartDate and its flag are also columns of alarmreminders and activitydetails.
     */
    public static final String KEY_START_DATE = "StartDate";
    public static final String KEY_IS_START_DATE_UPDATED = "IsStartDateUpdated";
    protected static final String KEY_END_DATE = "EndDate";
    protected static final String KEY_IS_END_DATE_UPATED = "IsEndDateUpated";
    protected static final String KEY_ACTIVITY_ETA = "ETA";
    protected static final String KEY_ACTIVITY_ETA_IS_UPATED = "IsETAUpated";
    protected static final String KEY_RECURRING_FREQUENCY = "RecurringFrequency";
    protected static final String KEY_IS_RECURRING_FREQUENCY_UPDATED = "IsRecurringFrequencyUpdated";
    /**
     * DayRepeat and TimeRepeat are TEXT in both activity tables. Only homescreenactivities carries
     * update flags for them, and the TimeRepeat flag is declared further down as
     * KEY_IS_REPEATING_HOURS_UPDATED.
     */
    protected static final String KEY_REPEATING_DAYS = "DayRepeat";
    protected static final String KEY_IS_REPEATING_DAYS_UPDATED = "IsDayRepeatUpdated";
    protected static final String KEY_REPEATING_HOURS = "TimeRepeat";


    /**
     * Five fixed option slots. Option1Name to Option5Name and their flags are columns of
     * homescreenactivities and activitydetails. The five names without flags are also columns of
     * orderTable, and activitymessages has Option1Name only.
     */
    protected static final String KEY_OPTION1_NAME = "Option1Name";
    protected static final String KEY_OPTION1_NAME_IS_UPDATED = "IsOption1NameUpdated";
    protected static final String KEY_OPTION2_NAME = "Option2Name";
    protected static final String KEY_OPTION2_NAME_IS_UPDATED = "IsOption2NameUpdated";
    protected static final String KEY_OPTION3_NAME = "Option3Name";
    protected static final String KEY_OPTION3_NAME_IS_UPDATED = "IsOption3NameUpdated";
    protected static final String KEY_OPTION4_NAME = "Option4Name";
    protected static final String KEY_OPTION4_NAME_IS_UPDATED = "IsOption4NameUpdated";
    protected static final String KEY_OPTION5_NAME = "Option5Name";
    protected static final String KEY_OPTION5_NAME_IS_UPDATED = "IsOption5NameUpdated";

    /**
     * Flag for TimeRepeat. In homescreenactivities it sits after Option5NameUpdated rather than
     * beside TimeRepeat, so column positions do not follow the constant order.
     */
    protected static final String KEY_IS_REPEATING_HOURS_UPDATED = "IsTimeRepeatUpdated";
    /**
     * Data1Name to Data5Name are TEXT, each with an INTEGER flag, in both homescreenactivities and
     * activitydetails.
     */
    protected static final String KEY_DATA1_NAME = "Data1Name";
    protected static final String KEY_DATA1_NAME_IS_UPDATED = "IsData1NameUpdated";
    protected static final String KEY_DATA2_NAME = "Data2Name";
    protected static final String KEY_DATA2_NAME_IS_UPDATED = "IsData2NameUpdated";
    protected static final String KEY_DATA3_NAME = "Data3Name";
    protected static final String KEY_DATA3_NAME_IS_UPDATED = "IsData3NameUpdated";
    protected static final String KEY_DATA4_NAME = "Data4Name";
    protected static final String KEY_DATA4_NAME_IS_UPDATED = "IsData4NameUpdated";
    protected static final String KEY_DATA5_NAME = "Data5Name";
    protected static final String KEY_DATA5_NAME_IS_UPDATED = "IsData5NameUpdated";
    /**
     * The option values are INTEGER in both activity tables, but activitymessages declares
     * Option1Value as TEXT. The same name holds a number in one place and a string in another.
     */
    protected static final String KEY_OPTION1_VALUE = "Option1Value";
    protected static final String KEY_OPTION1_VALUE_IS_UPDATED = "IsOption1ValueUpdated";
    protected static final String KEY_OPTION2_VALUE = "Option2Value";
    protected static final String KEY_OPTION2_VALUE_IS_UPDATED = "IsOption2ValueUpdated";
    protected static final String KEY_OPTION3_VALUE = "Option3Value";
    protected static final String KEY_OPTION3_VALUE_IS_UPDATED = "IsOption3ValueUpdated";
    protected static final String KEY_OPTION4_VALUE = "Option4Value";
    protected static final String KEY_OPTION4_VALUE_IS_UPDATED = "IsOption4ValueUpdated";
    protected static final String KEY_OPTION5_VALUE = "Option5Value";
    protected static final String KEY_OPTION5_VALUE_IS_UPDATED = "IsOption5ValueUpdated";
    /**
     * The colour codes are TEXT, each with its own flag, and exist only in homescreenactivities.
     */
    protected static final String KEY_OPTION1_COLORCODE = "Option1ColorCode";
    protected static final String KEY_OPTION1_COLORCODE_IS_UPDATED = "IsOption1ColorCodeUpdated";
    protected static final String KEY_OPTION2_COLORCODE = "Option2ColorCode";
    protected static final String KEY_OPTION2_COLORCODE_IS_UPDATED = "IsOption2ColorCodeUpdated";
    protected static final String KEY_OPTION3_COLORCODE = "Option3ColorCode";
    protected static final String KEY_OPTION3_COLORCODE_IS_UPDATED = "IsOption3ColorCodeUpdated";
    protected static final String KEY_OPTION4_COLORCODE = "Option4ColorCode";
    protected static final String KEY_OPTION4_COLORCODE_IS_UPDATED = "IsOption4ColorCodeUpdated";
    protected static final String KEY_OPTION5_COLORCODE = "Option5ColorCode";
    protected static final String KEY_OPTION5_COLORCODE_IS_UPDATED = "IsOption5ColorCodeUpdated";
    /**
     * OwnerGuid and its flag are columns of homescreenactivities, activitydetails and
     * useractivity. OwnerName and its flag appear only in the first two.
     */
    protected static final String KEY_ACTIVITY_OWNER_GUID = "OwnerGuid";
    protected static final String KEY_ACTIVITY_OWNER_GUID_IS_UPDATED = "IsOwnerGuidUpdated";
    /**
     * Flag paired with CreatorGuid, declared a few lines below. Both are columns of
     * homescreenactivities and useractivity.
     */
    protected static final String KEY_IS_CREATOR_GUID_UPDATED = "IsCreatorGuidUpdated";
    protected static final String KEY_ACTIVITY_OWNER_NAME = "OwnerName";
    protected static final String KEY_ACTIVITY_OWNER_NAME_IS_UPDATED = "IsOwnerNameUpdated";
    protected static final String KEY_DISPLAY_HOME_SCREEN = "DisplayOnHomeScreen";
    protected static final String KEY_CREATOR_GUID = "CreatorGuid";


    //Activity  details
    public static final String TABLE_ACTIVITY_DETAILS = "activitydetails";
    protected static final String KEY_ACTIVITY_THEMECODE = "ActivityThemeCode";
    // Activity Instance Table
    public static final String TABLE_ACTIVITY_INSTANCES = "activityinstances";
    /**
     * Autoincremented, so an activity can have any number of instance rows. Each row gets a unique
     * id that is never reused.
     */
    protected static final String KEY_ACTIVITY_INSTANCE_ID = "ActivityInstanceId";
    /**
     * DetailedDate is TEXT, so range queries on it are string comparisons and depend on a
     * consistent format.
     */
    protected static final String KEY_DATE_DETAIL = "DetailedDate";
    /**
     * Declared in this group, but the column exists only in useractivity, where it pairs with
     * UserGuidTrimmed.
     */
    protected static final String KEY_USER_ID_TRIMMED_IS_UPDATED = "IsUserGuidTrimmedUpdated";
    protected static final String KEY_TAKEN_BITMAP = "TakenBitmap";
    /**
     * Same string as KEY_ORDER_COMMENTS. Comments is a column of both activityinstances and
     * orderTable, so either constant names it in SQL.
     */
    protected static final String KEY_INSTANCE_COMMENTS = "Comments";

    //Activity Users
    public static final String TABLE_ACTIVITY_USERS = "activityusers";
    protected static final String KEY_ACTIVITY_USERS_ID = "ActivityUsersUniqueId";
    /**
     * IsAdmin, IsParticipant, IsInvitation and IsCommunity are INTEGER in both activityusers and
     * useractivity.
     */
    protected static final String KEY_IS_ADMIN = "IsAdmin";
    protected static final String KEY_IS_PARTICIPANT = "IsParticipant";
    protected static final String KEY_IS_INVITATION = "IsInvitation";
    protected static final String KEY_IS_COMMUNITY = "IsCommunity";
    protected static final String KEY_IS_ADMIN_IS_UPDATED = "IsAdminUpdated";
    protected static final String KEY_IS_PARTICIPANT_IS_UPDATED = "IsParticipantUpdated";

    /**
     * ActivityGuid is the primary key here, declared in the middle of the column list. The table
     * therefore holds at most one row per activity, whatever the user columns contain.
     */
    public static final String TABLE_USERS_ACTIVITIES = "useractivity";
    /**
     * Exists only in useractivity, alongside NickName.
     */
    protected static final String KEY_NICK_NAME_IS_UPDATED = "IsNickNameUpdated";

    //Alarm Reminders
    public static final String TABLE_USER_ALARM_REMINDERS = "alarmreminders";
    /**
     * Autoincremented key, so reminder ids are never reused after a delete.
     */
    public static final String KEY_MEDICINE_ALARM_REMINDER_ID = "AlarmReminderId";
    public static final String KEY_IS_MEDICINE_ALARM_REMINDER_ID_UPDATED = "IsAlarmReminderIdUpdated";
    public static final String KEY_MEDICINE_REMINDER_ID = "MedicineReminderId";
    public static final String KEY_IS_MEDICINE_REMINDER_ID_UPDATED = "IsMedicineReminderIdUpdated";
    public static final String KEY_IS_MEDICINE_NAME_UPDATED = "IsMedicineNameUpdated";
    /**
     * TEXT column. A time in milliseconds written here is stored as its decimal string, and
     * ordering compares those strings.
     */
    public static final String KEY_MEDICINE_REMINDER_TIME_LONG = "ReminderTimeInLong";
    public static final String KEY_IS_MEDICINE_REMINDER_TIME_LONG_UPDATED = "IsReminderTimeInLongUpdated";
    /**
     * INTEGER counter with its own flag column.
     */
    public static final String KEY_ALARM_REMINDER_COUNTER = "AlaramRemiderCounter";
    public static final String KEY_IS_ALARM_REMINDER_COUNTER_UPDATED = "IsAlaramRemiderCounterUpdated";
    public static final String KEY_REMINDER_MESSAGE = "ReminderMessage";
    public static final String KEY_IS_REMINDER_MESSAGE_UPDATED = "IsReminderMessageUpdated";
    /**
     * Same string as KEY_MESSAGE_TIME, so both constants name the MessageTime column wherever it
     * exists.
     */
    public static final String KEY_REMINDER_TIME = "MessageTime";
    public static final String KEY_IS_REMINDER_TIME_UPDATED = "IsMessageTimeUpdated";
    public static final String KEY_IS_MESSAGE_TYPE_UPDATED = "IsMessageTypeUpdated";
    public static final String KEY_ADDITIONAL_INFO = "AdditionalInfo";
    public static final String KEY_IS_ADDITIONAL_INFO_UPDATED = "IsAdditionalInfoUpdated";
    /**
     * Column of settingstable. Unlike the toggles there, it is TEXT with no DEFAULT, so a new
     * settings row holds NULL here until written.
     */
    protected static final String KEY_NOTIFICATION_MUTE_END_TIME = "NotificationMuteEndTime";

    //Medicine details
    public static final String KEY_MEDICINE_COMMON_SIDE_EFFECT = "CommonSideEffect";
    public static final String KEY_MEDICINE_DAY_FREQUENCY = "MedicineDayFrequency";
    public static final String KEY_IS_MEDICINE_DAY_FREQUENCY_UPDATED = "IsMedicineDayFrequencyUpdated";
    public static final String KEY_MEDICINE_TIME_FREQUENCY = "MedicineTimeFrequency";
    public static final String KEY_IS_MEDICINE_TIME_FREQUENCY_UPDATED = "IsMedicineTimeFrequencyUpdated";
    public static final String KEY_MEDICINE_DOSAGE = "MedicineDosage";
    public static final String KEY_MEDICINE_INFORMATION = "MedicineInfo";
    public static final String KEY_MEDICINE_PRICE = "MedicinePrice";
    public static final String KEY_IS_MEDICINE_PRICE_UPDATED = "IsMedicinePriceUpdated";
    public static final String KEY_MEDICINE_SUBSTITUTE_NAME = "SubstituteName";
    public static final String KEY_MEDICINE_SUBSTITUTE_NUMBER = "SubstituteNumber";
    public static final String KEY_MEDICINE_SUBSTITUTE_QUANTITY = "SubstituteQuantity";
    public static final String KEY_IS_MEDICINE_BEFORE_MEAL = "IsBeforeMeal";
    public static final String KEY_IS_MEDICINE_BEFORE_MEAL_UPDATED = "IsBeforeMealUpdated";
    public static final String KEY_IS_MEDICINE_RECURRING = "IsMedicineRecurring";
    public static final String KEY_IS_MEDICINE_RECURRING_UPDATED = "IsMedicineRecurringUpdated";

    //Activity Messages
    public static final String TABLE_ACTIVITY_MESSAGES = "activitymessages";
    /**
     * Differs from KEY_ACTIVITY_ID only in letter case. SQLite column names are case-insensitive,
     * so one table cannot hold both. activitymessages, notificationstable and mapcoordinatestable
     * use this one.
     */
    protected static final String KEY_MESSAGE_ACTIVITY_ID = "activityGuid";
    protected static final String KEY_MESSAGE_TIME = "MessageTime";
    protected static final String KEY_MESSAGE_BODY = "MessageBody";
    protected static final String KEY_MESSAGE_SENDER_ID = "MessageSenderId";
    protected static final String KEY_RECIEVER_ID = "ReceiverId";
    protected static final String KEY_IS_SYSTEM_GENERATED = "SystemGenerated";
    public static final String KEY_MESSAGE_TYPE = "MessageType";
    protected static final String KEY_MESSAGE_SENDER_NAME = "MessageSenderName";
    protected static final String KEY_MEDIA_PATH = "MediaPath";
    /**
     * MediaUploadStatus, ChatItemPosition, IsNotificationMessage, Option1Name and Option1Value are
     * in the onCreate statement. Older files receive them at step 2 through addColumnToChatTable.
     */
    protected static final String KEY_MEDIA_UPLOAD_STATUS = "MediaUploadStatus";
    protected static final String KEY_CHAT_ITEM_POSITION = "ChatItemPosition";
    protected static final String KEY_IS_MESSAGE_PERSISTANCE_REQUIRED = "IsMessagePersistanceRequired";

    //NOTIFICATION STORE
    public static final String TABLE_NOTIFICATIONS = "notificationstable";
    /**
     * The type depends on the table. It is TEXT in activitymessages and INTEGER PRIMARY KEY
     * AUTOINCREMENT in notificationstable and mapcoordinatestable, where an insert that omits it
     * gets the next id.
     */
    protected static final String KEY_MESSAGE_ID = "MessageID";
    protected static final String KEY_IS_NOTIFICATION_MESSAGE = "IsNotificationMessage";

    //NEW ADDRESSES
    public static final String TABLE_NEW_ADDRESS = "newaddresstable";
    /**
     * INTEGER PRIMARY KEY without AUTOINCREMENT makes this the rowid. Inserting NULL gives one
     * more than the current largest id, so ids can be reused: with rows 1, 2 and 3, deleting 3 and
     * inserting again yields 3.
     */
    protected static final String KEY_NEW_ADDRESS_ID = "NewAddressId";
    protected static final String KEY_NEW_ADDRESS = "NewAddress";
    protected static final String KEY_NEW_lANDMARK = "NewLandmark";
    protected static final String KEY_NEW_CITY = "NewCity";
    /**
     * The street and flat number columns are in onCreate. Older files receive them at step 11
     * through updateNewAddressTable.
     */
    protected static final String KEY_NEW_ADDRESS_STREET = "NewAddressStreet";
    protected static final String KEY_NEW_ADDRESS_FLAT_NO = "NewAddressFlatNumber";
    protected static final String KEY_NEW_COUNTRY = "NewCountry";
    protected static final String KEY_NEW_PINCODE = "NewPincode";
    protected static final String KEY_NEW_TYPE = "NewType";
    protected static final String KEY_NEW_STATE = "NewState";

    //ATTATCHMENTS KEY
    public static final String TABLE_ATTACHMENTS = "attatchmentstable";
    protected static final String KEY_ATTATCHMENT_NAME = "AttatchmentName";
    /**
     * FilePath is TEXT. The PictureId column beside it shares its name with the orderTable and
     * healthrecord columns.
     */
    protected static final String KEY_PATH = "FilePath";

    // TABLE SETTINGS
    public static final String TABLE_SETTINGS = "settingstable";
    protected static final String KEY_IS_REMINDER_NOTIFICATION_ON = "ReminderNotification";
    protected static final String KEY_IS_MY_REMINDER_NOTIFICATION_ON = "MyReminderNotification";
    protected static final String KEY_IS_DEPENDENT_REMINDER_NOTIFICATION_ON = "DependentReminderNotification";
    protected static final String KEY_IS_DEPENDENT_REMINDER_NOTIFICATION_TAKEN_ON = "DependentReminderTaken";
    protected static final String KEY_IS_DEPENDENT_REMINDER_NOTIFICATION_SKIP_ON = "DependentReminderSkip";
    protected static final String KEY_IS_DEPENDENT_REMINDER_NOTIFICATION_MISSED_ON = "DependentReminderMissed";
    protected static final String KEY_IS_ALL_NOTIFICATION_ON = "AllNotification";
    protected static final String KEY_IS_MUTE_FOR_1_DAY = "MuteFor1Day";
    protected static final String KEY_IS_MUTE_FOR_8_HOURS = "MuteFor8Hours";
    protected static final String KEY_IS_MUTE_FOR_1_HOUR = "MuteFor1Hour";
    protected static final String KEY_IS_REMINDER_REPORTS_ON = "ReminderReports";
    protected static final String KEY_IS_MY_REMINDER_REPORTS_ON = "MyReminderReports";
    protected static final String KEY_IS_MY_WEEKLY_INDIVIDUAL_REPORTS_ON = "MyWeeklyIndividualReports";
    protected static final String KEY_IS_MY_WEEKLY_CUMULATIVE_REPORTS_ON = "MyWeeklyCumulativeReports";
    protected static final String KEY_IS_MY_MONTHLY_REPORTS_ON = "MyMonthlyReports";
    protected static final String KEY_IS_DEPENDENT_REMINDER_REPORTS_ON = "DependentReminderReports";
    protected static final String KEY_IS_DEPENDENT_WEEKLY_INDIVIDUAL_REPORTS_ON = "DependentWeeklyIndividualReports";
    protected static final String KEY_IS_DEPENDENT_WEEKLY_CUMULATIVE_REPORTS_ON = "DependentWeeklyCumulativeReports";
    protected static final String KEY_IS_DEPENDENT_MONTHLY_REPORTS_ON = "DependentMonthlyReports";


    //RECENT SEARCH
    public static final String TABLE_RECENT_SEARCH = "recentsearchtable";
    protected static final String KEY_RECENT_SEARCH = "RecentSearch";
    protected static final String KEY_RECENTSEARCH_MEDTYPE = "RecentSearchMedType";
    /**
     * The manufacturer, old price, discount and description columns are in onCreate. Older files
     * receive them at step 13 through updateRecentSearchTable.
     */
    protected static final String KEY_RECENTSEARCH_MED_MANUFACTURE = "RecentSearchManufacture";
    protected static final String KEY_RECENTSEARCH_MED_OLD_PRICE = "RecentSearchMedOldPrice";
    protected static final String KEY_RECENTSEARCH_MED_PRICE_DISCOUNT = "RecentSearchPriceDiscount";
    protected static final String KEY_RECENTSEARCH_MED_SHORT_DESCRIPTION = "RecentSearchDescription";
    protected static final String KEY_RECENTSEARCH_ID = "RecentSearchID";
    protected static final String KEY_RECENTSEARCH_PRODUCT_ID = "RecentSearchProductID";
    /**
     * MedicineType is a column of recentsearchtable, orderitemsTable and every product list table.
     * It is separate from RecentSearchMedType, which sits in the same recent-search table.
     */
    public static final String KEY_MEDTYPE = "MedicineType";


    // COORDINATE TABLE
    public static final String TABLE_MAP_COORDINATE = "mapcoordinatestable";
    /**
     * Latitude and longitude are TEXT in both mapcoordinatestable and newaddresstable, so numeric
     * range filters on them need a CAST.
     */
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";

    //ALL MEDICINE SEARCH TABLE
    public static final String TABLE_ALL_MEDICINE = "allsearchmedicinetable";
    protected static final String KEY_PHARMACY_PINCODE_ID = "PharmacyPincodeID";
    protected static final String KEY_PHARMACY_PINCODE = "PharmacyPincode";
    public static final String KEY_MEDICINE_ID = "MedicineId";
    /**
     * MedicineName is shared by alarmreminders, orderitemsTable and the product list tables.
     */
    public static final String KEY_MEDICINE_NAME = "MedicineName";
    protected static final String KEY_PHARMACY_PINCODE_MAX_DISCOUNT = "PharmacyPincodeMaxDiscount";

    //ORDER ITEMS TABLE
    public static final String TABLE_ORDER_ITEMS = "orderitemsTable";
    /**
     * OrderProduct is in onCreate. Older files receive it at step 10 through updateOrderTabl86.
     */
    protected static final String KEY_ORDER_PRODUCT = "OrderProduct";
    /**
     * The column is named simply Id and is TEXT in orderitemsTable, ProductManufactureDetails and
     * the product list tables.
     */
    protected static final String KEY_PRODUCT_ID = "Id";
    /**
     * Quantity, price, unit price, discount and original cost are all TEXT. Ordering by price
     * compares strings, so "100" comes before "20".
     */
    protected static final String KEY_PRODUCT_QUANTITY = "ProductQuantity";
    protected static final String KEY_PRODUCT_PRICE = "PriceValue";
    protected static final String KEY_DISCOUNT = "Discount";
    protected static final String KEY_MANUFACTURER_NAME = "ProductManufacturerName";
    protected static final String KEY_COLOR_CODE = "ProductColorCode";
    /**
     * AllOrderitems is one TEXT column of orderTable.
     */
    protected static final String KEY_ALL_ITEMS = "AllOrderitems";
    /**
     * Same string as COLUMN_PROFILE_ID. customerId is a column of both chat tables.
     */
    protected static final String KEY_PROFILE_ID = "customerId";
    protected static final String KEY_ORDER_STORE_ID = "StoreId";
    /**
     * StoreTiming and StoreLatActive are in onCreate. Older files receive them at step 8.
     */
    protected static final String KEY_ORDER_STORE_TIMING = "StoreTiming";
    protected static final String KEY_ORDER_STORE_LAST_ACTIVE = "StoreLatActive";
    protected static final String KEY_ORDER_COMMENTS = "Comments";
    /**
     * UnitPrice and CategoryName are added to older orderitemsTable files at step 3 through
     * updateOrderItemTable.
     */
    protected static final String KEY_PRODUCT_UNIT_PRICE = "UnitPrice";
    protected static final String KEY_PRODUCT_CATEGORY_NAME = "CategoryName";
    /**
     * ManufacturerId and CategoryId are added to older orderitemsTable files at step 7. Together
     * with Id, they are the only columns of ProductManufactureDetails.
     */
    protected static final String KEY_PRODUCT_MANUFACTURER_ID = "ManufacturerId";
    protected static final String KEY_PRODUCT_CATEGORY_ID = "CategoryId";
    /**
     * ProductImage is a column of the five product list tables but not of orderitemsTable, which
     * has ParentActivityGuid and OrderProduct instead.
     */
    protected static final String KEY_PRODUCT_IMAGE = "ProductImage";
    protected static final String KEY_ORIGINAL_PRODUCT_COST = "ProductOriginalCost";


    //HEALTH RECORD TABLE
    public static final String TABLE_HEALTH_RECORD = "healthrecord";
    public static final String KEY_DESCRIPTION = "Description";
    public static final String KEY_TITLE = "Title";
    /**
     * UserId, a different column name from the UserGuid used in the activity tables.
     */
    public static final String KEY_USERID = "UserId";
    public static final String KEY_HEALTHRECORD_TYPE = "HealthRecordType";
    public static final String KEY_HEALTHRECORD_ID = "HealthRecordId";
    public static final String KEY_HEALTHRECORD_DOCTOR = "HealthRecordDoctor";
    public static final String KEY_HEALTHRECORD_PATIENT = "HealthRecordPatient";
    public static final String KEY_HEALTHRECORD_TIME = "HealthRecordTime";
    /**
     * Same string as KEY_ORDER_PICTURE_ID. PictureId is a column of attatchmentstable, orderTable
     * and healthrecord.
     */
    public static final String KEY_PICTUREID = "PictureId";

    //PRODUCT MANUFACTURE DETAILS TABLE
    public static final String TABLE_PRODUCT_MANUFACTURER_CATEGORY_DETAILS = "ProductManufactureDetails";


    //Step Counter

    public static final String TABLE_STEP_COUNTER = "stepcounter";
    protected static final String KEY_STEPS = "steps";
    protected static final String KEY_STEPS_TO_SYNC = "StepsToSynced";
    protected static final String KEY_DATE = "date";
    protected static final String KEY_ISSTEPSYNCED = "IsStepSynced";


    //PHARMACY PINCODE TABLE
    public static final String TABLE_PHARMACY_PINCODE = "pharmacypincode";

    //ORDERS TABLE
    public static final String TABLE_ORDERS = "orderTable";
    protected static final String KEY_ORDER_ID = "OrderId";
    protected static final String KEY_ORDER_BILL_REQUIRED = "BillRequired";
    /**
     * HasPrescription is INTEGER and is added to older files at step 6.
     */
    protected static final String KEY_HAS_PRESCRIPTION = "HasPrescription";
    protected static final String KEY_ORDER_CONTENT_TYPE = "ContentType";
    /**
     * CreatedOnUtc is TEXT, as are the charges, total and status id below, so numeric use needs
     * conversion in code or a CAST.
     */
    protected static final String KEY_ORDER_CREATED_ON = "CreatedOnUtc";
    protected static final String KEY_ORDER_DELIVERY_CHARGES = "DeliveryFee";
    protected static final String KEY_ORDER_DOCTOR_NAME = "DoctorName";
    protected static final String KEY_ORDER_PACKAGE_CHARGES = "PackageCharge";
    protected static final String KEY_ORDER_PATIENT_NAME = "PatientName";
    protected static final String KEY_ORDER_SERVICS_CHARGES = "ServiceCharge";
    protected static final String KEY_ORDER_STATUS_ID = "OrderStatusId";
    protected static final String KEY_ORDER_EXTENTION = "Extension";
    protected static final String KEY_ORDER_NOTES = "Note";
    protected static final String KEY_ORDER_TOTAL = "OrderTotal";
    protected static final String KEY_ORDER_IMAGE_NAME = "ImageName";
    protected static final String KEY_ORDER_ADDRESS_ID = "addressid";
    protected static final String KEY_ORDER_PICTURE_ID = "PictureId";

    //USER CHAT TABLE
    protected static final String COLUMN_CHAT_ID="Chatid";
    protected static final String COLUMN_AUTHOR_ID="senderId";
    protected static final String COLUMN_PROFILE_ID="customerId";
    protected static final String COLUMN_CHAT_MESSAGE="chatmessage";
    protected static final String COLUMN_CHAT_MESSAGE_TYPE="chatmessageType";
    protected static final String COLUMN_CHAT_READ="IsChatRead";
    protected static final String COLUMN_IS_ADMIN_CHAT="chatIsAdmin";
    protected static final String COLUMN_CHAT_PARENT_ID="ChatParentId";
    protected static final String COLUMN_CHAT_PARENT_DATA="ChatParentData";
    protected static final String COLUMN_IS_USER_CHAT="chatIsUser";
    protected static final String COLUMN_CHAT_AVATAR="Chatavatar";
    protected static final String COLUMN_CHAT="Chat";
    protected static final String COLUMN_CHAT_NAME="Chatname";

    //ORDER CHAT TABLE
    protected static final String TABLE_ORDER_CHAT="ChatOrderLevelDB";


    //MEDICIMES TABLES
    public static final String TABLE_CART = "TableCart";
    public static final String TABLE_TO_SELLER_PRODUCTS = "TableSellerProducts";
    public static final String TABLE_SUGGESTED_PRODUCTS = "TableSuggestedProducts";
    public static final String TABLE_WISHLIST_PRODUCTS = "TableWishlistProducts";
    public static final String TABLE_DISCOUNTS = "TableDiscounts";
    public static final String TABLE_MANUFACTURERS = "TableManufacturers";
    public static final String TABLE_NEWLY_PRODUCTS = "TableNewlyProducts";
    protected static final String TABLE_CHAT = "ChatDB";
    /**
     * Every discount column, amounts, percentage and dates included, is TEXT, and the table has no
     * key.
     */
    protected static final String KEY_HOME_DISCOUNT_ID = "HomeDiscountID";
    protected static final String KEY_HOME_DISCOUNT_AMOUNT = "HomeDiscountAmount";
    protected static final String KEY_HOME_DISCOUNT_COUPON_CODE = "HomeCouponCode";
    protected static final String KEY_HOME_DISCOUNT_CREATED_DATE = "HomeDiscountCreatedOnUtc";
    protected static final String KEY_HOME_DISCOUNT_DESCRIPTION = "HomeDiscountDescription";
    protected static final String KEY_HOME_DISCOUNT_END_DATE = "HomeDiscountEndDateUtc";
    protected static final String KEY_HOME_DISCOUNT_NAME = "HomeDiscountName";
    protected static final String KEY_HOME_DISCOUNT_PERCENTAGE = "HomeDiscountPercentage";
    protected static final String KEY_HOME_DISCOUNT_START_DATE = "HomeDiscountStartDateUtc";
    protected static final String KEY_HOME_MAX_DISCOUNT_AMOUNT = "HomeMaximumDiscountAmount";
    protected static final String KEY_HOME_DISCOUNT_TYPE_ID = "HomeDiscountTypeId";

    protected static final String KEY_HOME_MANUFACTURER_ID = "ManufacturerHomeScreenId";
    protected static final String KEY_HOME_MANUFACTURER_IMAGE = "ManufacturerHomeScreenImage";
    protected static final String KEY_HOME_MANUFACTURER_NAME = "ManufacturerHomeScreenName";
    /**
     * DisplayOrder is TEXT, so ordering by it compares strings and "10" sorts before "9".
     */
    protected static final String KEY_HOME_MANUFACTURER_DISPLAY_ORDER = "ManufacturerHomeScreenDisplayOrder";

    // Articles Table
    public static final String TABLE_ARTICLES = "TableArticles";
    public static final String KEY_ARTICLE_ID = "ArticleID";
    public static final String KEY_ARTICLE_TITLE = "ArticleTitle";
    public static final String KEY_ARTICLE_DESCRIPTION = "ArticleDescription";
    public static final String KEY_ARTICLE_BOOKMARKED = "HasBookmarkedIt";
    public static final String KEY_ARTICLE_LIKED = "HasLikedIt";
    public static final String KEY_ARTICLE_COMMENTS_COUNT = "CommentsCount";
    public static final String KEY_ARTICLE_LIKES_COUNT = "LikesCount";
    public static final String KEY_ARTICLE_IMAGE = "Image";
    public static final String KEY_ARTICLE_CATEGORIES = "ArticleCategories";
    public static final String KEY_ARTICLE_CREATED_DATE = "ArticleCreatedDate";

    // Home Categories Table
    public static final String TABLE_HOME_CATEGORIES = "TableHomeCategories";
    public static final String KEY_CATEGORY_HOME_ID = "CategoryHomeID";
    public static final String KEY_CATEGORY_HOME_CREATED_DATE = "CategoryHomeCreatedDate";
    public static final String KEY_CATEGORY_HOME_DESCRIPTION = "CategoryHomeDescription";
    public static final String KEY_CATEGORY_HOME_NAME = "CategoryHomeName";
    public static final String KEY_CATEGORY_HOME_DISPLAYORDER = "CategoryHomeDisplayOrder";
    public static final String KEY_CATEGORY_HOME_IMAGE = "CategoryHomeImage";
    public static final String KEY_CATEGORY_HOME_ISDELETED = "CategoryHomeIsDeleted";
    public static final String KEY_CATEGORY_HOME_ISPUBLISHED = "CategoryHomePublished";
    public static final String KEY_CATEGORY_HOME_OPTION1 = "CategoryHomeOption1";
    /**
     * Already part of queryToCreateCategoryHomeTable, and also the column the step-12 ALTER adds.
     */
    public static final String KEY_CATEGORY_HOME_TYPE = "CategoryHomeType";
    public static final String KEY_CATEGORY_HOME_PARENTID = "CategoryHomeParentId";

    // New Healthrecords Table
    public static final String TABLE_HEALTH_RECORD_NEW = "TableHealthRecordsNew";
    public static final String KEY_NEW_HEALTH_RECORD_ID = "NewHealthRecordId";
    public static final String KEY_NEW_HEALTH_RECORD_TITLE = "NewHealthRecordTitle";
    public static final String KEY_NEW_HEALTH_RECORD_DESCRIPTION = "NewHealthRecordDescription";
    public static final String KEY_NEW_HEALTH_RECORD_CREATED_ON = "NewHealthRecordCreatedOn";
    public static final String KEY_NEW_HEALTH_RECORD_TYPE = "NewHealthRecordType";
    public static final String KEY_NEW_HEALTH_RECORD_DOCTOR = "NewHealthRecordDOCTOR";
    public static final String KEY_NEW_HEALTH_RECORD_PATIENT = "NewHealthRecordPatient";
    public static final String KEY_NEW_HEALTH_RECORD_IMAGES = "NewHealthRecordImages";

    // Pill Reminder
    public static final String TABLE_PILL_REMINDER = "TablePillReminder";
    public static final String KEY_PILL_REMINDER_ID = "PillReminderId";
    public static final String KEY_PILL_NAME = "PillName";
    public static final String KEY_PILL_TYPE = "PillType";
    public static final String KEY_PILL_SHAPE_TYPE = "PillShapeType";
    public static final String KEY_PILL_COLOR_CODE = "PillColorCode";
    public static final String KEY_PILL_DOSAGE = "PillDosage";
    public static final String KEY_PILL_DOSAGE_TIMES = "PillDosageTimes";
    public static final String KEY_PILL_IMAGE = "PillImage";
    public static final String KEY_PILL_CREATED_DATE = "PillCreatedDate";
    public static final String KEY_PILL_RECURRING_VALUE = "PillRecurringValue";
    public static final String KEY_PILL_IS_MODULAR_VIEW = "PillIsModulerView";
    public static final String KEY_PILL_IS_RECURRING = "PillIsRecurring";
    public static final String KEY_PILL_IS_SELECT_ALL = "PillIsSelectAll";
    public static final String KEY_PILL_SLOTS = "PillReminderSlots";
    public static final String KEY_PILL_ALARM = "PillAlarm";
    public static final String KEY_PILL_OPTION1 = "PillOption1";
    public static final String KEY_PILL_OPTION2 = "PillOption2";
    public static final String KEY_PILL_OPTION3 = "PillOption3";
    public static final String KEY_PILL_OPTION4 = "PillOption4";
    protected static final String KEY_PILL_REMINDER_NAME = "PillReminderName";
    protected static final String KEY_PILL_REMINDER_ALARM = "PillReminderalarm";
    protected static final String KEY_PILL_REMINDER_IS_ALARM_SET = "IsAlarmSet";
    protected static final String KEY_PILL_REMINDER_IS_MODULER = "PillReminderIsModuler";
    protected static final String KEY_PILL_REMINDER_IS_RECURRING = "PillReminderIsRecurring";
    protected static final String KEY_PILL_REMINDER_RECURRING_FREQUENCY = "PillReminderRecurringFrequency";
    protected static final String KEY_PILL_REMINDER_REPEATING_DAYS = "PillReminderRepeatingDays";
    protected static final String KEY_PILL_REMINDER_REPEATING_HOURS = "PillReminderRepeatingHours";
    protected static final String KEY_PILL_REMINDER_START_DATE = "PillReminderStartDate";
    protected static final String KEY_PILL_REMINDER_END_DATE = "PillReminderEndDate";

    // Pill Reminder Slots
    public static final String TABLE_PILL_REMINDER_SLOTS = "TablePillReminderSlot";
    public static final String KEY_PILL_REMINDER_SLOT_ID = "PillReminderSlotId";
    public static final String KEY_PILL_REMINDER_SLOT_DAY = "PillReminderSlotDay";
    public static final String KEY_PILL_REMINDER_SLOT_TIME = "PillReminderSlotTime";
    public static final String KEY_PILL_REMINDER_SLOT_PARENT_ID = "PillReminderSlotParentId";
    /**
     * The sync, skipped and taken flags are INTEGER.
     */
    public static final String KEY_PILL_REMINDER_SLOT_IS_SYNC = "PillReminderSlotIsSync";
    public static final String KEY_PILL_REMINDER_SLOT_IS_SKIPPED = "PillReminderSlotisSkipped";
    public static final String KEY_PILL_REMINDER_SLOT_IS_TAKEN = "PillReminderSlotisTaken";
    public static final String KEY_PILL_REMINDER_SLOT_OPTION1 = "PillReminderSlotOption1";
    public static final String KEY_PILL_REMINDER_SLOT_OPTION2 = "PillReminderSlotOption2";

    // Tables
    public static final String TABLE_HOME_HEALTH_ISSUES = "TableHomeHealthIssues";
    /**
     * The value is TableHealthCategoryTypes, keyed by HealthLocatorId.
     */
    public static final String TABLE_HEALTH_LOCATOR_TYPES = "TableHealthCategoryTypes";

    // Health Type
    protected static final String KEY_HEALTH_LOCATOR_ID = "HealthLocatorId";
    protected static final String KEY_HEALTH_LOCATOR_NAME = "HealthLocatorName";
    protected static final String KEY_HEALTH_LOCATOR_IMAGE = "HealthLocatorImage";



    /**
     * Building the helper neither opens nor creates the file. That happens on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public BookMEDSDBHandler(Context con) {
        // A null cursor factory makes queries return the default cursor type.
        super(con, DATABASE_NAME, null, DATABASE_VERSION);
        this.con = con;
    }

    /**
     * Called once, when the file has no schema yet (stored version 0). It writes the whole
     * version-15 layout directly, so a new install never passes through the numbered steps in
     * onUpgrade, and every column those steps add must already be in these statements.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The statements run in the listed order inside one try. If one throws, every CREATE after
        // it is skipped, the catch returns normally, and the helper then stamps the file with
        // DATABASE_VERSION.
        try {

            // UserKeyDetails holds an autoincrement id, TEXT profile and vitals columns, and the
            // two INTEGER flags.
            db.execSQL("CREATE TABLE "+TABLE_USER_KEY_INFORMATION+"("+BookMEDSDBHandler.KEY_USER_TABLE_ID+" INTEGER PRIMARY KEY AUTOINCREMENT ,"+BookMEDSDBHandler.KEY_USER_ID_TRIMMED+" TEXT ,"+BookMEDSDBHandler.KEY_DEVICE_ID+" TEXT , "+BookMEDSDBHandler.KEY_IS_ZIBMI_USER+" INTEGER , "+BookMEDSDBHandler.KEY_IS_ZIBMI_COMMUNITY+" INTEGER , "+BookMEDSDBHandler.KEY_EMAIL_ADDRESS+" TEXT , "+BookMEDSDBHandler.KEY_DEVICE_UNIQUE_ID+" TEXT ,"+BookMEDSDBHandler.KEY_PHONE_NUMBER+" TEXT ,"+BookMEDSDBHandler.KEY_NICK_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_BACKEND_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_SHARED_SECRET+" TEXT ,"+BookMEDSDBHandler.KEY_USER_PERSONAL_STATUS+" TEXT ,"+BookMEDSDBHandler.KEY_USER_PROFILE_PICTURE+" TEXT ,"+BookMEDSDBHandler.KEY_PROFILE_ADDRESS+" TEXT ,"+BookMEDSDBHandler.KEY_PROFILE_CITY+" TEXT ,"+BookMEDSDBHandler.KEY_USER_COUNTRY+" TEXT ,"+BookMEDSDBHandler.KEY_USER_PINCODE+" TEXT ,"+BookMEDSDBHandler.KEY_USER_LANDMARK+" TEXT ,"+BookMEDSDBHandler.KEY_USER_GENDER+" TEXT ,"+BookMEDSDBHandler.KEY_USER_BLOOD_GROUP+" TEXT ,"+BookMEDSDBHandler.KEY_USER_BLOOD_PRESSURE+" TEXT ,"+BookMEDSDBHandler.KEY_USER_DOB+" TEXT ,"+BookMEDSDBHandler.KEY_USER_SYSTOLIC+" TEXT ,"+BookMEDSDBHandler.KEY_USER_DIASTOLIC+" TEXT ,"+BookMEDSDBHandler.KEY_USER_BMI_HEIGHT+" TEXT ,"+BookMEDSDBHandler.KEY_USER_BMI_WEIGHT+" TEXT ,"+BookMEDSDBHandler.KEY_PROFILE_STATE+" TEXT , "+BookMEDSDBHandler.KEY_IMAGE_URI+" TEXT , "+ BookMEDSDBHandler.KEY_ALARM_COUNT +" TEXT ,"+ BookMEDSDBHandler.KEY_USER_HEALTHISSUS +" TEXT ,"+ BookMEDSDBHandler.KEY_PASSWORD_SALT +" TEXT )");

            db.execSQL("CREATE TABLE "+TABLE_VENDOR_TABLE+"("+BookMEDSDBHandler.KEY_ACTIVITY_ID+" TEXT PRIMARY KEY not null,"+BookMEDSDBHandler.KEY_VENDOR_GUID+" TEXT,"+BookMEDSDBHandler.KEY_VENDOR_LOGO_BASE64+" TEXT,"+BookMEDSDBHandler.KEY_VENDOR_NAME+" TEXT,"+BookMEDSDBHandler.KEY_VENDOR_PHONE_NUMBER+" TEXT,"+BookMEDSDBHandler.KEY_VENDOR_ADDRESS+" TEXT )");

            // homescreenactivities, keyed by ActivityGuid. Most columns are a TEXT or INTEGER
            // value followed by its INTEGER Is...Updated flag.
            db.execSQL("CREATE TABLE "+TABLE_USER_HOME_SCREEN_ACTIVITIES+"("+BookMEDSDBHandler.KEY_ACTIVITY_ID+" TEXT PRIMARY KEY not null,"+BookMEDSDBHandler.KEY_PARENT_ACTIVITY_ID+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_IS_BACKEND_PERSISTANCE_REQUIRED+" INTEGER ,"+BookMEDSDBHandler.KEY_ACTIVITY_NAME+" TEXT , "+BookMEDSDBHandler.KEY_ACTIVITY_NAME_IS_UPATED+" INTEGER ,"+BookMEDSDBHandler.KEY_ACTIVITY_ICON+" TEXT , "+BookMEDSDBHandler.KEY_ACTIVITY_ICON_IS_UPATED+" INTEGER ,"+BookMEDSDBHandler.KEY_ACTIVITY_TYPE+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_DESCRIPTION+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_DESCRIPTION_IS_UPATED+" INTEGER , "+BookMEDSDBHandler.KEY_IS_INVITED+" "+ " INTEGER , "+BookMEDSDBHandler.KEY_IS_INVITED_IS_UPATED+"  INTEGER , "+BookMEDSDBHandler.KEY_ADD_PARENT_USERS+" INTEGER , "+BookMEDSDBHandler.KEY_USER_TYPE+" TEXT , "+BookMEDSDBHandler.KEY_UNREAD_MESSAGES+" INTEGER  ,"+BookMEDSDBHandler.KEY_LAST_MESSAGE_BY_IS_UPDATED+" INTEGER  ,"+BookMEDSDBHandler.KEY_LAST_MESSAGE_IS_UPDATED+" INTEGER  ,"+BookMEDSDBHandler.KEY_LAST_MESSAGE_TIME_IS_UPDATED+" INTEGER  ,"+BookMEDSDBHandler.KEY_LAST_MESSAGE+" TEXT ,"+BookMEDSDBHandler.KEY_LAST_MESSAGE_BY+" TEXT ,"+BookMEDSDBHandler.KEY_LAST_MESSAGE_TIME+" TEXT ,"+BookMEDSDBHandler.KEY_LAST_MESSAGE_TYPE+" TEXT ,"+BookMEDSDBHandler.KEY_PARTICIPANT_COUNT+" INTEGER ,"+BookMEDSDBHandler.KEY_PARTICIPANT_COUNT_IS_UPDATED+" INTEGER , "+BookMEDSDBHandler.KEY_TIME_STAMP_LONG+" TEXT ,"+BookMEDSDBHandler.KEY_IS_REPEAT_ACTIVITY+" INTEGER ,"+BookMEDSDBHandler.KEY_IS_RECURRING_ACTIVITY+" INTEGER ,"+BookMEDSDBHandler.KEY_IS_RECURRING_ACTIVITY_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_START_DATE+" TEXT ,"+BookMEDSDBHandler.KEY_IS_START_DATE_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_END_DATE+" TEXT ,"+BookMEDSDBHandler.KEY_IS_END_DATE_UPATED+" INTEGER ,"+BookMEDSDBHandler.KEY_ACTIVITY_ETA+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_ETA_IS_UPATED+" INTEGER ,"+BookMEDSDBHandler.KEY_RECURRING_FREQUENCY+" TEXT ,"+BookMEDSDBHandler.KEY_IS_RECURRING_FREQUENCY_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_REPEATING_DAYS+" TEXT ,"+BookMEDSDBHandler.KEY_IS_REPEATING_DAYS_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_REPEATING_HOURS+" TEXT ,"+BookMEDSDBHandler.KEY_OPTION1_NAME+" TEXT,"+BookMEDSDBHandler.KEY_OPTION1_NAME_IS_UPDATED+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION2_NAME+" TEXT,"+BookMEDSDBHandler.KEY_OPTION2_NAME_IS_UPDATED+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION3_NAME+" TEXT,"+BookMEDSDBHandler.KEY_OPTION3_NAME_IS_UPDATED+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION4_NAME+" TEXT,"+BookMEDSDBHandler.KEY_OPTION4_NAME_IS_UPDATED+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION5_NAME+" TEXT,"+BookMEDSDBHandler.KEY_OPTION5_NAME_IS_UPDATED+" INTEGER,"+BookMEDSDBHandler.KEY_IS_REPEATING_HOURS_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_DATA1_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_DATA1_NAME_IS_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_DATA2_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_DATA2_NAME_IS_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_DATA3_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_DATA3_NAME_IS_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_DATA4_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_DATA4_NAME_IS_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_DATA5_NAME+" TEXT,"+BookMEDSDBHandler.KEY_DATA5_NAME_IS_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_OPTION1_VALUE+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION1_VALUE_IS_UPDATED+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION2_VALUE+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION2_VALUE_IS_UPDATED+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION3_VALUE+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION3_VALUE_IS_UPDATED+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION4_VALUE+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION4_VALUE_IS_UPDATED+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION5_VALUE+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION5_VALUE_IS_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_OPTION1_COLORCODE+" TEXT ,"+BookMEDSDBHandler.KEY_OPTION1_COLORCODE_IS_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_OPTION2_COLORCODE+" TEXT ,"+BookMEDSDBHandler.KEY_OPTION2_COLORCODE_IS_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_OPTION3_COLORCODE+" TEXT ,"+BookMEDSDBHandler.KEY_OPTION3_COLORCODE_IS_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_OPTION4_COLORCODE+" TEXT ,"+BookMEDSDBHandler.KEY_OPTION4_COLORCODE_IS_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_OPTION5_COLORCODE+" TEXT ,"+BookMEDSDBHandler.KEY_OPTION5_COLORCODE_IS_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_ACTIVITY_OWNER_GUID+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_OWNER_GUID_IS_UPDATED+" INTEGER  , "+BookMEDSDBHandler.KEY_ACTIVITY_OWNER_NAME+" TEXT , "+BookMEDSDBHandler.KEY_ACTIVITY_OWNER_NAME_IS_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_DISPLAY_HOME_SCREEN+" INTEGER  ,"+BookMEDSDBHandler.KEY_CREATOR_GUID+" TEXT ,"+BookMEDSDBHandler.KEY_IS_CREATOR_GUID_UPDATED+" INTEGER )");

            // activitydetails: ThemeCode sits between Option1ValueUpdated and Option2Value, so
            // column positions do not follow the option order.
            db.execSQL("CREATE TABLE "+TABLE_ACTIVITY_DETAILS+"("+BookMEDSDBHandler.KEY_ACTIVITY_ID+" TEXT PRIMARY KEY not null,"+BookMEDSDBHandler.KEY_ACTIVITY_DESCRIPTION+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_DESCRIPTION_IS_UPATED+" INTEGER ,"+BookMEDSDBHandler.KEY_ACTIVITY_NAME+" TEXT , "+BookMEDSDBHandler.KEY_ACTIVITY_NAME_IS_UPATED+" INTEGER ,"+BookMEDSDBHandler.KEY_ACTIVITY_OWNER_GUID+" TEXT , "+BookMEDSDBHandler.KEY_ACTIVITY_TYPE+" TEXT , "+BookMEDSDBHandler.KEY_ACTIVITY_OWNER_GUID_IS_UPDATED+" INTEGER , "+BookMEDSDBHandler.KEY_ACTIVITY_OWNER_NAME+" TEXT , "+BookMEDSDBHandler.KEY_ACTIVITY_OWNER_NAME_IS_UPDATED+" INTEGER , "+BookMEDSDBHandler.KEY_ADD_PARENT_USERS+" INTEGER ,"+BookMEDSDBHandler.KEY_PARENT_ACTIVITY_ID+" TEXT,"+BookMEDSDBHandler.KEY_OPTION1_NAME+" TEXT,"+BookMEDSDBHandler.KEY_OPTION1_NAME_IS_UPDATED+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION2_NAME+" TEXT,"+BookMEDSDBHandler.KEY_OPTION2_NAME_IS_UPDATED+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION3_NAME+" TEXT,"+BookMEDSDBHandler.KEY_OPTION3_NAME_IS_UPDATED+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION4_NAME+" TEXT,"+BookMEDSDBHandler.KEY_OPTION4_NAME_IS_UPDATED+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION5_NAME+" TEXT,"+BookMEDSDBHandler.KEY_OPTION5_NAME_IS_UPDATED+" INTEGER,"+BookMEDSDBHandler.KEY_DATA1_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_DATA1_NAME_IS_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_DATA2_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_DATA2_NAME_IS_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_DATA3_NAME+" TEXT,"+BookMEDSDBHandler.KEY_DATA3_NAME_IS_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_DATA4_NAME+" TEXT,"+BookMEDSDBHandler.KEY_DATA4_NAME_IS_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_DATA5_NAME+" TEXT,"+BookMEDSDBHandler.KEY_DATA5_NAME_IS_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_OPTION1_VALUE+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION1_VALUE_IS_UPDATED+" INTEGER,"+BookMEDSDBHandler.KEY_ACTIVITY_THEMECODE+" TEXT , "+BookMEDSDBHandler.KEY_OPTION2_VALUE+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION2_VALUE_IS_UPDATED+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION3_VALUE+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION3_VALUE_IS_UPDATED+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION4_VALUE+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION4_VALUE_IS_UPDATED+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION5_VALUE+" INTEGER,"+BookMEDSDBHandler.KEY_OPTION5_VALUE_IS_UPDATED+" INTEGER,"+BookMEDSDBHandler.KEY_IS_REPEAT_ACTIVITY+" INTEGER ,"+BookMEDSDBHandler.KEY_REPEATING_DAYS+" TEXT ,"+BookMEDSDBHandler.KEY_REPEATING_HOURS+" TEXT, "+BookMEDSDBHandler.KEY_ACTIVITY_ETA+" TEXT, "+BookMEDSDBHandler.KEY_ACTIVITY_ETA_IS_UPATED+" INTEGER ,"+BookMEDSDBHandler.KEY_START_DATE+" TEXT,"+BookMEDSDBHandler.KEY_IS_START_DATE_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_END_DATE+" TEXT ,"+BookMEDSDBHandler.KEY_IS_END_DATE_UPATED+" INTEGER ,"+BookMEDSDBHandler.KEY_IS_RECURRING_FREQUENCY_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_RECURRING_FREQUENCY+" TEXT,"+BookMEDSDBHandler.KEY_ACTIVITY_IS_BACKEND_PERSISTANCE_REQUIRED+" INTEGER )");

            // activityinstances requires a non-null ActivityGuid, while the instance id is
            // assigned automatically.
            db.execSQL("CREATE TABLE "+TABLE_ACTIVITY_INSTANCES+"("+BookMEDSDBHandler.KEY_ACTIVITY_INSTANCE_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+BookMEDSDBHandler.KEY_ACTIVITY_ID+" TEXT not null,"+BookMEDSDBHandler.KEY_DATE_DETAIL+" TEXT ,"+BookMEDSDBHandler.KEY_USER_ID_TRIMMED+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_TYPE+" TEXT , "+BookMEDSDBHandler.KEY_TAKEN_BITMAP+" TEXT , "+BookMEDSDBHandler.KEY_INSTANCE_COMMENTS+" TEXT)");

            db.execSQL("CREATE TABLE "+TABLE_ACTIVITY_USERS+"("+BookMEDSDBHandler.KEY_ACTIVITY_USERS_ID+" INTEGER PRIMARY KEY autoincrement,"+BookMEDSDBHandler.KEY_USER_ID+" TEXT ,"+BookMEDSDBHandler.KEY_USER_ID_TRIMMED+" TEXT ,"+BookMEDSDBHandler.KEY_PHONE_NUMBER+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_ID+" TEXT , "+BookMEDSDBHandler.KEY_NICK_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_USER_PROFILE_PICTURE+" TEXT ,"+BookMEDSDBHandler.KEY_IMAGE_URI+" TEXT, "+BookMEDSDBHandler.KEY_IS_ADMIN+" INTEGER,"+BookMEDSDBHandler.KEY_IS_PARTICIPANT+" INTEGER,"+BookMEDSDBHandler.KEY_IS_INVITATION+" INTEGER,"+BookMEDSDBHandler.KEY_IS_COMMUNITY+" INTEGER)");

            db.execSQL("CREATE TABLE "+TABLE_USERS_ACTIVITIES+"("+BookMEDSDBHandler.KEY_USER_ID_TRIMMED+" TEXT ,"+BookMEDSDBHandler.KEY_USER_ID_TRIMMED_IS_UPDATED+" INTEGER,"+BookMEDSDBHandler.KEY_USER_ID+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_OWNER_GUID+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_OWNER_GUID_IS_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_CREATOR_GUID+" TEXT ,"+BookMEDSDBHandler.KEY_IS_CREATOR_GUID_UPDATED+" INTEGER,"+BookMEDSDBHandler.KEY_ACTIVITY_ID+" TEXT PRIMARY KEY not null ,"+BookMEDSDBHandler.KEY_NICK_NAME+" TEXT ,"+ BookMEDSDBHandler.KEY_NICK_NAME_IS_UPDATED+" INTEGER,"+ BookMEDSDBHandler.KEY_IS_ADMIN_IS_UPDATED+" INTEGER,"+BookMEDSDBHandler.KEY_IS_PARTICIPANT_IS_UPDATED+" INTEGER,"+BookMEDSDBHandler.KEY_IS_ADMIN+" INTEGER,"+BookMEDSDBHandler.KEY_IS_PARTICIPANT+" INTEGER,"+BookMEDSDBHandler.KEY_IS_COMMUNITY+" INTEGER,"+BookMEDSDBHandler.KEY_IS_INVITATION+" INTEGER  )");

            db.execSQL("CREATE TABLE "+TABLE_USER_ALARM_REMINDERS+"("+BookMEDSDBHandler.KEY_MEDICINE_ALARM_REMINDER_ID+" INTEGER PRIMARY KEY AUTOINCREMENT ,"+BookMEDSDBHandler.KEY_MEDICINE_REMINDER_ID+" TEXT ,"+BookMEDSDBHandler.KEY_IS_MEDICINE_REMINDER_ID_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_MEDICINE_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_IS_MEDICINE_NAME_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_START_DATE+" TEXT ,"+BookMEDSDBHandler.KEY_IS_START_DATE_UPDATED+" INTEGER ,"+BookMEDSDBHandler.KEY_MEDICINE_REMINDER_TIME_LONG+" TEXT ,"+BookMEDSDBHandler.KEY_IS_MEDICINE_REMINDER_TIME_LONG_UPDATED+" INTEGER , "+BookMEDSDBHandler.KEY_ALARM_REMINDER_COUNTER+" INTEGER ,"+BookMEDSDBHandler.KEY_IS_ALARM_REMINDER_COUNTER_UPDATED+" INTEGER  )");

            db.execSQL("CREATE TABLE "+TABLE_ACTIVITY_MESSAGES+"("+BookMEDSDBHandler.KEY_MESSAGE_ACTIVITY_ID+" TEXT ,"+BookMEDSDBHandler.KEY_PARENT_ACTIVITY_ID+" TEXT ,"+BookMEDSDBHandler.KEY_MESSAGE_ID+" TEXT  ,"+BookMEDSDBHandler.KEY_MESSAGE_TIME+" TEXT ,"+BookMEDSDBHandler.KEY_MESSAGE_BODY+" TEXT ,"+BookMEDSDBHandler.KEY_MESSAGE_SENDER_ID+" TEXT,"+BookMEDSDBHandler.KEY_RECIEVER_ID+" TEXT,"+BookMEDSDBHandler.KEY_IS_SYSTEM_GENERATED+" INTEGER ,"+BookMEDSDBHandler.KEY_MESSAGE_TYPE+" TEXT,"+BookMEDSDBHandler.KEY_MESSAGE_SENDER_NAME+" TEXT,"+BookMEDSDBHandler.KEY_MEDIA_PATH+" TEXT,"+BookMEDSDBHandler.KEY_MEDIA_UPLOAD_STATUS+" TEXT,"+BookMEDSDBHandler.KEY_CHAT_ITEM_POSITION+" TEXT,"+BookMEDSDBHandler.KEY_IS_NOTIFICATION_MESSAGE+" TEXT,"+BookMEDSDBHandler.KEY_OPTION1_NAME+" TEXT,"+BookMEDSDBHandler.KEY_OPTION1_VALUE+" TEXT,"+BookMEDSDBHandler.KEY_IS_MESSAGE_PERSISTANCE_REQUIRED+" INTEGER)");

            // COMMON TABLE FOR ATTATCHMENT ENTITY
            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_ATTACHMENTS+"("+BookMEDSDBHandler.KEY_ATTATCHMENT_NAME+" TEXT PRIMARY KEY not null,"+BookMEDSDBHandler.KEY_ACTIVITY_ID+" TEXT,"+BookMEDSDBHandler.KEY_PICTUREID+" TEXT ,"+BookMEDSDBHandler.KEY_PATH+" TEXT)");

            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_NOTIFICATIONS+"("+BookMEDSDBHandler.KEY_MESSAGE_ACTIVITY_ID+" TEXT ,"+BookMEDSDBHandler.KEY_PARENT_ACTIVITY_ID+" TEXT ,"+BookMEDSDBHandler.KEY_MESSAGE_ID+" INTEGER PRIMARY KEY autoincrement,"+BookMEDSDBHandler.KEY_MESSAGE_TIME+" TEXT ,"+BookMEDSDBHandler.KEY_MESSAGE_BODY+" TEXT ,"+BookMEDSDBHandler.KEY_MESSAGE_SENDER_ID+" TEXT,"+BookMEDSDBHandler.KEY_IS_SYSTEM_GENERATED+" INTEGER ,"+BookMEDSDBHandler.KEY_MESSAGE_TYPE+" TEXT,"+BookMEDSDBHandler.KEY_MESSAGE_SENDER_NAME+" TEXT )");

            //TABLE SETTINGS
            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_SETTINGS+"("+BookMEDSDBHandler.KEY_USER_TABLE_ID+" INTEGER PRIMARY KEY autoincrement ,"+BookMEDSDBHandler.KEY_IS_ALL_NOTIFICATION_ON+" INTEGER DEFAULT 1 ,"+BookMEDSDBHandler.KEY_IS_MUTE_FOR_1_DAY+" INTEGER DEFAULT 1 ,"+BookMEDSDBHandler.KEY_IS_MUTE_FOR_8_HOURS+" INTEGER DEFAULT 1 ,"+BookMEDSDBHandler.KEY_IS_MUTE_FOR_1_HOUR+" INTEGER DEFAULT 1 ,"+BookMEDSDBHandler.KEY_IS_REMINDER_NOTIFICATION_ON+" INTEGER DEFAULT 1 ,"+BookMEDSDBHandler.KEY_IS_MY_REMINDER_NOTIFICATION_ON+" INTEGER DEFAULT 1,"+BookMEDSDBHandler.KEY_IS_DEPENDENT_REMINDER_NOTIFICATION_ON+" INTEGER DEFAULT 1 ,"+BookMEDSDBHandler.KEY_IS_DEPENDENT_REMINDER_NOTIFICATION_TAKEN_ON+" INTEGER DEFAULT 1 ,"+BookMEDSDBHandler.KEY_IS_DEPENDENT_REMINDER_NOTIFICATION_SKIP_ON+" INTEGER DEFAULT 1 ,"+BookMEDSDBHandler.KEY_IS_DEPENDENT_REMINDER_NOTIFICATION_MISSED_ON+" INTEGER DEFAULT 1 , "+BookMEDSDBHandler.KEY_NOTIFICATION_MUTE_END_TIME+" TEXT ,"+BookMEDSDBHandler.KEY_IS_REMINDER_REPORTS_ON+" INTEGER DEFAULT 1 ,"+BookMEDSDBHandler.KEY_IS_MY_REMINDER_REPORTS_ON+" INTEGER DEFAULT 1 ,"+BookMEDSDBHandler.KEY_IS_MY_WEEKLY_INDIVIDUAL_REPORTS_ON+" INTEGER DEFAULT 1 ,"+BookMEDSDBHandler.KEY_IS_MY_WEEKLY_CUMULATIVE_REPORTS_ON+" INTEGER DEFAULT 1 ,"+BookMEDSDBHandler.KEY_IS_MY_MONTHLY_REPORTS_ON+" INTEGER DEFAULT 1 ,"+BookMEDSDBHandler.KEY_IS_DEPENDENT_REMINDER_REPORTS_ON+" INTEGER DEFAULT 1 ,"+BookMEDSDBHandler.KEY_IS_DEPENDENT_WEEKLY_INDIVIDUAL_REPORTS_ON+" INTEGER DEFAULT 1 ,"+BookMEDSDBHandler.KEY_IS_DEPENDENT_WEEKLY_CUMULATIVE_REPORTS_ON+" INTEGER DEFAULT 1 ,"+BookMEDSDBHandler.KEY_IS_DEPENDENT_MONTHLY_REPORTS_ON+" INTEGER DEFAULT 1)");


            // newaddresstable reuses KEY_LATITUDE and KEY_LONGITUDE from the map coordinate group
            // for its location columns.
            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_NEW_ADDRESS+"("+BookMEDSDBHandler.KEY_NEW_ADDRESS_ID+" INTEGER PRIMARY KEY ,"+BookMEDSDBHandler.KEY_NEW_ADDRESS+" TEXT ,"+BookMEDSDBHandler.KEY_NEW_lANDMARK+" TEXT ,"+BookMEDSDBHandler.KEY_NEW_CITY+" TEXT,"+BookMEDSDBHandler.KEY_NEW_ADDRESS_STREET+" TEXT,"+BookMEDSDBHandler.KEY_NEW_ADDRESS_FLAT_NO+" TEXT,"+BookMEDSDBHandler.KEY_NEW_COUNTRY+" TEXT ,"+BookMEDSDBHandler.KEY_NEW_PINCODE+" TEXT ,"+BookMEDSDBHandler.KEY_LATITUDE+" TEXT ,"+BookMEDSDBHandler.KEY_LONGITUDE+" TEXT ,"+BookMEDSDBHandler.KEY_NEW_TYPE+" TEXT , "+BookMEDSDBHandler.KEY_NEW_STATE+" TEXT )");

            // recentsearchtable: MedicineType and RecentSearchProductID belong to the base list,
            // and the four columns step 13 adds are present here too.
            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_RECENT_SEARCH+"("+BookMEDSDBHandler.KEY_RECENTSEARCH_ID+" INTEGER PRIMARY KEY autoincrement ,"+BookMEDSDBHandler.KEY_RECENT_SEARCH+" TEXT  ,"+BookMEDSDBHandler.KEY_RECENTSEARCH_MEDTYPE+" TEXT ,"+BookMEDSDBHandler.KEY_RECENTSEARCH_MED_OLD_PRICE+" TEXT ,"+BookMEDSDBHandler.KEY_RECENTSEARCH_MED_PRICE_DISCOUNT+" TEXT ,"+BookMEDSDBHandler.KEY_RECENTSEARCH_MED_MANUFACTURE+" TEXT ,"+BookMEDSDBHandler.KEY_RECENTSEARCH_MED_SHORT_DESCRIPTION+" TEXT ,"+BookMEDSDBHandler.KEY_MEDTYPE+" TEXT ,"+BookMEDSDBHandler.KEY_RECENTSEARCH_PRODUCT_ID+" TEXT )");
            // orderitemsTable has the product-table column list, except that ParentActivityGuid
            // and OrderProduct take the place of ProductImage.
            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_ORDER_ITEMS+"("+BookMEDSDBHandler.KEY_PARENT_ACTIVITY_ID+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_ID+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_ID+" TEXT ,"+BookMEDSDBHandler.KEY_ORDER_PRODUCT+" TEXT ,"+BookMEDSDBHandler.KEY_MEDTYPE+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_DESCRIPTION+" TEXT ,"+BookMEDSDBHandler.KEY_MEDICINE_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_MANUFACTURER_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_COLOR_CODE+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_PRICE+" TEXT,"+BookMEDSDBHandler.KEY_PRODUCT_QUANTITY+" TEXT,"+BookMEDSDBHandler.KEY_DISCOUNT+" TEXT," +BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_NAME+" TEXT" +
                    "," +BookMEDSDBHandler.KEY_PRODUCT_UNIT_PRICE+" TEXT,"+BookMEDSDBHandler.KEY_ORIGINAL_PRODUCT_COST+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_MANUFACTURER_ID+" TEXT,"+BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_ID+" TEXT,"+BookMEDSDBHandler.KEY_ACTIVITY_IS_BACKEND_PERSISTANCE_REQUIRED+" TEXT )");

            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_CART+"("+BookMEDSDBHandler.KEY_PRODUCT_ID+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_IMAGE+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_ID+" TEXT ,"+BookMEDSDBHandler.KEY_MEDTYPE+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_DESCRIPTION+" TEXT ,"+BookMEDSDBHandler.KEY_MEDICINE_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_MANUFACTURER_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_COLOR_CODE+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_PRICE+" TEXT,"+BookMEDSDBHandler.KEY_PRODUCT_QUANTITY+" TEXT,"+BookMEDSDBHandler.KEY_DISCOUNT+" TEXT," +BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_NAME+" TEXT" +
                    "," +BookMEDSDBHandler.KEY_PRODUCT_UNIT_PRICE+" TEXT,"+BookMEDSDBHandler.KEY_ORIGINAL_PRODUCT_COST+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_MANUFACTURER_ID+" TEXT,"+BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_ID+" TEXT,"+BookMEDSDBHandler.KEY_ACTIVITY_IS_BACKEND_PERSISTANCE_REQUIRED+" TEXT )");

            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_TO_SELLER_PRODUCTS+"("+BookMEDSDBHandler.KEY_PRODUCT_ID+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_IMAGE+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_ID+" TEXT ,"+BookMEDSDBHandler.KEY_MEDTYPE+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_DESCRIPTION+" TEXT ,"+BookMEDSDBHandler.KEY_MEDICINE_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_MANUFACTURER_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_COLOR_CODE+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_PRICE+" TEXT,"+BookMEDSDBHandler.KEY_PRODUCT_QUANTITY+" TEXT,"+BookMEDSDBHandler.KEY_DISCOUNT+" TEXT," +BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_NAME+" TEXT" +
                    "," +BookMEDSDBHandler.KEY_PRODUCT_UNIT_PRICE+" TEXT,"+BookMEDSDBHandler.KEY_ORIGINAL_PRODUCT_COST+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_MANUFACTURER_ID+" TEXT,"+BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_ID+" TEXT,"+BookMEDSDBHandler.KEY_ACTIVITY_IS_BACKEND_PERSISTANCE_REQUIRED+" TEXT )");

            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_SUGGESTED_PRODUCTS+"("+BookMEDSDBHandler.KEY_PRODUCT_ID+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_IMAGE+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_ID+" TEXT ,"+BookMEDSDBHandler.KEY_MEDTYPE+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_DESCRIPTION+" TEXT ,"+BookMEDSDBHandler.KEY_MEDICINE_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_MANUFACTURER_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_COLOR_CODE+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_PRICE+" TEXT,"+BookMEDSDBHandler.KEY_PRODUCT_QUANTITY+" TEXT,"+BookMEDSDBHandler.KEY_DISCOUNT+" TEXT," +BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_NAME+" TEXT" +
                    "," +BookMEDSDBHandler.KEY_PRODUCT_UNIT_PRICE+" TEXT,"+BookMEDSDBHandler.KEY_ORIGINAL_PRODUCT_COST+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_MANUFACTURER_ID+" TEXT,"+BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_ID+" TEXT,"+BookMEDSDBHandler.KEY_ACTIVITY_IS_BACKEND_PERSISTANCE_REQUIRED+" TEXT )");

            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_NEWLY_PRODUCTS+"("+BookMEDSDBHandler.KEY_PRODUCT_ID+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_IMAGE+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_ID+" TEXT ,"+BookMEDSDBHandler.KEY_MEDTYPE+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_DESCRIPTION+" TEXT ,"+BookMEDSDBHandler.KEY_MEDICINE_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_MANUFACTURER_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_COLOR_CODE+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_PRICE+" TEXT,"+BookMEDSDBHandler.KEY_PRODUCT_QUANTITY+" TEXT,"+BookMEDSDBHandler.KEY_DISCOUNT+" TEXT," +BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_NAME+" TEXT" +
                    "," +BookMEDSDBHandler.KEY_PRODUCT_UNIT_PRICE+" TEXT,"+BookMEDSDBHandler.KEY_ORIGINAL_PRODUCT_COST+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_MANUFACTURER_ID+" TEXT,"+BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_ID+" TEXT,"+BookMEDSDBHandler.KEY_ACTIVITY_IS_BACKEND_PERSISTANCE_REQUIRED+" TEXT )");

            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_WISHLIST_PRODUCTS+"("+BookMEDSDBHandler.KEY_PRODUCT_ID+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_IMAGE+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_ID+" TEXT ,"+BookMEDSDBHandler.KEY_MEDTYPE+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_DESCRIPTION+" TEXT ,"+BookMEDSDBHandler.KEY_MEDICINE_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_MANUFACTURER_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_COLOR_CODE+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_PRICE+" TEXT,"+BookMEDSDBHandler.KEY_PRODUCT_QUANTITY+" TEXT,"+BookMEDSDBHandler.KEY_DISCOUNT+" TEXT," +BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_NAME+" TEXT" +
                    "," +BookMEDSDBHandler.KEY_PRODUCT_UNIT_PRICE+" TEXT,"+BookMEDSDBHandler.KEY_ORIGINAL_PRODUCT_COST+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_MANUFACTURER_ID+" TEXT,"+BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_ID+" TEXT,"+BookMEDSDBHandler.KEY_ACTIVITY_IS_BACKEND_PERSISTANCE_REQUIRED+" TEXT )");

            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_DISCOUNTS+"("+BookMEDSDBHandler.KEY_HOME_DISCOUNT_ID+" TEXT ,"+BookMEDSDBHandler.KEY_HOME_DISCOUNT_AMOUNT+" TEXT ,"+BookMEDSDBHandler.KEY_HOME_DISCOUNT_COUPON_CODE+" TEXT ,"+BookMEDSDBHandler.KEY_HOME_DISCOUNT_CREATED_DATE+" TEXT ,"+BookMEDSDBHandler.KEY_HOME_DISCOUNT_DESCRIPTION+" TEXT ,"+BookMEDSDBHandler.KEY_HOME_DISCOUNT_END_DATE+" TEXT ,"+BookMEDSDBHandler.KEY_HOME_DISCOUNT_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_HOME_DISCOUNT_PERCENTAGE+" TEXT ,"+BookMEDSDBHandler.KEY_HOME_DISCOUNT_START_DATE+" TEXT,"+BookMEDSDBHandler.KEY_HOME_DISCOUNT_TYPE_ID+" TEXT,"+BookMEDSDBHandler.KEY_HOME_MAX_DISCOUNT_AMOUNT+" TEXT )");

            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_MANUFACTURERS+"("+BookMEDSDBHandler.KEY_HOME_MANUFACTURER_ID+" TEXT ,"+BookMEDSDBHandler.KEY_HOME_MANUFACTURER_IMAGE+" TEXT ,"+BookMEDSDBHandler.KEY_HOME_MANUFACTURER_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_HOME_MANUFACTURER_DISPLAY_ORDER+" TEXT )");

            // orderTable already includes Comments here, so a fresh file has it without the
            // step-15 ALTER.
            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_ORDERS+"("+BookMEDSDBHandler.KEY_ORDER_ID+" TEXT PRIMARY KEY  ,"+BookMEDSDBHandler.KEY_ACTIVITY_ID+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_TYPE+" TEXT , "+BookMEDSDBHandler.KEY_ORDER_ADDRESS_ID+" TEXT , "+BookMEDSDBHandler.KEY_ORDER_BILL_REQUIRED+" INTEGER , "+BookMEDSDBHandler.KEY_HAS_PRESCRIPTION+" INTEGER , "+BookMEDSDBHandler.KEY_ORDER_CONTENT_TYPE+" TEXT , "+BookMEDSDBHandler.KEY_VENDOR_NAME+" TEXT , "+BookMEDSDBHandler.KEY_ALL_ITEMS+" TEXT , "+BookMEDSDBHandler.KEY_ORDER_CREATED_ON+" TEXT ,"+BookMEDSDBHandler.KEY_ORDER_DELIVERY_CHARGES+" TEXT ,"+BookMEDSDBHandler.KEY_ORDER_DOCTOR_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_ORDER_PACKAGE_CHARGES+" TEXT ,"+BookMEDSDBHandler.KEY_ORDER_PATIENT_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_ORDER_SERVICS_CHARGES+" TEXT ,"+BookMEDSDBHandler.KEY_ORDER_STATUS_ID+" TEXT ,"+BookMEDSDBHandler.KEY_ORDER_EXTENTION+" TEXT ,"+BookMEDSDBHandler.KEY_ORDER_STORE_ID+" TEXT ,"+ BookMEDSDBHandler.KEY_ORDER_NOTES +" TEXT ,"+ BookMEDSDBHandler.KEY_ORDER_TOTAL +" TEXT ,"+ BookMEDSDBHandler.KEY_ORDER_IMAGE_NAME +" TEXT ,"+ BookMEDSDBHandler.KEY_OPTION1_NAME +" TEXT ,"+ BookMEDSDBHandler.KEY_OPTION2_NAME +" TEXT ,"+ BookMEDSDBHandler.KEY_OPTION3_NAME +" TEXT ,"+ BookMEDSDBHandler.KEY_OPTION4_NAME +" TEXT ,"+ BookMEDSDBHandler.KEY_OPTION5_NAME +" TEXT ,"+BookMEDSDBHandler.KEY_ORDER_STORE_TIMING+" TEXT ,"+BookMEDSDBHandler.KEY_ORDER_STORE_LAST_ACTIVE+" TEXT ,"+BookMEDSDBHandler.KEY_PICTUREID+" TEXT ,"+BookMEDSDBHandler.KEY_ORDER_COMMENTS+" TEXT  )");

            //MAP COORDINATE TABLE
            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_MAP_COORDINATE+"("+BookMEDSDBHandler.KEY_MESSAGE_ACTIVITY_ID+" TEXT ,"+BookMEDSDBHandler.KEY_MESSAGE_ID+" INTEGER PRIMARY KEY autoincrement ,"+BookMEDSDBHandler.KEY_LATITUDE+" TEXT,"+BookMEDSDBHandler.KEY_LONGITUDE+" TEXT)");

            //HEALTH RECORD TABLE
            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_HEALTH_RECORD+"("+BookMEDSDBHandler.KEY_HEALTHRECORD_ID+" INTEGER PRIMARY KEY autoincrement ,"+BookMEDSDBHandler.KEY_TITLE+" TEXT  ,"+BookMEDSDBHandler.KEY_DESCRIPTION+" TEXT  ,"+BookMEDSDBHandler.KEY_HEALTHRECORD_TYPE+" TEXT  ,"+BookMEDSDBHandler.KEY_HEALTHRECORD_DOCTOR+" TEXT  ,"+BookMEDSDBHandler.KEY_HEALTHRECORD_PATIENT+" TEXT  ,"+BookMEDSDBHandler.KEY_USERID+" TEXT ,"+BookMEDSDBHandler.KEY_HEALTHRECORD_TIME+" TEXT ,"+BookMEDSDBHandler.KEY_PICTUREID+" TEXT  )");

            //PRODUCT MANUFACTURE DETAILS
            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_PRODUCT_MANUFACTURER_CATEGORY_DETAILS+"("+BookMEDSDBHandler.KEY_PRODUCT_ID +" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_MANUFACTURER_ID+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_ID+" TEXT ) ");

            //STEP COUNTER TABLE
            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_STEP_COUNTER+"("+BookMEDSDBHandler.KEY_STEPS+" INTEGER ,"+BookMEDSDBHandler.KEY_DATE+" INTEGER ,"+BookMEDSDBHandler.KEY_ISSTEPSYNCED+" INTEGER ,"+BookMEDSDBHandler.KEY_STEPS_TO_SYNC+" INTEGER  ) ");

            //PILL REMINDER SLOTS
            db.execSQL(queryToCreatePillReminderSlots());

            //PILL REMINDER
            db.execSQL(queryToCreatePillReminders());

            //HEALTH RECORD TABLE NEW
            db.execSQL(queryToCreateNewHealthRecordTable());

            // Home Categories Table
            db.execSQL(queryToCreateCategoryHomeTable());

            // Health Locator Type
            db.execSQL(queryToCreateHealthLocatorTypeTable());

            // Articles Table
            db.execSQL(queryToCreateArticleTable());

            // Single chat table
            db.execSQL(queryToChat());

            // Order chat table
            db.execSQL(queryToOrderChat());

            //Health issues table
            db.execSQL(queryToCreateHealthIssuesHomeTable());

        } catch (Exception e) {

            // The message is read and dropped. Nothing is logged or rethrown, so onCreate returns
            // normally whatever failed.
            e.getMessage();
        }


    }


    /**
     * Runs when the stored version is below DATABASE_VERSION. SQLiteOpenHelper wraps it in one
     * transaction and records the new version only if it returns without throwing. The helper
     * always passes DATABASE_VERSION as newVersion. Each single step runs when the stored version
     * is below its target and newVersion reaches it, so the steps run in order from the stored
     * version. The combined branches test one exact pair of versions.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldversion, int newVersion) {
      // Step 2. addColumnToChatTable adds five columns to activitymessages inside its own try, so
      // a failure there skips its remaining ALTERs without stopping the upgrade. A file stored at
      // version 1 runs this step and then every later single step in order, through step 15.
      if(oldversion < 2 && newVersion >= 2)
      {
          addColumnToChatTable(db);
      }
        // Step 3. Creates ProductManufactureDetails, whose errors are caught inside the helper. It
        // then adds UnitPrice and CategoryName to orderitemsTable, whose errors propagate.
        if(oldversion < 3 && newVersion >= 3)
        {
            createProductDetailsTable(db);
            updateOrderItemTable(db);
        }
      if(oldversion ==1 && newVersion == 3)
      {
          addColumnToChatTable(db);
          createProductDetailsTable(db);
          updateOrderItemTable(db);
      }

        // Step 4. Creates the step counter with only steps and date; step 9 adds the other two
        // columns.
        if(oldversion < 4 && newVersion >= 4)
        {
            createStepCounterTable(db);
        }

        if(oldversion ==2 && newVersion == 4)
        {
            createProductDetailsTable(db);
            updateOrderItemTable(db);
            createStepCounterTable(db);

        }

        if(oldversion ==2 && newVersion == 4)
        {
            createProductDetailsTable(db);
            updateOrderItemTable(db);
            createStepCounterTable(db);

        }

        if(oldversion ==3 && newVersion == 5)
        {
            createStepCounterTable(db);
            updateOrderTable(db);
        }

        // Step 5. Adds Option1Name to Option5Name to orderTable.
        if(oldversion < 5 && newVersion >= 5)
        {
            updateOrderTable(db);
        }

        // Step 6. Adds HasPrescription to orderTable.
        if(oldversion < 6 && newVersion >= 6)
        {
            updateOrderTable6(db);
        }


        // Step 7. Adds CategoryId and ManufacturerId to orderitemsTable with no try, so a failing
        // ALTER ends the upgrade with an exception.
        if(oldversion < 7 && newVersion >= 7)
        {
            updateOrderItemTablewithManufacturerId(db);
        }

        // Step 8. Adds the store timing and last-active columns to orderTable.
        if(oldversion < 8 && newVersion >= 8)
        {
            updateOrderTablewithStoreTiming(db);
        }

        // Step 9 completes the step counter begun at step 4. From stored version 3, step 4 creates
        // steps and date, then this step adds IsStepSynced and StepsToSynced. The result has the
        // same four columns in the same order as onCreate.
        if(oldversion < 9 && newVersion >= 9)
        {
            updateStepTable(db);
        }

        // Step 10 creates twelve tables that onCreate also creates. Neither these statements nor
        // the query methods use IF NOT EXISTS or a try, so each table must be absent when this
        // step runs, or the upgrade throws.
        if(oldversion < 10 && newVersion >= 10)
        {
            // Pill Reminder Slots
            db.execSQL(queryToCreatePillReminderSlots());

            // Pill Reminder
            db.execSQL(queryToCreatePillReminders());

            // New Health record Table
            db.execSQL(queryToCreateNewHealthRecordTable());

            // Home Categories Table
            db.execSQL(queryToCreateCategoryHomeTable());

            // Health Locator Type Table
            db.execSQL(queryToCreateHealthLocatorTypeTable());

            // Articles Table
            db.execSQL(queryToCreateArticleTable());

            // Health issues and order product columns
            updateOrderTabl86(db);

            //MEDICIMES TABLES
            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_CART+"("+BookMEDSDBHandler.KEY_PRODUCT_ID+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_IMAGE+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_ID+" TEXT ,"+BookMEDSDBHandler.KEY_MEDTYPE+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_DESCRIPTION+" TEXT ,"+BookMEDSDBHandler.KEY_MEDICINE_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_MANUFACTURER_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_COLOR_CODE+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_PRICE+" TEXT,"+BookMEDSDBHandler.KEY_PRODUCT_QUANTITY+" TEXT,"+BookMEDSDBHandler.KEY_DISCOUNT+" TEXT," +BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_NAME+" TEXT" +
                    "," +BookMEDSDBHandler.KEY_PRODUCT_UNIT_PRICE+" TEXT,"+BookMEDSDBHandler.KEY_ORIGINAL_PRODUCT_COST+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_MANUFACTURER_ID+" TEXT,"+BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_ID+" TEXT,"+BookMEDSDBHandler.KEY_ACTIVITY_IS_BACKEND_PERSISTANCE_REQUIRED+" TEXT )");

            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_TO_SELLER_PRODUCTS+"("+BookMEDSDBHandler.KEY_PRODUCT_ID+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_IMAGE+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_ID+" TEXT ,"+BookMEDSDBHandler.KEY_MEDTYPE+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_DESCRIPTION+" TEXT ,"+BookMEDSDBHandler.KEY_MEDICINE_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_MANUFACTURER_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_COLOR_CODE+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_PRICE+" TEXT,"+BookMEDSDBHandler.KEY_PRODUCT_QUANTITY+" TEXT,"+BookMEDSDBHandler.KEY_DISCOUNT+" TEXT," +BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_NAME+" TEXT" +
                    "," +BookMEDSDBHandler.KEY_PRODUCT_UNIT_PRICE+" TEXT,"+BookMEDSDBHandler.KEY_ORIGINAL_PRODUCT_COST+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_MANUFACTURER_ID+" TEXT,"+BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_ID+" TEXT,"+BookMEDSDBHandler.KEY_ACTIVITY_IS_BACKEND_PERSISTANCE_REQUIRED+" TEXT )");

            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_NEWLY_PRODUCTS+"("+BookMEDSDBHandler.KEY_PRODUCT_ID+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_IMAGE+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_ID+" TEXT ,"+BookMEDSDBHandler.KEY_MEDTYPE+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_DESCRIPTION+" TEXT ,"+BookMEDSDBHandler.KEY_MEDICINE_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_MANUFACTURER_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_COLOR_CODE+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_PRICE+" TEXT,"+BookMEDSDBHandler.KEY_PRODUCT_QUANTITY+" TEXT,"+BookMEDSDBHandler.KEY_DISCOUNT+" TEXT," +BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_NAME+" TEXT" +
                    "," +BookMEDSDBHandler.KEY_PRODUCT_UNIT_PRICE+" TEXT,"+BookMEDSDBHandler.KEY_ORIGINAL_PRODUCT_COST+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_MANUFACTURER_ID+" TEXT,"+BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_ID+" TEXT,"+BookMEDSDBHandler.KEY_ACTIVITY_IS_BACKEND_PERSISTANCE_REQUIRED+" TEXT )");

            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_WISHLIST_PRODUCTS+"("+BookMEDSDBHandler.KEY_PRODUCT_ID+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_IMAGE+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_ID+" TEXT ,"+BookMEDSDBHandler.KEY_MEDTYPE+" TEXT ,"+BookMEDSDBHandler.KEY_ACTIVITY_DESCRIPTION+" TEXT ,"+BookMEDSDBHandler.KEY_MEDICINE_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_MANUFACTURER_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_COLOR_CODE+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_PRICE+" TEXT,"+BookMEDSDBHandler.KEY_PRODUCT_QUANTITY+" TEXT,"+BookMEDSDBHandler.KEY_DISCOUNT+" TEXT," +BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_NAME+" TEXT" +
                    "," +BookMEDSDBHandler.KEY_PRODUCT_UNIT_PRICE+" TEXT,"+BookMEDSDBHandler.KEY_ORIGINAL_PRODUCT_COST+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_MANUFACTURER_ID+" TEXT,"+BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_ID+" TEXT,"+BookMEDSDBHandler.KEY_ACTIVITY_IS_BACKEND_PERSISTANCE_REQUIRED+" TEXT )");

            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_DISCOUNTS+"("+BookMEDSDBHandler.KEY_HOME_DISCOUNT_ID+" TEXT ,"+BookMEDSDBHandler.KEY_HOME_DISCOUNT_AMOUNT+" TEXT ,"+BookMEDSDBHandler.KEY_HOME_DISCOUNT_COUPON_CODE+" TEXT ,"+BookMEDSDBHandler.KEY_HOME_DISCOUNT_CREATED_DATE+" TEXT ,"+BookMEDSDBHandler.KEY_HOME_DISCOUNT_DESCRIPTION+" TEXT ,"+BookMEDSDBHandler.KEY_HOME_DISCOUNT_END_DATE+" TEXT ,"+BookMEDSDBHandler.KEY_HOME_DISCOUNT_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_HOME_DISCOUNT_PERCENTAGE+" TEXT ,"+BookMEDSDBHandler.KEY_HOME_DISCOUNT_START_DATE+" TEXT,"+BookMEDSDBHandler.KEY_HOME_DISCOUNT_TYPE_ID+" TEXT,"+BookMEDSDBHandler.KEY_HOME_MAX_DISCOUNT_AMOUNT+" TEXT )");

            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_MANUFACTURERS+"("+BookMEDSDBHandler.KEY_HOME_MANUFACTURER_ID+" TEXT ,"+BookMEDSDBHandler.KEY_HOME_MANUFACTURER_IMAGE+" TEXT ,"+BookMEDSDBHandler.KEY_HOME_MANUFACTURER_NAME+" TEXT ,"+BookMEDSDBHandler.KEY_HOME_MANUFACTURER_DISPLAY_ORDER+" TEXT )");
        }

        // Step 11. Creates both chat tables from the shared query methods and adds flat number and
        // street to newaddresstable.
        if(oldversion < 11 && newVersion >= 11)
        {
            // Chatting
            db.execSQL(queryToChat());

            // Order Chatting
            db.execSQL(queryToOrderChat());

            // Address table update
            updateNewAddressTable(db);
        }

        // Step 12. Adds the type column to home categories, then creates the health issues table.
        // The second statement runs even if the first fails, because updateCategoryTableTable1
        // catches its own error.
        if(oldversion < 12 && newVersion >= 12)
        {
            // Home categories type update
            updateCategoryTableTable1(db);

            // Home categories health issues
            db.execSQL(queryToCreateHealthIssuesHomeTable());
        }

        if(oldversion < 13 && newVersion >= 13)
        {
           //recent search adding col to search table
            updateRecentSearchTable(db);
        }

        // Step 14. Creates TableSuggestedProducts, the one product list table that step 10 does
        // not create.
        if(oldversion < 14 && newVersion >= 14)
        {

            db.execSQL("CREATE TABLE " + BookMEDSDBHandler.TABLE_SUGGESTED_PRODUCTS + "(" + BookMEDSDBHandler.KEY_PRODUCT_ID + " TEXT ," + BookMEDSDBHandler.KEY_PRODUCT_IMAGE + " TEXT ," + BookMEDSDBHandler.KEY_ACTIVITY_ID + " TEXT ," + BookMEDSDBHandler.KEY_MEDTYPE + " TEXT ," + BookMEDSDBHandler.KEY_ACTIVITY_DESCRIPTION + " TEXT ," + BookMEDSDBHandler.KEY_MEDICINE_NAME + " TEXT ," + BookMEDSDBHandler.KEY_MANUFACTURER_NAME + " TEXT ," + BookMEDSDBHandler.KEY_COLOR_CODE + " TEXT ," + BookMEDSDBHandler.KEY_PRODUCT_PRICE + " TEXT," + BookMEDSDBHandler.KEY_PRODUCT_QUANTITY + " TEXT," + BookMEDSDBHandler.KEY_DISCOUNT + " TEXT," + BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_NAME + " TEXT" +
                    "," + BookMEDSDBHandler.KEY_PRODUCT_UNIT_PRICE + " TEXT," + BookMEDSDBHandler.KEY_ORIGINAL_PRODUCT_COST + " TEXT ," + BookMEDSDBHandler.KEY_PRODUCT_MANUFACTURER_ID + " TEXT," + BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_ID + " TEXT," + BookMEDSDBHandler.KEY_ACTIVITY_IS_BACKEND_PERSISTANCE_REQUIRED + " TEXT )");
        }

        // Step 14→15 keeps an order's Comments (a cancelled order's reasons).
        if(oldversion < 15 && newVersion >= 15)
        {
            // No DEFAULT is declared, so ADD COLUMN leaves Comments NULL in every order row that
            // existed before this step.
            db.execSQL("ALTER TABLE "+BookMEDSDBHandler.TABLE_ORDERS+" ADD COLUMN "+BookMEDSDBHandler.KEY_ORDER_COMMENTS+" TEXT");
        }

    }

    /**
     * Step 12 helper. When step 10 ran earlier in the same upgrade, the table already has
     * CategoryHomeType from queryToCreateCategoryHomeTable. SQLite then rejects the ALTER as a
     * duplicate column, and this catch absorbs that error.
     */
    private void updateCategoryTableTable1(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE " + BookMEDSDBHandler.TABLE_HOME_CATEGORIES + " ADD COLUMN " + BookMEDSDBHandler.KEY_CATEGORY_HOME_TYPE + " TEXT");
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The four ALTERs share one try, so the first that throws skips the rest. If
     * RecentSearchManufacture already exists, the old price, discount and description columns are
     * not added in that run.
     */
    private void updateRecentSearchTable(SQLiteDatabase db) {

        try{
            db.execSQL("ALTER TABLE " + BookMEDSDBHandler.TABLE_RECENT_SEARCH + " ADD COLUMN " + BookMEDSDBHandler.KEY_RECENTSEARCH_MED_MANUFACTURE + " TEXT");
            db.execSQL("ALTER TABLE " + BookMEDSDBHandler.TABLE_RECENT_SEARCH + " ADD COLUMN " + BookMEDSDBHandler.KEY_RECENTSEARCH_MED_OLD_PRICE + " TEXT");
            db.execSQL("ALTER TABLE " + BookMEDSDBHandler.TABLE_RECENT_SEARCH + " ADD COLUMN " + BookMEDSDBHandler.KEY_RECENTSEARCH_MED_PRICE_DISCOUNT + " TEXT");
            db.execSQL("ALTER TABLE " + BookMEDSDBHandler.TABLE_RECENT_SEARCH + " ADD COLUMN " + BookMEDSDBHandler.KEY_RECENTSEARCH_MED_SHORT_DESCRIPTION + " TEXT");
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Step 10 helper touching two tables: UserHealthIsuues on UserKeyDetails, then OrderProduct on
     * orderitemsTable. One try covers both, so if the first ALTER throws, the second is skipped.
     */
    private void updateOrderTabl86(SQLiteDatabase db) {

        try {
            db.execSQL("ALTER TABLE " + BookMEDSDBHandler.TABLE_USER_KEY_INFORMATION + " ADD COLUMN " + BookMEDSDBHandler.KEY_USER_HEALTHISSUS + " TEXT");
            db.execSQL("ALTER TABLE " + BookMEDSDBHandler.TABLE_ORDER_ITEMS + " ADD COLUMN " + BookMEDSDBHandler.KEY_ORDER_PRODUCT + " TEXT");
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Step 11 helper. One try covers both ALTERs, so a failure on the flat number column also
     * skips the street column.
     */
    private void updateNewAddressTable(SQLiteDatabase db) {
        try{
            db.execSQL("ALTER TABLE " + BookMEDSDBHandler.TABLE_NEW_ADDRESS + " ADD COLUMN " + BookMEDSDBHandler.KEY_NEW_ADDRESS_FLAT_NO + " TEXT");
            db.execSQL("ALTER TABLE " + BookMEDSDBHandler.TABLE_NEW_ADDRESS + " ADD COLUMN " + BookMEDSDBHandler.KEY_NEW_ADDRESS_STREET + " TEXT");
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Step 9 helper with no try, so either ALTER failing propagates out of onUpgrade. Rows that
     * already exist get NULL in both new columns.
     */
    private void updateStepTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + BookMEDSDBHandler.TABLE_STEP_COUNTER + " ADD COLUMN " + BookMEDSDBHandler.KEY_ISSTEPSYNCED + " INTEGER");
        db.execSQL("ALTER TABLE " + BookMEDSDBHandler.TABLE_STEP_COUNTER + " ADD COLUMN " + BookMEDSDBHandler.KEY_STEPS_TO_SYNC + " INTEGER");
    }

    /**
     * Step 7→8. Adds StoreLatActive and StoreTiming to orderTable. There is no try, so a
     * failing ALTER aborts the whole upgrade transaction.
     */
    private void updateOrderTablewithStoreTiming(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE "+BookMEDSDBHandler.TABLE_ORDERS+" ADD COLUMN "+BookMEDSDBHandler.KEY_ORDER_STORE_LAST_ACTIVE+" TEXT");
        db.execSQL("ALTER TABLE "+BookMEDSDBHandler.TABLE_ORDERS+" ADD COLUMN "+BookMEDSDBHandler.KEY_ORDER_STORE_TIMING+" TEXT");
    }

    /**
     * Step 7 helper. ALTER appends, so in an upgraded file CategoryId comes before ManufacturerId
     * at the end of the table, the reverse of their order in onCreate.
     */
    private void updateOrderItemTablewithManufacturerId(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE "+BookMEDSDBHandler.TABLE_ORDER_ITEMS+" ADD COLUMN "+BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_ID+" TEXT");
        db.execSQL("ALTER TABLE "+BookMEDSDBHandler.TABLE_ORDER_ITEMS+" ADD COLUMN "+BookMEDSDBHandler.KEY_PRODUCT_MANUFACTURER_ID+" TEXT");
    }

    /**
     * Step 5 helper. Five ALTERs run under one try, so the first failure leaves the later option
     * columns unadded.
     */
    private void updateOrderTable(SQLiteDatabase db) {

      try{
          db.execSQL("ALTER TABLE "+BookMEDSDBHandler.TABLE_ORDERS+" ADD COLUMN "+BookMEDSDBHandler.KEY_OPTION1_NAME+" TEXT");
          db.execSQL("ALTER TABLE "+BookMEDSDBHandler.TABLE_ORDERS+" ADD COLUMN "+BookMEDSDBHandler.KEY_OPTION2_NAME+" TEXT");
          db.execSQL("ALTER TABLE "+BookMEDSDBHandler.TABLE_ORDERS+" ADD COLUMN "+BookMEDSDBHandler.KEY_OPTION3_NAME+" TEXT");
          db.execSQL("ALTER TABLE "+BookMEDSDBHandler.TABLE_ORDERS+" ADD COLUMN "+BookMEDSDBHandler.KEY_OPTION4_NAME+" TEXT");
          db.execSQL("ALTER TABLE "+BookMEDSDBHandler.TABLE_ORDERS+" ADD COLUMN "+BookMEDSDBHandler.KEY_OPTION5_NAME+" TEXT");

      }
      catch (Exception e)
      {
          e.printStackTrace();
      }

    }

    /**
     * Step 6 helper. HasPrescription is INTEGER and is NULL for orders that existed before the
     * upgrade.
     */
    private void updateOrderTable6(SQLiteDatabase db) {
        try{
            db.execSQL("ALTER TABLE "+BookMEDSDBHandler.TABLE_ORDERS+" ADD COLUMN "+BookMEDSDBHandler.KEY_HAS_PRESCRIPTION+" INTEGER");

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creates the step counter in its version-4 form with two columns; step 9 later adds the sync
     * columns. With no IF NOT EXISTS and no try, an existing table makes this throw.
     */
    private void createStepCounterTable(SQLiteDatabase db) {
        //STEP COUNTER TABLE
        db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_STEP_COUNTER+"("+BookMEDSDBHandler.KEY_STEPS+" INTEGER ,"+BookMEDSDBHandler.KEY_DATE+" INTEGER  ) ");
    }

    /**
     * Step 3 helper, with no try. ALTER appends to the end of orderitemsTable, so upgraded files
     * order their columns differently from fresh ones, and cursors must look columns up by name
     * rather than position.
     */
    private void updateOrderItemTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE "+BookMEDSDBHandler.TABLE_ORDER_ITEMS+" ADD COLUMN "+BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_NAME+" TEXT");
        db.execSQL("ALTER TABLE "+BookMEDSDBHandler.TABLE_ORDER_ITEMS+" ADD COLUMN "+BookMEDSDBHandler.KEY_PRODUCT_UNIT_PRICE+" TEXT");
    }

    /**
     * Same statement as the ProductManufactureDetails CREATE in onCreate, wrapped in a try so that
     * an existing table does not stop the upgrade.
     */
    private void createProductDetailsTable(SQLiteDatabase db) {
        try{

            db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_PRODUCT_MANUFACTURER_CATEGORY_DETAILS+"("+BookMEDSDBHandler.KEY_PRODUCT_ID +" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_MANUFACTURER_ID+" TEXT ,"+BookMEDSDBHandler.KEY_PRODUCT_CATEGORY_ID+" TEXT ) ");

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds IsNotificationMessage, Option1Name, MediaUploadStatus, ChatItemPosition and
     * Option1Value, in that order. One try covers all five, so the first failure skips the rest.
     */
    private void addColumnToChatTable(SQLiteDatabase db) {
        try{
            db.execSQL("ALTER TABLE "+BookMEDSDBHandler.TABLE_ACTIVITY_MESSAGES+" ADD COLUMN "+BookMEDSDBHandler.KEY_IS_NOTIFICATION_MESSAGE+" TEXT");
            db.execSQL("ALTER TABLE "+BookMEDSDBHandler.TABLE_ACTIVITY_MESSAGES+" ADD COLUMN "+BookMEDSDBHandler.KEY_OPTION1_NAME+" TEXT");
            db.execSQL("ALTER TABLE "+BookMEDSDBHandler.TABLE_ACTIVITY_MESSAGES+" ADD COLUMN "+BookMEDSDBHandler.KEY_MEDIA_UPLOAD_STATUS+" TEXT");
            db.execSQL("ALTER TABLE "+BookMEDSDBHandler.TABLE_ACTIVITY_MESSAGES+" ADD COLUMN "+BookMEDSDBHandler.KEY_CHAT_ITEM_POSITION+" TEXT");
            db.execSQL("ALTER TABLE "+BookMEDSDBHandler.TABLE_ACTIVITY_MESSAGES+" ADD COLUMN "+BookMEDSDBHandler.KEY_OPTION1_VALUE+" TEXT");

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    private void upgradeVersion2(SQLiteDatabase db) {
        //PHARMACY PINCODE
        db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_PHARMACY_PINCODE+"("+BookMEDSDBHandler.KEY_PHARMACY_PINCODE_ID+" INTEGER PRIMARY KEY autoincrement ,"+BookMEDSDBHandler.KEY_PHARMACY_PINCODE+" TEXT ,"+BookMEDSDBHandler.KEY_PHARMACY_PINCODE_MAX_DISCOUNT +" TEXT )");

        //ALL MEDICINE SEARCH TABLE
        db.execSQL("CREATE TABLE "+BookMEDSDBHandler.TABLE_ALL_MEDICINE+"("+BookMEDSDBHandler.KEY_MEDICINE_ID+" INTEGER PRIMARY KEY autoincrement ,"+BookMEDSDBHandler.KEY_MEDICINE_NAME+" TEXT  ,"+BookMEDSDBHandler.KEY_MEDTYPE+" TEXT )");

    }

    /**
     * Returns the ChatDB statement without running it, so onCreate and step 11 execute identical
     * text. It is static, so no helper instance is needed. The table has ten TEXT columns and no
     * key.
     */
    public static String queryToChat() {
        return "CREATE TABLE "+BookMEDSDBHandler.TABLE_CHAT+"("+BookMEDSDBHandler.COLUMN_CHAT_ID+" TEXT ,"+BookMEDSDBHandler.COLUMN_AUTHOR_ID+" TEXT  ,"+BookMEDSDBHandler.COLUMN_PROFILE_ID+" TEXT  ,"+BookMEDSDBHandler.COLUMN_CHAT_MESSAGE+" TEXT  ,"+BookMEDSDBHandler.COLUMN_CHAT_MESSAGE_TYPE+" TEXT  ,"+BookMEDSDBHandler.COLUMN_CHAT_READ+" TEXT  ,"+BookMEDSDBHandler.COLUMN_IS_ADMIN_CHAT+" TEXT  ,"+BookMEDSDBHandler.COLUMN_CHAT_PARENT_ID+" TEXT  ,"+BookMEDSDBHandler.COLUMN_CHAT_PARENT_DATA+" TEXT  ,"+BookMEDSDBHandler.COLUMN_IS_USER_CHAT+" TEXT )";
    }

    /**
     * Same column list as queryToChat, with OrderId inserted after senderId. The two strings are
     * separate literals, so a column added to one is not added to the other.
     */
    public static String queryToOrderChat() {
        return "CREATE TABLE "+BookMEDSDBHandler.TABLE_ORDER_CHAT+"("+BookMEDSDBHandler.COLUMN_CHAT_ID+" TEXT ,"+BookMEDSDBHandler.COLUMN_AUTHOR_ID+" TEXT  ,"+BookMEDSDBHandler.KEY_ORDER_ID+" TEXT  ,"+BookMEDSDBHandler.COLUMN_PROFILE_ID+" TEXT  ,"+BookMEDSDBHandler.COLUMN_CHAT_MESSAGE+" TEXT  ,"+BookMEDSDBHandler.COLUMN_CHAT_MESSAGE_TYPE+" TEXT  ,"+BookMEDSDBHandler.COLUMN_CHAT_READ+" TEXT  ,"+BookMEDSDBHandler.COLUMN_IS_ADMIN_CHAT+" TEXT  ,"+BookMEDSDBHandler.COLUMN_CHAT_PARENT_ID+" TEXT  ,"+BookMEDSDBHandler.COLUMN_CHAT_PARENT_DATA+" TEXT  ,"+BookMEDSDBHandler.COLUMN_IS_USER_CHAT+" TEXT )";
    }

    /**
     * Run by onCreate and step 10. ArticleID is TEXT PRIMARY KEY not null, so each article is
     * stored once.
     */
    public static String queryToCreateArticleTable() {

        return "CREATE TABLE " + BookMEDSDBHandler.TABLE_ARTICLES + "(" + BookMEDSDBHandler.KEY_ARTICLE_ID + " TEXT PRIMARY KEY not null," + BookMEDSDBHandler.KEY_ARTICLE_TITLE + " TEXT , " + BookMEDSDBHandler.KEY_ARTICLE_DESCRIPTION + " TEXT , " + BookMEDSDBHandler.KEY_ARTICLE_BOOKMARKED + " INTEGER , " + BookMEDSDBHandler.KEY_ARTICLE_LIKED + " INTEGER , " + BookMEDSDBHandler.KEY_ARTICLE_COMMENTS_COUNT + " TEXT , " + BookMEDSDBHandler.KEY_ARTICLE_LIKES_COUNT + " TEXT , " + BookMEDSDBHandler.KEY_ARTICLE_IMAGE + " TEXT , " + BookMEDSDBHandler.KEY_ARTICLE_CATEGORIES + " TEXT , " + BookMEDSDBHandler.KEY_ARTICLE_CREATED_DATE + " TEXT ) ";
    }

    /**
     * Run by onCreate and step 10. The list ends with Option1, Type and ParentId, all TEXT, while
     * the deleted and published flags are INTEGER.
     */
    public static  String queryToCreateCategoryHomeTable() {

        return "CREATE TABLE " + BookMEDSDBHandler.TABLE_HOME_CATEGORIES + "(" + BookMEDSDBHandler.KEY_CATEGORY_HOME_ID + " TEXT PRIMARY KEY not null," + BookMEDSDBHandler.KEY_CATEGORY_HOME_CREATED_DATE + " TEXT , " + BookMEDSDBHandler.KEY_CATEGORY_HOME_DESCRIPTION + " TEXT , " + BookMEDSDBHandler.KEY_CATEGORY_HOME_NAME + " TEXT , " + BookMEDSDBHandler.KEY_CATEGORY_HOME_DISPLAYORDER + " TEXT , " + BookMEDSDBHandler.KEY_CATEGORY_HOME_IMAGE + " TEXT , " + BookMEDSDBHandler.KEY_CATEGORY_HOME_ISDELETED + " INTEGER , " + BookMEDSDBHandler.KEY_CATEGORY_HOME_ISPUBLISHED + " INTEGER , " + BookMEDSDBHandler.KEY_CATEGORY_HOME_OPTION1 + " TEXT , " + BookMEDSDBHandler.KEY_CATEGORY_HOME_TYPE + " TEXT , " + BookMEDSDBHandler.KEY_CATEGORY_HOME_PARENTID + " TEXT ) ";
    }

    /**
     * Same column list as queryToCreateCategoryHomeTable under a different table name. They are
     * separate literals, so editing one leaves the other unchanged.
     */
    public static  String queryToCreateHealthIssuesHomeTable() {

        return "CREATE TABLE " + BookMEDSDBHandler.TABLE_HOME_HEALTH_ISSUES + "(" + BookMEDSDBHandler.KEY_CATEGORY_HOME_ID + " TEXT PRIMARY KEY not null," + BookMEDSDBHandler.KEY_CATEGORY_HOME_CREATED_DATE + " TEXT , " + BookMEDSDBHandler.KEY_CATEGORY_HOME_DESCRIPTION + " TEXT , " + BookMEDSDBHandler.KEY_CATEGORY_HOME_NAME + " TEXT , " + BookMEDSDBHandler.KEY_CATEGORY_HOME_DISPLAYORDER + " TEXT , " + BookMEDSDBHandler.KEY_CATEGORY_HOME_IMAGE + " TEXT , " + BookMEDSDBHandler.KEY_CATEGORY_HOME_ISDELETED + " INTEGER , " + BookMEDSDBHandler.KEY_CATEGORY_HOME_ISPUBLISHED + " INTEGER , " + BookMEDSDBHandler.KEY_CATEGORY_HOME_OPTION1 + " TEXT , " + BookMEDSDBHandler.KEY_CATEGORY_HOME_TYPE + " TEXT , " + BookMEDSDBHandler.KEY_CATEGORY_HOME_PARENTID + " TEXT ) ";
    }

    /**
     * Three columns: the TEXT key, name and image. Run by onCreate and step 10.
     */
    public static String queryToCreateHealthLocatorTypeTable() {

        return "CREATE TABLE " + BookMEDSDBHandler.TABLE_HEALTH_LOCATOR_TYPES + "(" + BookMEDSDBHandler.KEY_HEALTH_LOCATOR_ID + " TEXT PRIMARY KEY not null," + BookMEDSDBHandler.KEY_HEALTH_LOCATOR_NAME + " TEXT , " + BookMEDSDBHandler.KEY_HEALTH_LOCATOR_IMAGE + " TEXT ) ";
    }

    /**
     * Run by onCreate and step 10. Every column is TEXT, keyed by NewHealthRecordId.
     */
    public static String queryToCreateNewHealthRecordTable() {
        return "CREATE TABLE " + BookMEDSDBHandler.TABLE_HEALTH_RECORD_NEW + "(" + BookMEDSDBHandler.KEY_NEW_HEALTH_RECORD_ID + " TEXT PRIMARY KEY not null," + BookMEDSDBHandler.KEY_NEW_HEALTH_RECORD_TITLE + " TEXT , " + BookMEDSDBHandler.KEY_NEW_HEALTH_RECORD_DESCRIPTION + " TEXT , " + BookMEDSDBHandler.KEY_NEW_HEALTH_RECORD_CREATED_ON + " TEXT , " + BookMEDSDBHandler.KEY_NEW_HEALTH_RECORD_DOCTOR + " TEXT , " + BookMEDSDBHandler.KEY_NEW_HEALTH_RECORD_IMAGES + " TEXT , " + BookMEDSDBHandler.KEY_NEW_HEALTH_RECORD_PATIENT + " TEXT , " + BookMEDSDBHandler.KEY_NEW_HEALTH_RECORD_TYPE + " TEXT ) ";
    }

    /**
     * Run by onCreate and step 10. Slot day and time are TEXT, and the sync, skipped and taken
     * flags are INTEGER.
     */
    public static String queryToCreatePillReminderSlots() {
        return "CREATE TABLE " + BookMEDSDBHandler.TABLE_PILL_REMINDER_SLOTS + "(" + BookMEDSDBHandler.KEY_PILL_REMINDER_SLOT_ID + " TEXT PRIMARY KEY not null," + BookMEDSDBHandler.KEY_PILL_REMINDER_SLOT_DAY + " TEXT , " + BookMEDSDBHandler.KEY_PILL_REMINDER_SLOT_TIME + " TEXT , " + BookMEDSDBHandler.KEY_PILL_REMINDER_SLOT_PARENT_ID + " TEXT , " + BookMEDSDBHandler.KEY_PILL_REMINDER_SLOT_IS_SYNC + " INTEGER , " + BookMEDSDBHandler.KEY_PILL_REMINDER_SLOT_IS_SKIPPED + " INTEGER , " + BookMEDSDBHandler.KEY_PILL_REMINDER_SLOT_IS_TAKEN + " INTEGER , " + BookMEDSDBHandler.KEY_PILL_REMINDER_SLOT_OPTION1 + " TEXT , " + BookMEDSDBHandler.KEY_PILL_REMINDER_SLOT_OPTION2 + " TEXT ) ";
    }

    /**
     * Run by onCreate and step 10. The statement lists eighteen columns, the last four being the
     * TEXT option slots.
     */
    public static String queryToCreatePillReminders() {
        return "CREATE TABLE " + BookMEDSDBHandler.TABLE_PILL_REMINDER + "(" + BookMEDSDBHandler.KEY_PILL_REMINDER_ID + " TEXT PRIMARY KEY not null," + BookMEDSDBHandler.KEY_PILL_NAME + " TEXT , " + BookMEDSDBHandler.KEY_PILL_TYPE + " TEXT , " + BookMEDSDBHandler.KEY_PILL_SHAPE_TYPE + " TEXT , " + BookMEDSDBHandler.KEY_PILL_COLOR_CODE + " TEXT , " + BookMEDSDBHandler.KEY_PILL_DOSAGE + " TEXT , " + BookMEDSDBHandler.KEY_PILL_DOSAGE_TIMES + " TEXT , " + BookMEDSDBHandler.KEY_PILL_IMAGE + " TEXT , " + BookMEDSDBHandler.KEY_PILL_CREATED_DATE + " TEXT , " + BookMEDSDBHandler.KEY_PILL_RECURRING_VALUE + " TEXT , " + BookMEDSDBHandler.KEY_PILL_IS_MODULAR_VIEW + " INTEGER , " + BookMEDSDBHandler.KEY_PILL_IS_RECURRING + " INTEGER , " + BookMEDSDBHandler.KEY_PILL_IS_SELECT_ALL + " INTEGER , " + BookMEDSDBHandler.KEY_PILL_ALARM + " TEXT , " + BookMEDSDBHandler.KEY_PILL_OPTION1 + " TEXT , " + BookMEDSDBHandler.KEY_PILL_OPTION2 + " TEXT , " + BookMEDSDBHandler.KEY_PILL_OPTION3 + " TEXT , " + BookMEDSDBHandler.KEY_PILL_OPTION4 + " TEXT ) ";
    }


}
