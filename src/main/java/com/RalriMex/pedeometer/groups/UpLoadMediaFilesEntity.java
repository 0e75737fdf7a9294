/*
 * Public fields for an upload record: an id, a status text and a discount id.
 */
package com.RalriMex.pedeometer.groups;

public class UpLoadMediaFilesEntity {
	public int Id;
	public String Status;
	public int DiscountId;
}
