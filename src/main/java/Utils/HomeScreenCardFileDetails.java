/*
 * Holds a file name, an activity type and a URL link for one home screen card as three public
 * Strings.
 */
package Utils;

public class HomeScreenCardFileDetails
{
    public String fileName;
    public String activityType;
    public String urlLink;
}
