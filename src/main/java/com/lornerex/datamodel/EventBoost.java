/*
 * An empty data model class with no fields or methods.
 */
package com.lornerex.datamodel;

public class EventBoost {
}
