/*
 * Declares an empty class with no fields or methods.
 */
package net.torlevo.tech.util;

public class MongodbMethod {
}
