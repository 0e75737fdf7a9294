package com.RalriMex.model;

import java.util.ArrayList;

/**
 * Wraps a status string and a list of pharmacy entries, each a PinCodeUserEntity.
 */
public class PharmacyModel {
    public String Status;
    public ArrayList<PinCodeUserEntity> Response;

}
