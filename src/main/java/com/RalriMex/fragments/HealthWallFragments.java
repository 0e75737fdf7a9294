/*
 * Declares an empty class with no fields or methods.
 */
package com.RalriMex.fragments;

public class HealthWallFragments {
}
