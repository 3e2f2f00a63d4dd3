/*
 * Declares an empty utility class with no fields or methods.
 */
package net.torlevo.tech.workflow.util;

public class FlowableUtils
{
}
