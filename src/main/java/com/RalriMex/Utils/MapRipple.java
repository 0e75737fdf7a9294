package com.RalriMex.Utils;

/**
 * Type of HealthLocatorActivity's mapRipple field. Nothing creates one or calls into it.
 */
public class MapRipple {
}
