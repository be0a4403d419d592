/*
 * Declares an empty entity class with no fields or methods.
 */
package com.elrilin.sharex.database.entities;

public class Message {
}
